// Stand-in for Minecraft's Arrow: flies along its motion and hurts the first living entity on its path (Minecraft is not available here).
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Arrow extends Projectile {
    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        Vec3 start = position();
        Vec3 end = start.add(getDeltaMovement());
        setPos(end);
        if (level() instanceof ServerLevel serverLevel) {
            for (Entity entity : serverLevel.getEntities(this, getBoundingBox().inflate(getDeltaMovement().length() + 1.0D), e -> e instanceof LivingEntity && e != getOwner())) {
                if (entity.getBoundingBox().inflate(0.3D).clip(start, end).isPresent()) {
                    // Damage is fixed at 6 here, while Minecraft's arrow scales its damage with
                    // its speed.
                    entity.hurtServer(serverLevel, serverLevel.damageSources().arrow(this, getOwner()), 6.0F);
                    discard();
                    return;
                }
            }
        }
        setDeltaMovement(getDeltaMovement().scale(0.99D).add(0.0D, -0.05D, 0.0D));
    }
}
