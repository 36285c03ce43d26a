// Stand-in for Minecraft's DamageSource (Minecraft is not available here).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public record DamageSource(String msgId, @Nullable Entity getDirectEntity, @Nullable Entity getEntity) {
}
