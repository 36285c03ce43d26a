/*
 * Hooks the return of the chicken model's setupAnim, so
 * EventHandlerClient.applyDetachedVisibilityAfterSetupAnim gets the model after vanilla animation
 * has posed its parts for that frame.
 */
package com.sybeza.mobamputation.mixin;

import com.sybeza.mobamputation.client.core.EventHandlerClient;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.animal.chicken.ChickenModel;
import net.minecraft.client.renderer.entity.state.ChickenRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChickenModel.class)
public abstract class ChickenModelMixin {
	@Inject(method = "setupAnim", at = @At("RETURN"))
	private void mobamputation$hideDetachedParts(final ChickenRenderState state, final CallbackInfo ci) {
		// The cast goes through Object because the mixin class is not an EntityModel at compile
		// time, while at runtime this is the chicken model.
		EventHandlerClient.applyDetachedVisibilityAfterSetupAnim((EntityModel<?>) (Object) this, state);
	}
}
