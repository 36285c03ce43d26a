// Stand-in for Minecraft's Cow (Minecraft is not available here).
package net.minecraft.world.entity.animal.cow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Cow extends LivingEntity {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }
}
