// Stand-in for Minecraft's AbstractSkeleton (Minecraft is not available here).
package net.minecraft.world.entity.monster.skeleton;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends LivingEntity {
    // Which attack goal the skeleton runs: shooting while it holds a bow, melee otherwise.
    public boolean bowGoal;

    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
    }

    public void reassessWeaponGoal() {
        this.bowGoal = getMainHandItem().is(Items.BOW);
    }
}
