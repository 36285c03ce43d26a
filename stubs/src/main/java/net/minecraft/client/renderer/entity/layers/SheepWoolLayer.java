// Stand-in for Minecraft's SheepWoolLayer (Minecraft is not available here).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.QuadrupedModel;
import net.minecraft.client.model.animal.sheep.SheepFurModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public class SheepWoolLayer extends RenderLayer<LivingEntityRenderState, QuadrupedModel<LivingEntityRenderState>> {
    private static final Identifier SHEEP_WOOL_LOCATION = Identifier.withDefaultNamespace("textures/entity/sheep/sheep_wool.png");

    private final SheepFurModel adultModel;
    private final SheepFurModel babyModel;

    public SheepWoolLayer(RenderLayerParent<LivingEntityRenderState, QuadrupedModel<LivingEntityRenderState>> renderer, EntityRendererProvider.Context context) {
        super(renderer);
        this.adultModel = new SheepFurModel(context.bakeLayer(ModelLayers.SHEEP_WOOL));
        // Baby and adult both bake the adult wool layer, whereas Minecraft has a separate baby
        // wool layer.
        this.babyModel = new SheepFurModel(context.bakeLayer(ModelLayers.SHEEP_WOOL));
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int packedLight, LivingEntityRenderState state, float yRot, float xRot) {
        SheepFurModel model = state.isBaby ? babyModel : adultModel;
        model.setupAnim(state);
        // Draws untinted wool (-1) on every sheep, whereas Minecraft skips sheared sheep and tints
        // the wool by its dye colour.
        submitNodeCollector.submitModel(model, state, poseStack, RenderType.entityCutoutNoCull(SHEEP_WOOL_LOCATION), packedLight,
                OverlayTexture.NO_OVERLAY, -1, null, state.outlineColor, null);
    }
}
