/*
 * Replaces vanilla render layers with the mod's own versions and registers the mod's blood
 * particles and the gib entity renderer on the client. Fabric calls a layer callback for each
 * living-entity renderer, and the callback reaches into that renderer's private layer list by
 * reflection. In that list it swaps each exact HumanoidArmorLayer for a
 * MobAmputationHumanoidArmorLayer, and for zombie villagers the first VillagerProfessionLayer for
 * a MobAmputationZombieVillagerProfessionLayer. The replacements reuse the models and equipment
 * renderer read from the layers they replace. The reflected Field handles are looked up once when
 * the class loads. When a lookup finds nothing, the matching replacement is skipped and the
 * vanilla layer stays.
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

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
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
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityTypes;

public final class ClientModEvents {
    /**
     * Index 0 and index 1 count the ArmorModelSet fields of HumanoidArmorLayer in the order
     * reflection returns them. The first is used as the adult model set and the second as the baby
     * set.
     */
    private static final Field MODEL_SET_FIELD = resolveArmorField(ArmorModelSet.class, 0);
    private static final Field BABY_MODEL_SET_FIELD = resolveArmorField(ArmorModelSet.class, 1);
    private static final Field EQUIPMENT_RENDERER_FIELD = resolveFirstFieldOfType(HumanoidArmorLayer.class, EquipmentLayerRenderer.class);
    /**
     * Same counting scheme for VillagerProfessionLayer: the first model-like field is the no-hat
     * model and the second is the baby no-hat model.
     */
    private static final Field NO_HAT_MODEL_FIELD = resolveProfessionModelField(0);
    private static final Field NO_HAT_BABY_MODEL_FIELD = resolveProfessionModelField(1);

    private ClientModEvents() {
    }

    /**
     * Must run during client initialization, before renderers are built, so that the layer
     * callback is in place when each living-entity renderer adds its layers.
     */
    public static void register() {
        // The boolean chooses the colour variant: false for red blood and true for green.
        ParticleProviderRegistry.getInstance().register(ModParticles.RED_BLOOD, sprites -> new BloodParticle.Provider(sprites, false));
        ParticleProviderRegistry.getInstance().register(ModParticles.GREEN_BLOOD, sprites -> new BloodParticle.Provider(sprites, true));
        EntityRendererRegistry.register(ModEntities.GIB, RenderGib::new);
        // Runs once per living-entity renderer after its vanilla layers are added, so every
        // renderer gets the armor swap, while only ZOMBIE_VILLAGER also gets the profession swap.
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, renderer, helper, context) -> {
            replaceHumanoidArmorLayer(renderer, context);
            if (entityType == EntityTypes.ZOMBIE_VILLAGER) {
                replaceZombieVillagerProfessionLayer(renderer, context);
            }
        });
    }

    private static LivingEntityRenderer<?, ?, ?> livingRenderer(EntityRenderer<?, ?> renderer) {
        try {
            return (LivingEntityRenderer<?, ?, ?>) renderer;
        } catch (ClassCastException ignored) {
            return null;
        }
    }

    /**
     * Replaces only the first VillagerProfessionLayer found and then stops. If either model can't
     * be read, the method returns and leaves the vanilla layer in place.
     */
    private static void replaceZombieVillagerProfessionLayer(EntityRenderer<?, ?> renderer, EntityRendererProvider.Context context) {
        if (!(renderer instanceof LivingEntityRenderer<?, ?, ?> livingRenderer)) {
            return;
        }

        List<RenderLayer<?, ?>> layers = rendererLayers(livingRenderer);
        if (layers == null) {
            return;
        }

        for (int i = 0; i < layers.size(); i++) {
            if (!(layers.get(i) instanceof VillagerProfessionLayer<?, ?> professionLayer)) {
                continue;
            }

            ZombieVillagerModel<ZombieVillagerRenderState> noHatModel = professionModel(professionLayer, NO_HAT_MODEL_FIELD);
            ZombieVillagerModel<ZombieVillagerRenderState> noHatBabyModel = professionModel(professionLayer, NO_HAT_BABY_MODEL_FIELD);
            if (noHatModel == null || noHatBabyModel == null) {
                return;
            }

            // Writes into the list returned by rendererLayers, which is the renderer's own layer
            // list, so the swap takes effect right away and keeps the layer's position in the draw
            // order.
            layers.set(i, new MobAmputationZombieVillagerProfessionLayer(
                    (RenderLayerParent<ZombieVillagerRenderState, ZombieVillagerModel<ZombieVillagerRenderState>>) renderer,
                    context.getResourceManager(),
                    noHatModel,
                    noHatBabyModel
            ));
            return;
        }
    }

    /**
     * Unlike the profession swap, this loop goes on after a replacement, so every matching armor
     * layer in the list is swapped. Layers whose fields can't be read are skipped one by one.
     */
    private static void replaceHumanoidArmorLayer(LivingEntityRenderer<?, ?, ?> renderer, EntityRendererProvider.Context context) {
        if (renderer == null) {
            return;
        }

        List<RenderLayer<?, ?>> layers = rendererLayers(renderer);
        if (layers == null || MODEL_SET_FIELD == null || BABY_MODEL_SET_FIELD == null || EQUIPMENT_RENDERER_FIELD == null) {
            return;
        }

        for (int i = 0; i < layers.size(); i++) {
            RenderLayer<?, ?> layer = layers.get(i);
            // Only the vanilla layer itself, not subclasses
            if (layer.getClass() != HumanoidArmorLayer.class) {
                continue;
            }

            ArmorModelSet<?> modelSet = armorModelSet((HumanoidArmorLayer<?, ?, ?>) layer, MODEL_SET_FIELD);
            ArmorModelSet<?> babyModelSet = armorModelSet((HumanoidArmorLayer<?, ?, ?>) layer, BABY_MODEL_SET_FIELD);
            EquipmentLayerRenderer equipmentRenderer = equipmentRenderer((HumanoidArmorLayer<?, ?, ?>) layer);
            if (modelSet == null || babyModelSet == null || equipmentRenderer == null) {
                continue;
            }

            layers.set(i, new MobAmputationHumanoidArmorLayer<>(
                    (LivingEntityRenderer) renderer,
                    modelSet,
                    babyModelSet,
                    equipmentRenderer
            ));
        }
    }

    /**
     * Returns null when the field holds null or something other than an ArmorModelSet, or when
     * access is refused. Callers treat null as "skip this layer".
     */
    private static ArmorModelSet<?> armorModelSet(HumanoidArmorLayer<?, ?, ?> layer, Field field) {
        try {
            Object value = field.get(layer);
            return value instanceof ArmorModelSet<?> models ? models : null;
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    /**
     * Reads through the class-wide EQUIPMENT_RENDERER_FIELD, which replaceHumanoidArmorLayer has
     * already checked is not null.
     */
    private static EquipmentLayerRenderer equipmentRenderer(HumanoidArmorLayer<?, ?, ?> layer) {
        try {
            Object value = EQUIPMENT_RENDERER_FIELD.get(layer);
            return value instanceof EquipmentLayerRenderer renderer ? renderer : null;
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    /**
     * A null field, a value that is not a ZombieVillagerModel, or refused access all give null,
     * which makes the caller abort the swap.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ZombieVillagerModel<ZombieVillagerRenderState> professionModel(VillagerProfessionLayer<?, ?> layer, Field field) {
        if (field == null) {
            return null;
        }

        try {
            Object value = field.get(layer);
            return value instanceof ZombieVillagerModel<?> model ? (ZombieVillagerModel<ZombieVillagerRenderState>) model : null;
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    /**
     * Walks HumanoidArmorLayer's declared fields and counts only those whose type can be assigned
     * to valueType. It returns the field at the given position among those matches, made
     * accessible. For example, with index 1 and two matching fields, the first match only
     * increments found, and the second is returned. It returns null if fewer than index + 1 fields
     * match.
     */
    private static Field resolveArmorField(Class<?> valueType, int index) {
        int found = 0;
        for (Field field : HumanoidArmorLayer.class.getDeclaredFields()) {
            if (!valueType.isAssignableFrom(field.getType())) {
                continue;
            }

            if (found == index) {
                field.setAccessible(true);
                return field;
            }
            found++;
        }

        return null;
    }

    /**
     * Returns the first declared field of owner whose type fits valueType, made accessible, or
     * null if none does.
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
     * The first pass counts fields whose type name contains "Model" or whose type is a
     * HumanoidModel. If fewer than index + 1 such fields exist, the counter restarts for the
     * fallback pass.
     */
    private static Field resolveProfessionModelField(int index) {
        int found = 0;
        for (Field field : VillagerProfessionLayer.class.getDeclaredFields()) {
            if (!field.getType().getName().contains("Model") && !HumanoidModel.class.isAssignableFrom(field.getType())) {
                continue;
            }

            if (found == index) {
                field.setAccessible(true);
                return field;
            }
            found++;
        }

        // Fallback when field types are not recognisable as models: take the n-th object field
        found = 0;
        for (Field field : VillagerProfessionLayer.class.getDeclaredFields()) {
            // Primitives, strings, maps and the resource manager are excluded so that only object
            // references are left to count as possible models.
            if (field.getType().isPrimitive() || field.getType().equals(String.class) || Map.class.isAssignableFrom(field.getType()) || ResourceManager.class.isAssignableFrom(field.getType())) {
                continue;
            }

            if (found == index) {
                field.setAccessible(true);
                return field;
            }
            found++;
        }

        return null;
    }

    /**
     * The Field is looked up again on every call. The list returned is the live one held by the
     * renderer, not a copy.
     */
    private static List<RenderLayer<?, ?>> rendererLayers(LivingEntityRenderer<?, ?, ?> renderer) {
        Field field = resolveRendererLayersField();
        if (field == null) {
            return null;
        }

        try {
            @SuppressWarnings("unchecked")
            List<RenderLayer<?, ?>> layers = (List<RenderLayer<?, ?>>) field.get(renderer);
            return layers;
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    /**
     * The name "layers" is tried first. If it is absent, the first declared List field is used
     * instead.
     */
    private static Field resolveRendererLayersField() {
        try {
            Field field = LivingEntityRenderer.class.getDeclaredField("layers");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException ignored) {
        }

        // Field name differs under other mappings; use the first List field
        for (Field field : LivingEntityRenderer.class.getDeclaredFields()) {
            if (List.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return field;
            }
        }

        return null;
    }
}
