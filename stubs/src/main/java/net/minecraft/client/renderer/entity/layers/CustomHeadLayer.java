// Stand-in for Minecraft's CustomHeadLayer (Minecraft is not available here).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public class CustomHeadLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>> extends RenderLayer<S, M> {
    public CustomHeadLayer(RenderLayerParent<S, M> renderer) {
        super(renderer);
    }

    public static void translateToHead(PoseStack poseStack, boolean villager) {
        poseStack.translate(0.0F, -0.25F + (villager ? -0.1875F : 0.0F), 0.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        poseStack.scale(0.625F, -0.625F, -0.625F);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int packedLight, S state, float yRot, float xRot) {
        if (state.headItem.isEmpty()) {
            return;
        }
        // Only items are drawn here, whereas Minecraft's layer also renders mob heads and player
        // heads as skull models.
        poseStack.pushPose();
        getParentModel().head.translateAndRotate(poseStack);
        translateToHead(poseStack, false);
        state.headItem.submit(poseStack, submitNodeCollector, packedLight, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
    }
}
