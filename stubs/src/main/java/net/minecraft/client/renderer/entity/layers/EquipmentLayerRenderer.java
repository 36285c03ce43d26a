// Stand-in for Minecraft's EquipmentLayerRenderer: submits an armour model with its equipment texture (Minecraft is not available here).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.EquipmentAsset;

public class EquipmentLayerRenderer {
    public <S> void renderLayers(ResourceKey<EquipmentAsset> assetId, Model<? super S> model, S state, ItemStack item, PoseStack poseStack,
            SubmitNodeCollector collector, int light, int outlineColor) {
        // Uses one texture named after the asset, whereas Minecraft reads the asset's layers, dye
        // colours, trims and enchantment glint.
        RenderType renderType = RenderType.armorCutoutNoCull(assetId.identifier().withPath(path -> "textures/entity/equipment/humanoid/" + path + ".png"));
        collector.submitModel(model, state, poseStack, renderType, light, OverlayTexture.NO_OVERLAY, -1, null, outlineColor, null);
    }
}
