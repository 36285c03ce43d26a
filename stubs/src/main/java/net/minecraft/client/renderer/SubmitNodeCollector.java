// Stand-in for Minecraft's SubmitNodeCollector: instead of drawing, it keeps a record of each submitted model, part and item (Minecraft is not available here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public class SubmitNodeCollector {
    private final List<Submission> submissions = new ArrayList<>();

    public List<Submission> submissions() {
        return submissions;
    }

    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int light, int overlay,
            int color, @Nullable TextureAtlasSprite sprite, int outlineColor, @Nullable ModelFeatureRenderer.CrumblingOverlay crumbling) {
        submitModelPart(model.root(), poseStack, renderType, light, overlay, sprite, false, false, color, crumbling, outlineColor);
    }

    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light, int overlay,
            @Nullable TextureAtlasSprite sprite, boolean sheeted, boolean hasFoil, int color,
            @Nullable ModelFeatureRenderer.CrumblingOverlay crumbling, int outlineColor) {
        if (!part.visible) {
            return;
        }
        // This drops the light, overlay, sprite, foil and outline arguments and records only the
        // render type, the visible parts, the colour and the pose, whereas Minecraft queues all of
        // them for drawing.
        List<String> parts = new ArrayList<>();
        List<ModelPart.Cube> cubes = new ArrayList<>(part.cubes);
        visibleChildren(part, "", parts, cubes);
        submissions.add(new Submission(renderType, parts, cubes, ItemStack.EMPTY, null, color, new Matrix4f(poseStack.last().pose())));
    }

    public void submitItem(PoseStack poseStack, ItemStack stack, ItemDisplayContext displayContext, int light, int overlay, int outlineColor) {
        submissions.add(new Submission(null, List.of(), List.of(), stack, displayContext, -1, new Matrix4f(poseStack.last().pose())));
    }

    private static void visibleChildren(ModelPart part, String prefix, List<String> parts, List<ModelPart.Cube> cubes) {
        for (Map.Entry<String, ModelPart> child : part.children.entrySet()) {
            if (child.getValue().visible) {
                parts.add(prefix + child.getKey());
                cubes.addAll(child.getValue().cubes);
                visibleChildren(child.getValue(), prefix + child.getKey() + "/", parts, cubes);
            }
        }
    }

    // One thing drawn: a model or part (its visible child parts by path, and their cubes) or an item.
    public record Submission(@Nullable RenderType renderType, List<String> parts, List<ModelPart.Cube> cubes, ItemStack item,
            @Nullable ItemDisplayContext displayContext, int color, Matrix4f pose) {
    }
}
