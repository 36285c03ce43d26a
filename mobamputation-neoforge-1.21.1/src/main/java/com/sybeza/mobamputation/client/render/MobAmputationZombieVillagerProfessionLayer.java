/*
 * Profession layer for zombie villagers that draws the vanilla type, profession and level overlays
 * only while EventHandlerClient does not report the entity's head as detached, looked up by
 * numeric entity id.
 */
package com.sybeza.mobamputation.client.render;

import com.sybeza.mobamputation.client.core.EventHandlerClient;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.ZombieVillagerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.VillagerProfessionLayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.monster.ZombieVillager;

public final class MobAmputationZombieVillagerProfessionLayer extends VillagerProfessionLayer<ZombieVillager, ZombieVillagerModel<ZombieVillager>> {
	public MobAmputationZombieVillagerProfessionLayer(RenderLayerParent<ZombieVillager, ZombieVillagerModel<ZombieVillager>> renderer, ResourceManager resourceManager) {
		// The "zombie_villager" folder name makes the vanilla layer read its overlay textures from
		// the zombie villager texture folders.
		super(renderer, resourceManager, "zombie_villager");
	}

	@Override
	public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, ZombieVillager livingEntity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
		// When the head is detached, all overlays are skipped for the body. In this document
		// RenderGib draws the same overlay layers on a severed zombie villager head instead.
		if (!EventHandlerClient.isHeadDetached(livingEntity.getId())) {
			super.render(poseStack, buffer, packedLight, livingEntity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch);
		}
	}
}
