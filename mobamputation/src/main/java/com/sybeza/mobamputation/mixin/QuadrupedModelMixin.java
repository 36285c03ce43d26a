/*
 * Hooks the return of the quadruped model's setupAnim, so
 * EventHandlerClient.applyDetachedVisibilityAfterSetupAnim sees the parts after vanilla posing for
 * that frame.
 */
package com.sybeza.mobamputation.mixin;

import com.sybeza.mobamputation.client.core.EventHandlerClient;

import net.minecraft.client.model.QuadrupedModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(QuadrupedModel.class)
public abstract class QuadrupedModelMixin {
	@Inject(method = "setupAnim", at = @At("RETURN"))
	private void mobamputation$hideDetachedParts(final LivingEntityRenderState state, final CallbackInfo ci) {
		// The cast through Object is needed because the mixin is not a QuadrupedModel at compile
		// time.
		EventHandlerClient.applyDetachedVisibilityAfterSetupAnim((QuadrupedModel<?>) (Object) this, state);
	}
}
