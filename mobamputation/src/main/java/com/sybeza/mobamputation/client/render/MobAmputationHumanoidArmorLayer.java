/*
 * Draws humanoid armour as the vanilla layer does, but hides the armour pieces over limbs the
 * current entity has lost. It takes the entity from EventHandlerClient.currentRenderEntityId(), so
 * that id has to be set for the entity being drawn before this layer runs.
 */
package com.sybeza.mobamputation.client.render;

import com.sybeza.mobamputation.client.core.EventHandlerClient;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;

public final class MobAmputationHumanoidArmorLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>, A extends HumanoidModel<S>>
        extends HumanoidArmorLayer<S, M, A> {

    @SuppressWarnings("unchecked")
    public MobAmputationHumanoidArmorLayer(
            RenderLayerParent<S, M> renderer,
            ArmorModelSet<?> modelSet,
            ArmorModelSet<?> babyModelSet,
            EquipmentLayerRenderer equipmentRenderer) {
        // The model sets are taken from the vanilla layer this one replaces, so they hold models of its type.
        super(renderer, (ArmorModelSet<A>) modelSet, (ArmorModelSet<A>) babyModelSet, equipmentRenderer);
    }

    @Override
    protected void setPartVisibility(A model, EquipmentSlot slot) {
        // The vanilla slot visibility runs first, and the detached-limb pass only turns parts off
        // on top of it. In the other order, super would make those parts visible again.
        super.setPartVisibility(model, slot);
        // Armour pieces of detached limbs are not drawn.
        EventHandlerClient.applyDetachedArmorVisibility(model, EventHandlerClient.currentRenderEntityId());
    }
}
