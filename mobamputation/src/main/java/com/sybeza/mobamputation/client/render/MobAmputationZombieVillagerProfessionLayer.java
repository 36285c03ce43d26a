/*
 * A zombie villager profession overlay that is skipped when EventHandlerClient reports a detached
 * head for the entity currently being rendered; otherwise it defers entirely to the vanilla
 * VillagerProfessionLayer.
 */
package com.sybeza.mobamputation.client.render;

import com.sybeza.mobamputation.client.core.EventHandlerClient;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.monster.zombie.ZombieVillagerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.VillagerProfessionLayer;
import net.minecraft.client.renderer.entity.state.ZombieVillagerRenderState;
import net.minecraft.server.packs.resources.ResourceManager;

public final class MobAmputationZombieVillagerProfessionLayer
        extends VillagerProfessionLayer<ZombieVillagerRenderState, ZombieVillagerModel<ZombieVillagerRenderState>> {

    public MobAmputationZombieVillagerProfessionLayer(
            RenderLayerParent<ZombieVillagerRenderState, ZombieVillagerModel<ZombieVillagerRenderState>> renderer,
            ResourceManager resourceManager,
            ZombieVillagerModel<ZombieVillagerRenderState> noHatModel,
            ZombieVillagerModel<ZombieVillagerRenderState> noHatBabyModel) {
        // Passes the fixed name "zombie_villager" and the two hatless models to the parent, which
        // does all texture lookup and drawing.
        super(renderer, resourceManager, "zombie_villager", noHatModel, noHatBabyModel);
    }

    @Override
    public void submit(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int packedLight,
            ZombieVillagerRenderState state,
            float yRot,
            float xRot) {
        // The check uses the id from EventHandlerClient.currentRenderEntityId instead of anything
        // in state, so it relies on that id naming the entity this layer is drawing when submit
        // runs.
        if (!EventHandlerClient.isHeadDetached(EventHandlerClient.currentRenderEntityId())) {
            super.submit(poseStack, submitNodeCollector, packedLight, state, yRot, xRot);
        }
    }
}
