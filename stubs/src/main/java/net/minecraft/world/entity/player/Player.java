// Stand-in for Minecraft's Player (Minecraft is not available here).
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;

    protected Player(Level level, String name) {
        super(EntityTypes.PLAYER, level);
        this.name = name;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    // A melee swing: the held item decides the damage.
    public void attack(Entity target) {
        if (level() instanceof ServerLevel serverLevel) {
            target.hurtServer(serverLevel, serverLevel.damageSources().playerAttack(this), getMainHandItem().isEmpty() ? 1.0F : 6.0F);
        }
    }
}
