/*
 * Hooks two LivingEntity methods and forwards each call, along with the entity, to the server
 * event handler. One hook runs before incoming damage is applied and the other before the entity
 * is removed.
 */
package com.sybeza.mobamputation.mixin;

import com.sybeza.mobamputation.common.core.EventHandlerServer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {
    /**
     * Injects at the head of actuallyHurt, so the handler runs before any of this hit's damage is
     * subtracted from health.
     */
    @Inject(
            method = "actuallyHurt(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/damagesource/DamageSource;F)V",
            at = @At("HEAD")
    )
    private void mobamputation$onLivingHurt(ServerLevel serverLevel, DamageSource damageSource, float amount, CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not a LivingEntity at compile
        // time.
        EventHandlerServer.onLivingHurt((LivingEntity) (Object) this, damageSource, amount);
    }

    /**
     * Fires for every removal reason, such as death, discard or unloading, before the removal
     * itself happens.
     */
    @Inject(method = "remove", at = @At("HEAD"))
    private void mobamputation$onEntityLeave(Entity.RemovalReason reason, CallbackInfo ci) {
        EventHandlerServer.onEntityLeave((Entity) (Object) this);
    }
}
