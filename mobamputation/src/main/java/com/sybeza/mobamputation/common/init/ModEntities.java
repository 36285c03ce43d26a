/*
 * Defines the gib entity type as a constant and adds it to the game's entity registry when
 * register runs. The constant exists once the class loads, but the game only recognizes the type
 * after register has been called.
 */
package com.sybeza.mobamputation.common.init;

import com.sybeza.mobamputation.common.entity.GibEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class ModEntities {
    /**
     * Gives a half-block cube hitbox. Clients within 8 chunks track the entity, and its position
     * is sent every tick.
     */
    public static final EntityType<GibEntity> GIB = EntityType.Builder
            .<GibEntity>of(GibEntity::new, MobCategory.MISC)
            .sized(0.5F, 0.5F)
            .clientTrackingRange(8)
            .updateInterval(1)
            .build(ResourceKey.create(
                    Registries.ENTITY_TYPE,
                    Identifier.fromNamespaceAndPath("mobamputation", "gib")
            ));

    private ModEntities() {
    }

    public static void register() {
        // Uses the same namespace and path as the key passed to build, so both name
        // mobamputation:gib.
        Registry.register(
                BuiltInRegistries.ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("mobamputation", "gib"),
                GIB
        );
    }
}
