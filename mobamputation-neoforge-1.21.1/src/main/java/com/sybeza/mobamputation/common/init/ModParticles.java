/*
 * Registers two particle types, red blood and green blood, under the mobamputation namespace; the
 * holders resolve only once this deferred register has been attached to the mod event bus.
 */
package com.sybeza.mobamputation.common.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModParticles {
    private ModParticles() {
    }

    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "mobamputation");

    /**
     * Passing false leaves these particles subject to the client's usual particle limit.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RED_BLOOD = PARTICLES.register("red_blood",
            () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GREEN_BLOOD = PARTICLES.register("green_blood",
            () -> new SimpleParticleType(false));
}
