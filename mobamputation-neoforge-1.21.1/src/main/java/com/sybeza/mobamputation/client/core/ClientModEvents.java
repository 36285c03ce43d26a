/*
 * Registers client-only content on the mod event bus: the red and green blood particle providers,
 * the gib entity renderer and a replacement profession layer for zombie villagers. The layer swap
 * reaches the renderer's non-public layer list through reflection. resolveRendererLayersField
 * finds the field, rendererLayers reads it from the renderer, and
 * replaceZombieVillagerProfessionLayer substitutes the mod's layer in place. If any step of that
 * chain fails, the renderer keeps its vanilla layers.
 */
package com.sybeza.mobamputation.client.core;

import com.sybeza.mobamputation.client.particle.BloodParticle;
import com.sybeza.mobamputation.client.render.MobAmputationZombieVillagerProfessionLayer;
import com.sybeza.mobamputation.client.render.RenderGib;
import com.sybeza.mobamputation.common.init.ModEntities;
import com.sybeza.mobamputation.common.init.ModParticles;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.VillagerProfessionLayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.util.ObfuscationReflectionHelper;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Mod-bus listeners for client-only registrations.
 */
@EventBusSubscriber(modid = "mobamputation", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientModEvents {
    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // The second Provider argument is false for the red particle type and true for the green
        // one.
        event.registerSpriteSet(ModParticles.RED_BLOOD.get(), sprites -> new BloodParticle.Provider(sprites, false));
        event.registerSpriteSet(ModParticles.GREEN_BLOOD.get(), sprites -> new BloodParticle.Provider(sprites, true));
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.GIB.get(), RenderGib::new);
    }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        replaceZombieVillagerProfessionLayer(event, EntityType.ZOMBIE_VILLAGER);
    }

    private static void replaceZombieVillagerProfessionLayer(EntityRenderersEvent.AddLayers event,
                                                             EntityType<? extends ZombieVillager> entityType) {
        EntityRenderer<?> renderer = event.getRenderer(entityType);
        // A renderer that is missing or not a LivingEntityRenderer has no layer list to edit, so
        // it is left as it is.
        if (!(renderer instanceof LivingEntityRenderer<?, ?> livingRenderer)) {
            return;
        }

        List<RenderLayer<?, ?>> layers = rendererLayers(livingRenderer);
        if (layers == null) {
            return;
        }

        // set keeps the replacement at the same index, so it draws in the same order as the layer
        // it replaces. The early return ensures that only the first VillagerProfessionLayer is
        // swapped.
        for (int i = 0; i < layers.size(); i++) {
            RenderLayer<?, ?> layer = layers.get(i);
            if (layer instanceof VillagerProfessionLayer<?, ?>) {
                // The renderer's generic parameters are wildcards, so raw types are needed to pass
                // it as the parent of the new layer.
                @SuppressWarnings({"rawtypes", "unchecked"})
                RenderLayer replacement = new MobAmputationZombieVillagerProfessionLayer(
                    (RenderLayerParent) renderer,
                    event.getContext().getResourceManager()
                );
                layers.set(i, replacement);
                return;
            }
        }
    }

    /**
     * Returns null when the field cannot be resolved or read, and the caller treats that as "leave
     * the renderer alone".
     */
    private static List<RenderLayer<?, ?>> rendererLayers(LivingEntityRenderer<?, ?> renderer) {
        Field field = resolveRendererLayersField();
        if (field == null) {
            return null;
        }

        try {
            @SuppressWarnings("unchecked")
            List<RenderLayer<?, ?>> layers = (List<RenderLayer<?, ?>>) field.get(renderer);
            return layers;
        } catch (IllegalAccessException exception) {
            return null;
        }
    }

    /**
     * Looks the field up by name first. If that lookup throws, it takes the first List-typed field
     * declared on LivingEntityRenderer, makes it accessible, and returns it. It returns null when
     * no such field exists.
     */
    private static Field resolveRendererLayersField() {
        try {
            return ObfuscationReflectionHelper.findField(LivingEntityRenderer.class, "layers");
        } catch (ObfuscationReflectionHelper.UnableToFindFieldException ignored) {
            // Fall back to the first List field declared on the renderer.
        }

        for (Field field : LivingEntityRenderer.class.getDeclaredFields()) {
            if (List.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }
}
