/*
 * Hooks the return of the humanoid model's setupAnim, so
 * EventHandlerClient.applyDetachedVisibilityAfterSetupAnim sees the parts after vanilla posing for
 * that frame.
 */
package com.sybeza.mobamputation.mixin;

import com.sybeza.mobamputation.client.core.EventHandlerClient;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin {
	@Inject(method = "setupAnim", at = @At("RETURN"))
	private void mobamputation$hideDetachedParts(final HumanoidRenderState state, final CallbackInfo ci) {
		// The cast through Object is needed because the mixin is not a HumanoidModel at compile
		// time.
		EventHandlerClient.applyDetachedVisibilityAfterSetupAnim((HumanoidModel<?>) (Object) this, state);
	}
}
