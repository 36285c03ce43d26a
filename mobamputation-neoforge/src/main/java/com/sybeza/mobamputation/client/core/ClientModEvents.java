/*
 * Client-only setup for this mod. It registers the two blood particle sprite providers and the gib
 * renderer, and adds an ordering dependency between the entity animation reload listener and the
 * vanilla model listener. When renderer layers are added, it swaps the exact vanilla humanoid
 * armor layer and the zombie villager profession layer for the mod's own layers. Each replacement
 * is built from private fields read by reflection from the vanilla layer. Those fields are
 * resolved once, when the class initializes. If any lookup fails, that replacement is skipped and
 * the vanilla layer stays in place.
 */
package com.sybeza.mobamputation.client.core;

import com.sybeza.mobamputation.client.particle.BloodParticle;
import com.sybeza.mobamputation.client.render.MobAmputationHumanoidArmorLayer;
import com.sybeza.mobamputation.client.render.MobAmputationZombieVillagerProfessionLayer;
import com.sybeza.mobamputation.client.render.RenderGib;
import com.sybeza.mobamputation.common.init.ModEntities;
import com.sybeza.mobamputation.common.init.ModParticles;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.monster.zombie.ZombieVillagerModel;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.VillagerProfessionLayer;
import net.minecraft.client.renderer.entity.state.ZombieVillagerRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.resources.VanillaClientListeners;
import net.neoforged.neoforge.resource.NeoForgeReloadListeners;

@EventBusSubscriber(modid = "mobamputation", value = Dist.CLIENT)
public final class ClientModEvents {
    // Private fields of vanilla layers, looked up by type since their names may differ between mappings
    private static final Field MODEL_SET_FIELD = resolveArmorField(ArmorModelSet.class, 0);
    /**
     * The baby set is the second ArmorModelSet-typed field in the order getDeclaredFields returns;
     * the adult set is the first.
     */
    private static final Field BABY_MODEL_SET_FIELD = resolveArmorField(ArmorModelSet.class, 1);
    /**
     * The first HumanoidArmorLayer field whose type is assignable to EquipmentLayerRenderer; it is
     * null when there is none, and then no armor layer is replaced.
     */
    private static final Field EQUIPMENT_RENDERER_FIELD = resolveFirstFieldOfType(HumanoidArmorLayer.class, EquipmentLayerRenderer.class);
    /**
     * Indexes 0 and 1 pick the first and second model field found by resolveProfessionModelField,
     * which are used as the adult and baby hat-less models.
     */
    private static final Field NO_HAT_MODEL_FIELD = resolveProfessionModelField(0);
    private static final Field NO_HAT_BABY_MODEL_FIELD = resolveProfessionModelField(1);

    private ClientModEvents() {
    }

    /**
     * LOWEST priority runs this after handlers of the same event that have higher priority.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onAddClientReloadListeners(AddClientReloadListenersEvent event) {
        event.addDependency(NeoForgeReloadListeners.ENTITY_ANIMATIONS, VanillaClientListeners.MODELS);
    }

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // The boolean selects the variant: false gives red blood and true gives green blood.
        event.registerSpriteSet(ModParticles.RED_BLOOD.get(), sprites -> new BloodParticle.Provider(sprites, false));
        event.registerSpriteSet(ModParticles.GREEN_BLOOD.get(), sprites -> new BloodParticle.Provider(sprites, true));
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.GIB.get(), RenderGib::new);
    }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        EntityRendererProvider.Context context = event.getContext();

        // Every registered entity type is visited; types with no living renderer come back as null
        // and replaceHumanoidArmorLayer ignores them.
        for (EntityType<?> entityType : BuiltInRegistries.ENTITY_TYPE) {
            replaceHumanoidArmorLayer(livingRenderer(event, entityType), context);
        }
        // Player renderers are looked up per skin model type through getPlayerRenderer, so they
        // need their own loop.
        for (PlayerModelType skin : event.getSkins()) {
            replaceHumanoidArmorLayer(livingRenderer(event.getPlayerRenderer(skin)), context);
        }

        EntityRenderer<?, ?> zombieVillagerRenderer = event.getRenderer(EntityTypes.ZOMBIE_VILLAGER);
        if (zombieVillagerRenderer != null) {
            replaceZombieVillagerProfessionLayer(zombieVillagerRenderer, context);
        }
    }

    /**
     * Any ClassCastException or NullPointerException raised by the lookup or the cast becomes
     * null, so that entity type is skipped rather than aborting the whole layer pass.
     */
    private static LivingEntityRenderer<?, ?, ?> livingRenderer(EntityRenderersEvent.AddLayers event, EntityType<?> entityType) {
        try {
            EntityRenderer<?, ?> renderer = event.getRenderer(entityType);
            return livingRenderer(renderer);
        } catch (ClassCastException | NullPointerException _) {
            return null;
        }
    }

    /**
     * A null renderer casts to null; a renderer that is not a LivingEntityRenderer throws inside
     * the try and also yields null.
     */
    @SuppressWarnings("unchecked")
    private static LivingEntityRenderer<?, ?, ?> livingRenderer(EntityRenderer<?, ?> renderer) {
        try {
            return (LivingEntityRenderer<?, ?, ?>) renderer;
        } catch (ClassCastException _) {
            return null;
        }
    }

    /**
     * Only the first VillagerProfessionLayer in the list is considered. It is replaced only when
     * both hat-less models can be read, and the layer keeps its position in the list.
     */
    @SuppressWarnings("unchecked")
    private static void replaceZombieVillagerProfessionLayer(EntityRenderer renderer, EntityRendererProvider.Context context) {
        if (!(renderer instanceof LivingEntityRenderer<?, ?, ?> livingRenderer)) {
            return;
        }
        List<RenderLayer<?, ?>> layers = rendererLayers(livingRenderer);
        if (layers == null) {
            return;
        }

        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i) instanceof VillagerProfessionLayer<?, ?> professionLayer) {
                ZombieVillagerModel noHatModel = professionModel(professionLayer, NO_HAT_MODEL_FIELD);
                ZombieVillagerModel noHatBabyModel = professionModel(professionLayer, NO_HAT_BABY_MODEL_FIELD);
                if (noHatModel != null && noHatBabyModel != null) {
                    layers.set(i, new MobAmputationZombieVillagerProfessionLayer(
                            (RenderLayerParent) renderer,
                            context.getResourceManager(),
                            noHatModel,
                            noHatBabyModel
                    ));
                }
                // This returns after the first profession layer whether or not it was replaced, so
                // any later profession layers are left untouched.
                return;
            }
        }
    }

    /**
     * Every layer in the list whose class is exactly HumanoidArmorLayer is replaced in place. The
     * whole renderer is skipped if its layer list or any of the three reflected fields is
     * unavailable.
     */
    @SuppressWarnings("unchecked")
    private static void replaceHumanoidArmorLayer(LivingEntityRenderer renderer, EntityRendererProvider.Context context) {
        if (renderer == null) {
            return;
        }
        List<RenderLayer<?, ?>> layers = rendererLayers(renderer);
        if (layers == null
                || MODEL_SET_FIELD == null
                || BABY_MODEL_SET_FIELD == null
                || EQUIPMENT_RENDERER_FIELD == null) {
            return;
        }

        for (int i = 0; i < layers.size(); i++) {
            RenderLayer<?, ?> layer = layers.get(i);
            // Only the exact vanilla layer, subclasses from other mods are left alone
            if (layer.getClass() != HumanoidArmorLayer.class) {
                continue;
            }

            // The replacement reuses the same model sets and equipment renderer that the vanilla
            // layer held, so armor models stay the same and only the layer logic changes.
            ArmorModelSet<?> modelSet = armorModelSet((HumanoidArmorLayer<?, ?, ?>) layer, MODEL_SET_FIELD);
            ArmorModelSet<?> babyModelSet = armorModelSet((HumanoidArmorLayer<?, ?, ?>) layer, BABY_MODEL_SET_FIELD);
            EquipmentLayerRenderer equipmentRenderer = equipmentRenderer((HumanoidArmorLayer<?, ?, ?>) layer);
            // If any value cannot be read, this layer stays vanilla and the loop moves on to the
            // next one.
            if (modelSet == null || babyModelSet == null || equipmentRenderer == null) {
                continue;
            }

            layers.set(i, new MobAmputationHumanoidArmorLayer(renderer, modelSet, babyModelSet, equipmentRenderer));
        }
    }

    /**
     * If the field holds something that is not an ArmorModelSet, or if access is refused, the
     * result is null.
     */
    private static ArmorModelSet<?> armorModelSet(HumanoidArmorLayer<?, ?, ?> layer, Field field) {
        try {
            Object value = field.get(layer);
            return value instanceof ArmorModelSet<?> models ? models : null;
        } catch (IllegalAccessException _) {
            return null;
        }
    }

    private static EquipmentLayerRenderer equipmentRenderer(HumanoidArmorLayer<?, ?, ?> layer) {
        try {
            Object value = EQUIPMENT_RENDERER_FIELD.get(layer);
            return value instanceof EquipmentLayerRenderer renderer ? renderer : null;
        } catch (IllegalAccessException _) {
            return null;
        }
    }

    /**
     * A null field, which means resolution failed, gives null; the unchecked cast fixes the
     * model's render state type to ZombieVillagerRenderState.
     */
    @SuppressWarnings("unchecked")
    private static ZombieVillagerModel<ZombieVillagerRenderState> professionModel(VillagerProfessionLayer<?, ?> layer, Field field) {
        if (field == null) {
            return null;
        }
        try {
            Object value = field.get(layer);
            return value instanceof ZombieVillagerModel<?> model ? (ZombieVillagerModel<ZombieVillagerRenderState>) model : null;
        } catch (IllegalAccessException _) {
            return null;
        }
    }

    /**
     * Counts the fields of HumanoidArmorLayer whose type is assignable to valueType and returns
     * match number index, counting from zero, after making it accessible. With index 1 and three
     * matching fields, the second one is returned. With index 1 and only one match, the result is
     * null.
     */
    private static Field resolveArmorField(Class<?> valueType, int index) {
        int found = 0;
        for (Field field : HumanoidArmorLayer.class.getDeclaredFields()) {
            if (valueType.isAssignableFrom(field.getType())) {
                if (found == index) {
                    field.setAccessible(true);
                    return field;
                }
                found++;
            }
        }
        return null;
    }

    /**
     * Returns the first declared field of owner whose type is assignable to valueType, made
     * accessible, or null if none matches.
     */
    private static Field resolveFirstFieldOfType(Class<?> owner, Class<?> valueType) {
        for (Field field : owner.getDeclaredFields()) {
            if (valueType.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /**
     * Two passes. The first counts fields whose type name contains "Model" or whose type is a
     * HumanoidModel subtype. If that pass finds no more than index matches, the fallback pass
     * counts the remaining non-trivial fields instead. For index 1, the second match of whichever
     * pass succeeds is returned.
     */
    private static Field resolveProfessionModelField(int index) {
        int found = 0;
        for (Field field : VillagerProfessionLayer.class.getDeclaredFields()) {
            if (field.getType().getName().contains("Model") || HumanoidModel.class.isAssignableFrom(field.getType())) {
                if (found == index) {
                    field.setAccessible(true);
                    return field;
                }
                found++;
            }
        }

        // Fallback: count every field that is not plainly a primitive, string, map or resource manager
        found = 0;
        for (Field field : VillagerProfessionLayer.class.getDeclaredFields()) {
            if (field.getType().isPrimitive()
                    || field.getType().equals(String.class)
                    || Map.class.isAssignableFrom(field.getType())
                    || ResourceManager.class.isAssignableFrom(field.getType())) {
                continue;
            }
            // The fallback restarts its count at zero, so index means the same position among the
            // non-excluded fields.
            if (found == index) {
                field.setAccessible(true);
                return field;
            }
            found++;
        }
        return null;
    }

    /**
     * Returns the renderer's own list object, not a copy, so set() on it changes which layers the
     * renderer draws. The field is resolved again on every call.
     */
    @SuppressWarnings("unchecked")
    private static List<RenderLayer<?, ?>> rendererLayers(LivingEntityRenderer<?, ?, ?> renderer) {
        Field field = resolveRendererLayersField();
        if (field == null) {
            return null;
        }
        try {
            return (List<RenderLayer<?, ?>>) field.get(renderer);
        } catch (IllegalAccessException _) {
            return null;
        }
    }

    /**
     * Looks the field up by the name "layers" first. If that name is absent, it falls back to the
     * first declared field whose type is a List.
     */
    private static Field resolveRendererLayersField() {
        try {
            Field field = LivingEntityRenderer.class.getDeclaredField("layers");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException _) {
            for (Field field : LivingEntityRenderer.class.getDeclaredFields()) {
                if (List.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    return field;
                }
            }
            return null;
        }
    }
}
