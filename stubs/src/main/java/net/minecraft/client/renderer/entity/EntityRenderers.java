// Stand-in for Minecraft's EntityRenderers: the vanilla renderers the stand-in game draws, plus the registered ones (Minecraft is not available here).
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.QuadrupedModel;
import net.minecraft.client.model.animal.chicken.ChickenModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.zombie.ZombieVillagerModel;
import net.minecraft.client.renderer.entity.layers.SheepWoolLayer;
import net.minecraft.client.renderer.entity.layers.VillagerProfessionLayer;
import net.minecraft.client.renderer.entity.state.ChickenRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.ZombieVillagerRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    static {
        humanoid(EntityTypes.ZOMBIE, "zombie/zombie");
        humanoid(EntityTypes.HUSK, "zombie/husk");
        humanoid(EntityTypes.DROWNED, "zombie/drowned");
        humanoid(EntityTypes.ZOMBIFIED_PIGLIN, "piglin/zombified_piglin");
        humanoid(EntityTypes.SKELETON, "skeleton/skeleton");
        humanoid(EntityTypes.STRAY, "skeleton/stray");
        humanoid(EntityTypes.WITHER_SKELETON, "skeleton/wither_skeleton");
        // Players get a humanoid mob renderer with one fixed texture, whereas Minecraft gives them
        // a player renderer that draws each player's skin.
        humanoid(EntityTypes.PLAYER, "player/wide/steve");
        register(EntityTypes.ZOMBIE_VILLAGER, context -> {
            HumanoidMobRenderer<LivingEntity, ZombieVillagerRenderState, ZombieVillagerModel<ZombieVillagerRenderState>> renderer = new HumanoidMobRenderer<>(
                    context, new ZombieVillagerModel<>(context.bakeLayer(ModelLayers.ZOMBIE_VILLAGER)), ZombieVillagerRenderState::new, "zombie_villager/zombie_villager");
            // Both no-hat models bake the plain zombie villager layer, whereas Minecraft uses its
            // dedicated no-hat adult and baby layers.
            renderer.addLayer(new VillagerProfessionLayer<>(renderer, context.getResourceManager(), "zombie_villager",
                    new ZombieVillagerModel<>(context.bakeLayer(ModelLayers.ZOMBIE_VILLAGER)), new ZombieVillagerModel<>(context.bakeLayer(ModelLayers.ZOMBIE_VILLAGER))));
            return renderer;
        });
        register(EntityTypes.COW, context -> new MobRenderer<>(context, new QuadrupedModel<>(context.bakeLayer(ModelLayers.COW)), LivingEntityRenderState::new, "cow/cow"));
        register(EntityTypes.PIG, context -> new MobRenderer<>(context, new QuadrupedModel<>(context.bakeLayer(ModelLayers.PIG)), LivingEntityRenderState::new, "pig/pig"));
        register(EntityTypes.SHEEP, context -> {
            MobRenderer<LivingEntity, LivingEntityRenderState, QuadrupedModel<LivingEntityRenderState>> renderer =
                    new MobRenderer<>(context, new QuadrupedModel<>(context.bakeLayer(ModelLayers.SHEEP)), LivingEntityRenderState::new, "sheep/sheep");
            renderer.addLayer(new SheepWoolLayer(renderer, context));
            return renderer;
        });
        register(EntityTypes.CHICKEN, context -> new MobRenderer<>(context, new ChickenModel(context.bakeLayer(ModelLayers.CHICKEN)), ChickenRenderState::new, "chicken"));
    }

    private EntityRenderers() {
    }

    private static void humanoid(EntityType<? extends LivingEntity> type, String texture) {
        // Every humanoid here shares the zombie model layer, whereas Minecraft bakes separate
        // layers, for example for skeletons and players.
        register(type, context -> new HumanoidMobRenderer<>(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.ZOMBIE)), HumanoidRenderState::new, texture));
    }

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    // Living renderers are handed to LivingEntityRenderLayerRegistrationCallback as they are made, as Fabric API does.
    @SuppressWarnings("unchecked")
    public static Map<EntityType<?>, EntityRenderer<?, ?>> createEntityRenderers(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new LinkedHashMap<>();
        PROVIDERS.forEach((type, provider) -> {
            // A provider that throws propagates unchanged here, whereas Minecraft wraps the
            // failure in an IllegalArgumentException naming the entity type.
            EntityRenderer<?, ?> renderer = provider.create(context);
            if (renderer instanceof LivingEntityRenderer<?, ?, ?> living) {
                LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderLayers((EntityType<? extends LivingEntity>) type, living,
                        layer -> living.addLayer((net.minecraft.client.renderer.entity.layers.RenderLayer) layer), context);
            }
            renderers.put(type, renderer);
        });
        return renderers;
    }
}
