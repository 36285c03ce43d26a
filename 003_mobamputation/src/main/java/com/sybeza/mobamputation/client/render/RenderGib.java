package com.sybeza.mobamputation.client.render;

import com.sybeza.mobamputation.common.Limb;
import com.sybeza.mobamputation.common.entity.GibEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.ZombieVillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.neoforged.neoforge.client.ClientHooks;

public class RenderGib extends EntityRenderer<GibEntity> {
	private static final float HEAD_HELMET_Y_OFFSET = 0.75F;
	private static final ResourceLocation ZOMBIE_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/zombie/zombie.png");
	private static final ResourceLocation HUSK_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/zombie/husk.png");
	private static final ResourceLocation DROWNED_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/zombie/drowned.png");
	private static final ResourceLocation ZOMBIE_VILLAGER_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/zombie_villager/zombie_villager.png");
	private static final ResourceLocation ZOMBIFIED_PIGLIN_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/piglin/zombified_piglin.png");
	private static final ResourceLocation SKELETON_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/skeleton/skeleton.png");
	private static final ResourceLocation STRAY_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/skeleton/stray.png");
	private static final ResourceLocation WITHER_SKELETON_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/skeleton/wither_skeleton.png");
	private static final ResourceLocation COW_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/cow/cow.png");
	private static final ResourceLocation PIG_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/pig/pig.png");
	private static final ResourceLocation SHEEP_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/sheep/sheep.png");
	private static final ResourceLocation CHICKEN_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/chicken.png");

	private final ModelGib model = new ModelGib();
	private final ItemInHandRenderer itemInHandRenderer;
	private final HumanoidModel<LivingEntity> armorModel;
	private final ZombieVillagerModel<ZombieVillager> zombieVillagerOverlayModel;

	public RenderGib(EntityRendererProvider.Context context) {
		super(context);
		shadowRadius = 0.0F;
		itemInHandRenderer = context.getItemInHandRenderer();
		armorModel = new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR));
		zombieVillagerOverlayModel = new ZombieVillagerModel<>(context.bakeLayer(ModelLayers.ZOMBIE_VILLAGER));
	}

	@Override
	public void render(GibEntity gib, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		float alpha = gib.alpha(partialTick);
		if (alpha <= 0.0F) return;

		poseStack.pushPose();
		poseStack.translate(0.0D, verticalOffset(gib), 0.0D);
		poseStack.mulPose(Axis.YP.rotationDegrees(gib.getYRot()));
		poseStack.mulPose(Axis.XN.rotationDegrees(gib.getXRot()));
		poseStack.translate(0.0D, 1.5D, 0.0D);
		poseStack.scale(-1.0F, -1.0F, 1.0F);

		if (isZombieVillagerHead(gib)) {
			poseStack.pushPose();
			model.translateToHead(gib, poseStack);
			renderZombieVillagerHeadModel(gib, poseStack, buffer, packedLight, alpha);
			poseStack.popPose();
		} else {
			VertexConsumer consumer = buffer.getBuffer(renderType(gib, alpha));
			model.renderGib(gib, poseStack, consumer, packedLight, alpha);
		}
		renderHeadItem(gib, poseStack, buffer, packedLight, alpha);
		renderArmItem(gib, poseStack, buffer, packedLight);

		poseStack.popPose();
		super.render(gib, entityYaw, partialTick, poseStack, buffer, packedLight);
	}

	private RenderType renderType(GibEntity gib, float alpha) {
		ResourceLocation texture = getTextureLocation(gib);
		return alpha >= 1.0F
				? RenderType.entityCutoutNoCull(texture)
				: RenderType.entityTranslucent(texture);
	}

	private boolean isZombieVillagerHead(GibEntity gib) {
		return gib.limb() == Limb.HEAD && gib.appearance() == GibEntity.Appearance.ZOMBIE_VILLAGER;
	}

	@Override
	public ResourceLocation getTextureLocation(GibEntity gib) {
		return switch (gib.appearance()) {
			case ZOMBIE -> ZOMBIE_TEXTURE;
			case HUSK -> HUSK_TEXTURE;
			case DROWNED -> DROWNED_TEXTURE;
			case ZOMBIE_VILLAGER -> ZOMBIE_VILLAGER_TEXTURE;
			case ZOMBIFIED_PIGLIN -> ZOMBIFIED_PIGLIN_TEXTURE;
			case SKELETON -> SKELETON_TEXTURE;
			case STRAY -> STRAY_TEXTURE;
			case WITHER_SKELETON -> WITHER_SKELETON_TEXTURE;
			case COW -> COW_TEXTURE;
			case PIG -> PIG_TEXTURE;
			case SHEEP -> SHEEP_TEXTURE;
			case CHICKEN -> CHICKEN_TEXTURE;
			case PLAYER -> resolvePlayerTexture(gib);
		};
	}

	private ResourceLocation resolvePlayerTexture(GibEntity gib) {
		if (gib.ownerUuid().isPresent()) {
			Player owner = gib.level().getPlayerByUUID(gib.ownerUuid().get());
			if (owner instanceof AbstractClientPlayer player) {
				return player.getSkin().texture();
			}
		}
		UUID uuid = gib.ownerUuid().orElse(UUID.nameUUIDFromBytes("mobamputation".getBytes(StandardCharsets.UTF_8)));
		return DefaultPlayerSkin.get(uuid).texture();
	}

	private static double verticalOffset(GibEntity gib) {
		if (gib.limb() == Limb.HEAD) {
			return switch (gib.appearance()) {
				case COW -> 0.3125D;
				case CHICKEN -> 0.125D;
				default -> 0.25D;
			};
		}
		return GibEntity.isSkeletonAppearance(gib.appearance()) ? 0.0625D : 0.125D;
	}

	private void renderZombieVillagerHeadModel(GibEntity gib, PoseStack poseStack, MultiBufferSource buffer, int packedLight, float alpha) {
		zombieVillagerOverlayModel.setAllVisible(false);
		zombieVillagerOverlayModel.hatVisible(true);
		renderVillagerOverlay(poseStack, buffer, packedLight, alpha, ZOMBIE_VILLAGER_TEXTURE);

		if (gib.villagerTypeId() < 0) return;

		VillagerType type = BuiltInRegistries.VILLAGER_TYPE.byId(gib.villagerTypeId());
		ResourceLocation typeTexture = ResourceLocation.withDefaultNamespace("textures/entity/zombie_villager/type/"
				+ BuiltInRegistries.VILLAGER_TYPE.getKey(type).getPath() + ".png");
		renderVillagerOverlay(poseStack, buffer, packedLight, alpha, typeTexture);

		VillagerProfession profession = BuiltInRegistries.VILLAGER_PROFESSION.byId(gib.villagerProfessionId());
		if (profession == null || profession == VillagerProfession.NONE) return;

		ResourceLocation professionTexture = ResourceLocation.withDefaultNamespace("textures/entity/zombie_villager/profession/"
				+ BuiltInRegistries.VILLAGER_PROFESSION.getKey(profession).getPath() + ".png");
		renderVillagerOverlay(poseStack, buffer, packedLight, alpha, professionTexture);

		// Nitwits get no level badge overlay.
		if (profession == VillagerProfession.NITWIT) return;
		ResourceLocation levelTexture = villagerLevelTexture(gib.villagerLevel());
		if (levelTexture != null) {
			renderVillagerOverlay(poseStack, buffer, packedLight, alpha, levelTexture);
		}
	}

	private void renderVillagerOverlay(PoseStack poseStack, MultiBufferSource buffer, int packedLight, float alpha, ResourceLocation texture) {
		VertexConsumer overlayConsumer = buffer.getBuffer(alpha >= 1.0F
				? RenderType.entityCutoutNoCull(texture)
				: RenderType.entityTranslucent(texture));
		zombieVillagerOverlayModel.renderToBuffer(poseStack, overlayConsumer, packedLight, OverlayTexture.NO_OVERLAY, colorWithAlpha(1.0F, 1.0F, 1.0F, alpha));
	}

	private ResourceLocation villagerLevelTexture(int level) {
		ResourceLocation levelName = switch (Mth.clamp(level, 1, 5)) {
			case 1 -> ResourceLocation.withDefaultNamespace("stone");
			case 2 -> ResourceLocation.withDefaultNamespace("iron");
			case 3 -> ResourceLocation.withDefaultNamespace("gold");
			case 4 -> ResourceLocation.withDefaultNamespace("emerald");
			default -> ResourceLocation.withDefaultNamespace("diamond");
		};
		return ResourceLocation.withDefaultNamespace("textures/entity/zombie_villager/profession_level/"
				+ levelName.getPath() + ".png");
	}

	private void renderHeadItem(GibEntity gib, PoseStack poseStack, MultiBufferSource buffer, int packedLight, float alpha) {
		if (gib.limb() != Limb.HEAD) return;
		ItemStack headItem = gib.headItem();
		if (headItem.isEmpty()) return;
		LivingEntity renderEntity = resolveRenderEntity(gib);
		if (renderEntity == null) return;

		poseStack.pushPose();
		model.translateToHead(gib, poseStack);

		if (headItem.getItem() instanceof ArmorItem armorItem && armorItem.getType() == ArmorItem.Type.HELMET) {
			if (renderArmorHelmet(renderEntity, headItem, armorItem, poseStack, buffer, packedLight, alpha)) {
				poseStack.popPose();
				return;
			}
		}

		CustomHeadLayer.translateToHead(poseStack, false);
		itemInHandRenderer.renderItem(renderEntity, headItem, ItemDisplayContext.HEAD, false, poseStack, buffer, packedLight);
		poseStack.popPose();
	}

	private void renderArmItem(GibEntity gib, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		if (!gib.limb().isArm()) return;
		ItemStack armItem = gib.armItem();
		if (armItem.isEmpty()) return;
		LivingEntity renderEntity = resolveRenderEntity(gib);
		if (renderEntity == null) return;

		boolean leftHand = gib.limb() == Limb.LEFT_ARM;
		poseStack.pushPose();
		model.translateToArm(gib, poseStack);
		poseStack.translate(leftHand ? 0.1D : -0.1D, 0.62D, 0.0D);
		poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
		poseStack.mulPose(Axis.ZP.rotationDegrees(leftHand ? 180.0F : 0.0F));
		itemInHandRenderer.renderItem(
				renderEntity,
				armItem,
				leftHand
						? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
						: ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
				leftHand,
				poseStack,
				buffer,
				packedLight);
		poseStack.popPose();
	}

	private boolean renderArmorHelmet(LivingEntity renderEntity, ItemStack headItem, ArmorItem armorItem, PoseStack poseStack, MultiBufferSource buffer, int packedLight, float alpha) {
		Model armorModel = ClientHooks.getArmorModel(renderEntity, headItem, EquipmentSlot.HEAD, this.armorModel);

		if (armorModel instanceof HumanoidModel<?> humanoidModel) {
			// Only the head and hat parts of the armor model are drawn.
			setHeadOnlyVisible(humanoidModel);
			poseStack.translate(0.0F, HEAD_HELMET_Y_OFFSET, 0.0F);
			if (headItem.get(DataComponents.DYED_COLOR) != null) {
				int color = DyedItemColor.getOrDefault(headItem, 0);
				float red = (color >> 16 & 255) / 255f;
				float green = (color >> 8 & 255) / 255f;
				float blue = (color & 255) / 255f;
				renderArmorModel(renderEntity, headItem, armorItem, humanoidModel, poseStack, buffer, packedLight, red, green, blue, alpha, null);
				renderArmorModel(renderEntity, headItem, armorItem, humanoidModel, poseStack, buffer, packedLight, 1.0F, 1.0F, 1.0F, alpha, "overlay");
			} else {
				renderArmorModel(renderEntity, headItem, armorItem, humanoidModel, poseStack, buffer, packedLight, 1.0F, 1.0F, 1.0F, alpha, null);
			}
			return true;
		}
		return false;
	}

	private void renderArmorModel(LivingEntity renderEntity, ItemStack headItem, ArmorItem armorItem, HumanoidModel<?> armorModel, PoseStack poseStack, MultiBufferSource buffer, int packedLight, float red, float green, float blue, float alpha, String type) {
		ArmorMaterial.Layer layer = armorItem.getMaterial().value().layers().get(type == null ? 0 : Math.min(1, armorItem.getMaterial().value().layers().size() - 1));
		ResourceLocation texture = ClientHooks.getArmorTexture(renderEntity, headItem, layer, false, EquipmentSlot.HEAD);
		if (texture == null) return;
		VertexConsumer consumer = ItemRenderer.getArmorFoilBuffer(buffer, RenderType.entityTranslucent(texture), headItem.hasFoil());
		armorModel.renderToBuffer(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY, colorWithAlpha(red, green, blue, alpha));
	}

	private static void setHeadOnlyVisible(HumanoidModel<?> armorModel) {
		armorModel.setAllVisible(false);
		armorModel.head.visible = true;
		armorModel.hat.visible = true;
	}

	private static int colorWithAlpha(float red, float green, float blue, float alpha) {
		int a = Mth.floor(alpha * 255.0F);
		int r = Mth.floor(red * 255.0F);
		int g = Mth.floor(green * 255.0F);
		int b = Mth.floor(blue * 255.0F);
		return a << 24 | r << 16 | g << 8 | b;
	}

	private static LivingEntity resolveRenderEntity(GibEntity gib) {
		if (gib.ownerUuid().isPresent()) {
			if (gib.level().getPlayerByUUID(gib.ownerUuid().get()) instanceof LivingEntity livingEntity) {
				return livingEntity;
			}
			for (Entity entity : gib.level().getEntities(gib, gib.getBoundingBox().inflate(16), entityIn -> entityIn instanceof LivingEntity livingEntity && livingEntity.getUUID().equals(gib.ownerUuid().get()))) {
				if (entity instanceof LivingEntity livingEntity) {
					return livingEntity;
				}
			}
		}
		return Minecraft.getInstance().player;
	}
}
