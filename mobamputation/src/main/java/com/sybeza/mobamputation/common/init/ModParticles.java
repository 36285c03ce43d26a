/*
 * Creates the red and green blood particle types and registers them under the mod's namespace.
 * register must run once during startup, before the registries are frozen, or the types cannot be
 * spawned.
 */
package com.sybeza.mobamputation.common.init;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ModParticles {
    /**
     * The false argument leaves these particles under the client's normal particle limits instead
     * of forcing them to show.
     */
    public static final SimpleParticleType RED_BLOOD = FabricParticleTypes.simple(false);
    public static final SimpleParticleType GREEN_BLOOD = FabricParticleTypes.simple(false);

    private ModParticles() {
    }

    public static void register() {
        Registry.register(
                BuiltInRegistries.PARTICLE_TYPE,
                Identifier.fromNamespaceAndPath("mobamputation", "red_blood"),
                RED_BLOOD
        );
        Registry.register(
                BuiltInRegistries.PARTICLE_TYPE,
                Identifier.fromNamespaceAndPath("mobamputation", "green_blood"),
                GREEN_BLOOD
        );
    }
}
