// Stand-in for Minecraft's Sheep (Minecraft is not available here).
package net.minecraft.world.entity.animal.sheep;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Sheep extends LivingEntity {
    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }
}
