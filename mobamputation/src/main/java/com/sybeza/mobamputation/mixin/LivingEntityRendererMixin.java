/*
 * Hooks the living-entity renderer so EventHandlerClient sees each entity just before and just
 * after its model is submitted. When a render state is extracted, its entity is recorded both in
 * EventHandlerClient and in a local map. At the start of submit the entity is looked up and the
 * pre hook runs; at the return the entry is removed and the post hook runs. A state that is
 * submitted without being extracted here first gets neither hook.
 */
package com.sybeza.mobamputation.mixin;

import com.sybeza.mobamputation.client.core.EventHandlerClient;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin {
	// The entity each render state was extracted from, for the hooks around its submit.
	private static final Map<LivingEntityRenderState, LivingEntity> mobamputation$renderedEntities = new WeakHashMap<>();

	@Inject(method = "extractRenderState", at = @At("RETURN"))
	private void mobamputation$rememberEntity(final LivingEntity entity, final LivingEntityRenderState state, final float partialTick, final CallbackInfo ci) {
		EventHandlerClient.rememberRenderStateEntity(state, entity.getId());
		mobamputation$renderedEntities.put(state, entity);
	}

	@Inject(method = "submit", at = @At("HEAD"))
	private void mobamputation$onRenderPre(final LivingEntityRenderState state, final PoseStack poseStack, final SubmitNodeCollector collector, final CameraRenderState camera, final CallbackInfo ci) {
		LivingEntity living = mobamputation$renderedEntities.get(state);
		if (living != null) {
			// The render state's age is the entity's tick count plus the partial tick it was extracted at.
			float partialTick = state.ageInTicks - living.tickCount;
			// For example, an age of 105.25 with a tickCount of 105 passes a partial tick of 0.25.
			EventHandlerClient.onRenderLivingPre((LivingEntityRenderer<?, ?, ?>) (Object) this, living, poseStack, partialTick, state);
		}
	}

	@Inject(method = "submit", at = @At("RETURN"))
	private void mobamputation$onRenderPost(final LivingEntityRenderState state, final PoseStack poseStack, final SubmitNodeCollector collector, final CameraRenderState camera, final CallbackInfo ci) {
		// The entry is removed rather than read, so each extracted state fires the post hook at
		// most once and is not kept afterwards.
		LivingEntity living = mobamputation$renderedEntities.remove(state);
		if (living != null) {
			EventHandlerClient.onRenderLivingPost((LivingEntityRenderer<?, ?, ?>) (Object) this, living);
		}
	}
}
