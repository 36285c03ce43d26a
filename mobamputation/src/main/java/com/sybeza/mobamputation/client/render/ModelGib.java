/*
 * Bakes one standalone model part for each limb shape and picks the one to draw from a
 * GibRenderState. A head uses the shape for its appearance: cow, pig, sheep, chicken, or humanoid
 * for everything else. Arms and legs are 2 wide for skeleton appearances and 4 wide otherwise.
 * renderGib submits the chosen part tinted with the fade alpha, and the translateTo methods apply
 * the same part's pose to a PoseStack so other things can be placed on it.
 */
package com.sybeza.mobamputation.client.render;

import com.sybeza.mobamputation.common.Limb;
import com.sybeza.mobamputation.common.entity.GibEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

/**
 * Geometry of a detached limb, one part for each kind of body it can come from.
 */
public class ModelGib {
	private final ModelPart humanoidHead;
	private final ModelPart humanoidArm;
	private final ModelPart humanoidLeg;
	private final ModelPart skeletonArm;
	private final ModelPart skeletonLeg;
	private final ModelPart cowHead;
	private final ModelPart pigHead;
	private final ModelPart sheepHead;
	private final ModelPart chickenHead;

	public ModelGib() {
		// The y argument becomes the part's pose offset. The humanoid head box spans -8 to 0 in y,
		// so with an offset of 24 its base sits at 24 model units.
		humanoidHead = bake(CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F), 24.0F, 64, 64);
		humanoidArm = bake(CubeListBuilder.create().texOffs(40, 16).addBox(-2.0F, -6.0F, -2.0F, 4.0F, 12.0F, 4.0F), 18.0F, 64, 64);
		humanoidLeg = bake(CubeListBuilder.create().texOffs(0, 16).addBox(-2.0F, -6.0F, -2.0F, 4.0F, 12.0F, 4.0F), 18.0F, 64, 64);
		skeletonArm = bake(CubeListBuilder.create().texOffs(40, 16).addBox(-1.0F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F), 18.0F, 64, 32);
		skeletonLeg = bake(CubeListBuilder.create().texOffs(0, 16).addBox(-1.0F, -6.0F, -1.0F, 2.0F, 12.0F, 2.0F), 18.0F, 64, 32);
		// The two 1x3x1 boxes at x -5 and x 4 stand just outside the 8-wide head box, and both
		// take their texture from offset 22,0.
		cowHead = bake(CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -4.0F, -3.0F, 8.0F, 8.0F, 6.0F)
				.texOffs(22, 0).addBox(-5.0F, -5.0F, -1.0F, 1.0F, 3.0F, 1.0F)
				.texOffs(22, 0).addBox(4.0F, -5.0F, -1.0F, 1.0F, 3.0F, 1.0F), 20.0F, 64, 64);
		pigHead = bake(CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F)
				.texOffs(16, 16).addBox(-2.0F, 0.0F, -5.0F, 4.0F, 3.0F, 1.0F), 20.0F, 64, 64);
		sheepHead = bake(CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -3.0F, -4.0F, 6.0F, 6.0F, 8.0F), 21.0F, 64, 32);
		chickenHead = bake(CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, -6.0F, -2.0F, 4.0F, 6.0F, 3.0F)
				.texOffs(14, 0).addBox(-2.0F, -4.0F, -4.0F, 4.0F, 2.0F, 2.0F)
				.texOffs(14, 4).addBox(-1.0F, -2.0F, -3.0F, 2.0F, 2.0F, 2.0F), 24.0F, 64, 32);
	}

	/**
	 * Wraps the cubes in a one-child mesh named "gib", bakes the layer against the given sheet
	 * size and returns only that child, so each part keeps its own offset. The sheet size must
	 * match the cubes' texture offsets: skeleton, sheep and chicken parts use 64x32, the others
	 * 64x64.
	 */
	private static ModelPart bake(CubeListBuilder cubes, float y, int textureWidth, int textureHeight) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		root.addOrReplaceChild("gib", cubes, PartPose.offset(0.0F, y, 0.0F));
		return LayerDefinition.create(mesh, textureWidth, textureHeight).bakeRoot().getChild("gib");
	}

	public void translateToHead(GibRenderState state, PoseStack poseStack) {
		headPart(state.appearance).translateAndRotate(poseStack);
	}

	public void translateToArm(GibRenderState state, PoseStack poseStack) {
		// This goes through limbPart, so for a leg limb it applies the leg's pose, not an arm's.
		limbPart(state).translateAndRotate(poseStack);
	}

	public void renderGib(GibRenderState state, PoseStack poseStack, SubmitNodeCollector collector, RenderType renderType, int packedLight, float alpha) {
		// The alpha goes into the top byte over a white tint. An alpha of 1.0 gives 0xFFFFFFFF,
		// and 0.5 gives floor(127.5) = 127, which makes 0x7FFFFFFF.
		int color = Mth.floor(alpha * 255.0F) << 24 | 0xFFFFFF;
		collector.submitModelPart(limbPart(state), poseStack, renderType, packedLight, OverlayTexture.NO_OVERLAY, null, false, false, color, null, 0);
	}

	/**
	 * A head limb takes the head for its appearance. Every other limb is split only by isArm, so
	 * any limb that is neither head nor arm gets a leg part.
	 */
	private ModelPart limbPart(GibRenderState state) {
		if (state.limb == Limb.HEAD) {
			return headPart(state.appearance);
		}
		boolean skeleton = GibEntity.isSkeletonAppearance(state.appearance);
		if (state.limb.isArm()) {
			return skeleton ? skeletonArm : humanoidArm;
		}
		return skeleton ? skeletonLeg : humanoidLeg;
	}

	private ModelPart headPart(GibEntity.Appearance appearance) {
		return switch (appearance) {
			case COW -> cowHead;
			case PIG -> pigHead;
			case SHEEP -> sheepHead;
			case CHICKEN -> chickenHead;
			// Every other appearance, skeletons included, shares the humanoid head.
			default -> humanoidHead;
		};
	}
}
