/*
 * Renders a severed body-part entity. extractRenderState copies limb, appearance, rotation, fade
 * alpha, texture and villager data from the entity each frame. It also resolves head and arm item
 * models against a living entity standing in as the holder. submit then places and orients the
 * pose and draws the limb through ModelGib, or through a layered zombie villager head. It adds a
 * worn helmet or head item and a held arm item, all inside one push/pop. An alpha below 1 switches
 * the limb and helmet textures to translucent render types, and an alpha at or below 0 draws
 * nothing.
 */
package com.sybeza.mobamputation.client.render;

import com.sybeza.mobamputation.common.Limb;
import com.sybeza.mobamputation.common.entity.GibEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.zombie.ZombieVillagerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.ZombieVillagerRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.equipment.Equippable;

public class RenderGib extends EntityRenderer<GibEntity, GibRenderState> {
	/**
	 * Applied after translateToHead so the helmet from the player armor layer lines up with the
	 * gib's head.
	 */
	private static final float HEAD_HELMET_Y_OFFSET = 0.75F;
	private static final Identifier ZOMBIE_TEXTURE = Identifier.withDefaultNamespace("textures/entity/zombie/zombie.png");
	private static final Identifier HUSK_TEXTURE = Identifier.withDefaultNamespace("textures/entity/zombie/husk.png");
	private static final Identifier DROWNED_TEXTURE = Identifier.withDefaultNamespace("textures/entity/zombie/drowned.png");
	private static final Identifier ZOMBIE_VILLAGER_TEXTURE = Identifier.withDefaultNamespace("textures/entity/zombie_villager/zombie_villager.png");
	private static final Identifier ZOMBIFIED_PIGLIN_TEXTURE = Identifier.withDefaultNamespace("textures/entity/piglin/zombified_piglin.png");
	private static final Identifier SKELETON_TEXTURE = Identifier.withDefaultNamespace("textures/entity/skeleton/skeleton.png");
	private static final Identifier STRAY_TEXTURE = Identifier.withDefaultNamespace("textures/entity/skeleton/stray.png");
	private static final Identifier WITHER_SKELETON_TEXTURE = Identifier.withDefaultNamespace("textures/entity/skeleton/wither_skeleton.png");
	private static final Identifier COW_TEXTURE = Identifier.withDefaultNamespace("textures/entity/cow/cow.png");
	private static final Identifier PIG_TEXTURE = Identifier.withDefaultNamespace("textures/entity/pig/pig.png");
	private static final Identifier SHEEP_TEXTURE = Identifier.withDefaultNamespace("textures/entity/sheep/sheep.png");
	private static final Identifier CHICKEN_TEXTURE = Identifier.withDefaultNamespace("textures/entity/chicken.png");

	private final ModelGib model = new ModelGib();
	private final ItemModelResolver itemModelResolver;
	private final HumanoidModel<HumanoidRenderState> armorModel;
	/**
	 * Both models are shared across all gibs and their part visibility is changed on each draw.
	 * setHeadOnlyVisible resets it before every use.
	 */
	private final ZombieVillagerModel<ZombieVillagerRenderState> zombieVillagerOverlayModel;

	public RenderGib(EntityRendererProvider.Context context) {
		super(context);
		shadowRadius = 0.0F;
		itemModelResolver = context.getItemModelResolver();
		// Only the head armor layer is baked, because the renderer draws helmets and no other
		// armor.
		armorModel = new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_ARMOR.head()));
		zombieVillagerOverlayModel = new ZombieVillagerModel<>(context.bakeLayer(ModelLayers.ZOMBIE_VILLAGER));
	}

	@Override
	public GibRenderState createRenderState() {
		return new GibRenderState();
	}

	@Override
	public void extractRenderState(GibEntity gib, GibRenderState state, float partialTick) {
		super.extractRenderState(gib, state, partialTick);
		state.limb = gib.limb();
		state.appearance = gib.appearance();
		state.yRot = gib.getYRot();
		state.xRot = gib.getXRot();
		state.alpha = gib.alpha(partialTick);
		state.texture = getTextureLocation(gib);
		state.villagerTypeId = gib.villagerTypeId();
		state.villagerProfessionId = gib.villagerProfessionId();
		state.villagerLevel = gib.villagerLevel();

		// Worn and held items are drawn as the owner would hold them.
		LivingEntity renderEntity = resolveRenderEntity(gib);
		// If no holder entity is found, the head item and arm item states are left without an
		// update for this frame.
		if (renderEntity == null) return;
		// Non-head limbs pass EMPTY, and non-arm limbs do the same below, so the matching item
		// state resolves to nothing.
		state.headItem = gib.limb() == Limb.HEAD ? gib.headItem() : ItemStack.EMPTY;
		itemModelResolver.updateForLiving(state.headItemState, state.headItem, ItemDisplayContext.HEAD, renderEntity);
		boolean leftHand = gib.limb() == Limb.LEFT_ARM;
		itemModelResolver.updateForLiving(state.armItemState, gib.limb().isArm() ? gib.armItem() : ItemStack.EMPTY,
				leftHand
						? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
						: ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
				renderEntity);
	}

	@Override
	public void submit(GibRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		float alpha = state.alpha;
		// A fully faded gib returns before anything is drawn, including super.submit.
		if (alpha <= 0.0F) return;
		int packedLight = state.lightCoords;

		poseStack.pushPose();
		// Order matters here. The gib is lifted by a per-appearance offset, then yawed and pitched
		// around that point. It is then shifted 1.5 up and flipped on X and Y, so the model's
		// Y-down coordinates match the usual living-entity model origin.
		poseStack.translate(0.0D, verticalOffset(state), 0.0D);
		poseStack.mulPose(Axis.YP.rotationDegrees(state.yRot));
		poseStack.mulPose(Axis.XN.rotationDegrees(state.xRot));
		poseStack.translate(0.0D, 1.5D, 0.0D);
		poseStack.scale(-1.0F, -1.0F, 1.0F);

		// A zombie villager head uses the vanilla zombie villager model so its type, profession
		// and level overlays fit. Every other gib goes through ModelGib with a single texture.
		if (isZombieVillagerHead(state)) {
			poseStack.pushPose();
			model.translateToHead(state, poseStack);
			renderZombieVillagerHeadModel(state, poseStack, collector, packedLight, alpha);
			poseStack.popPose();
		} else {
			model.renderGib(state, poseStack, collector, renderType(state, alpha), packedLight, alpha);
		}
		// The head and arm items are drawn after the limb in the same pose. The arm item is never
		// faded by alpha.
		renderHeadItem(state, poseStack, collector, packedLight, alpha);
		renderArmItem(state, poseStack, collector, packedLight);

		poseStack.popPose();
		super.submit(state, poseStack, collector, camera);
	}

	/**
	 * Cutout at full alpha, translucent while fading. Switching keeps opaque gibs on the cheaper
	 * cutout path.
	 */
	private RenderType renderType(GibRenderState state, float alpha) {
		Identifier texture = state.texture;
		return alpha >= 1.0F
				? RenderType.entityCutoutNoCull(texture)
				: RenderType.entityTranslucent(texture);
	}

	private boolean isZombieVillagerHead(GibRenderState state) {
		return state.limb == Limb.HEAD && state.appearance == GibEntity.Appearance.ZOMBIE_VILLAGER;
	}

	/**
	 * The switch covers every Appearance value. Only PLAYER needs a lookup for each gib.
	 */
	public Identifier getTextureLocation(GibEntity gib) {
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

	private Identifier resolvePlayerTexture(GibEntity gib) {
		// The owner's real skin is used only when the owner is a loaded client player. Otherwise
		// the default skin chosen by UUID is used.
		if (gib.ownerUuid().isPresent()) {
			Player owner = gib.level().getPlayerByUUID(gib.ownerUuid().get());
			if (owner instanceof AbstractClientPlayer player) {
				return player.getSkin().texture();
			}
		}
		// An ownerless player gib falls back to a fixed UUID built from a constant name, so every
		// such gib gets the same default skin.
		UUID uuid = gib.ownerUuid().orElse(UUID.nameUUIDFromBytes("mobamputation".getBytes(StandardCharsets.UTF_8)));
		return DefaultPlayerSkin.get(uuid).texture();
	}

	/**
	 * Examples: a cow head lifts 0.3125, a chicken head 0.125 and any other head 0.25. Non-head
	 * parts lift 0.0625 for skeleton appearances and 0.125 otherwise.
	 */
	private static double verticalOffset(GibRenderState state) {
		if (state.limb == Limb.HEAD) {
			return switch (state.appearance) {
				case COW -> 0.3125D;
				case CHICKEN -> 0.125D;
				default -> 0.25D;
			};
		}
		return GibEntity.isSkeletonAppearance(state.appearance) ? 0.0625D : 0.125D;
	}

	/**
	 * The layers are drawn in order with the same model and pose, and each later one covers the
	 * earlier: base zombie villager, biome type, profession, then level badge.
	 */
	private void renderZombieVillagerHeadModel(GibRenderState state, PoseStack poseStack, SubmitNodeCollector collector, int packedLight, float alpha) {
		setHeadOnlyVisible(zombieVillagerOverlayModel);
		renderVillagerOverlay(poseStack, collector, packedLight, alpha, ZOMBIE_VILLAGER_TEXTURE);

		// A negative type id means no villager data was stored, so only the base texture is drawn.
		if (state.villagerTypeId < 0) return;

		// The texture path is built from the registry key path of the type, and below of the
		// profession. A type keyed "plains" reads type/plains.png.
		VillagerType type = BuiltInRegistries.VILLAGER_TYPE.byId(state.villagerTypeId);
		Identifier typeTexture = Identifier.withDefaultNamespace("textures/entity/zombie_villager/type/"
				+ BuiltInRegistries.VILLAGER_TYPE.getKey(type).getPath() + ".png");
		renderVillagerOverlay(poseStack, collector, packedLight, alpha, typeTexture);

		VillagerProfession profession = BuiltInRegistries.VILLAGER_PROFESSION.byId(state.villagerProfessionId);
		// An unknown or NONE profession stops after the type layer, so no profession or level
		// badge is drawn.
		if (profession == null || profession == VillagerProfession.NONE) return;

		Identifier professionTexture = Identifier.withDefaultNamespace("textures/entity/zombie_villager/profession/"
				+ BuiltInRegistries.VILLAGER_PROFESSION.getKey(profession).getPath() + ".png");
		renderVillagerOverlay(poseStack, collector, packedLight, alpha, professionTexture);

		// Nitwits get no level badge overlay.
		if (profession == VillagerProfession.NITWIT) return;
		Identifier levelTexture = villagerLevelTexture(state.villagerLevel);
		if (levelTexture != null) {
			renderVillagerOverlay(poseStack, collector, packedLight, alpha, levelTexture);
		}
	}

	private void renderVillagerOverlay(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, float alpha, Identifier texture) {
		RenderType renderType = alpha >= 1.0F
				? RenderType.entityCutoutNoCull(texture)
				: RenderType.entityTranslucent(texture);
		collector.submitModelPart(zombieVillagerOverlayModel.root(), poseStack, renderType, packedLight, OverlayTexture.NO_OVERLAY, null, false, false, colorWithAlpha(1.0F, 1.0F, 1.0F, alpha), null, 0);
	}

	private Identifier villagerLevelTexture(int level) {
		// Out-of-range levels are clamped. For example, level 0 shows the stone badge and level 7
		// shows diamond.
		Identifier levelName = switch (Mth.clamp(level, 1, 5)) {
			case 1 -> Identifier.withDefaultNamespace("stone");
			case 2 -> Identifier.withDefaultNamespace("iron");
			case 3 -> Identifier.withDefaultNamespace("gold");
			case 4 -> Identifier.withDefaultNamespace("emerald");
			default -> Identifier.withDefaultNamespace("diamond");
		};
		return Identifier.withDefaultNamespace("textures/entity/zombie_villager/profession_level/"
				+ levelName.getPath() + ".png");
	}

	private void renderHeadItem(GibRenderState state, PoseStack poseStack, SubmitNodeCollector collector, int packedLight, float alpha) {
		if (state.limb != Limb.HEAD) return;
		ItemStack headItem = state.headItem;
		if (headItem.isEmpty()) return;

		poseStack.pushPose();
		model.translateToHead(state, poseStack);

		Equippable equippable = headItem.get(DataComponents.EQUIPPABLE);
		// Only head-slot equippables with an equipment asset are drawn as an armor helmet. Other
		// head items, such as blocks or skulls, fall through to the item model placed by
		// CustomHeadLayer.
		if (equippable != null && equippable.slot() == EquipmentSlot.HEAD && equippable.assetId().isPresent()) {
			renderArmorHelmet(headItem, equippable, poseStack, collector, packedLight, alpha);
			// The pop must happen before the early return to balance the push above.
			poseStack.popPose();
			return;
		}

		CustomHeadLayer.translateToHead(poseStack, false);
		state.headItemState.submit(poseStack, collector, packedLight, OverlayTexture.NO_OVERLAY, 0);
		poseStack.popPose();
	}

	private void renderArmItem(GibRenderState state, PoseStack poseStack, SubmitNodeCollector collector, int packedLight) {
		if (!state.limb.isArm()) return;
		// armItemState is empty for non-arm limbs or an empty hand, because extractRenderState
		// passed EMPTY in those cases.
		if (state.armItemState.isEmpty()) return;

		boolean leftHand = state.limb == Limb.LEFT_ARM;
		poseStack.pushPose();
		model.translateToArm(state, poseStack);
		// This moves the item out to the hand end of the arm, mirrored 0.1 sideways for the left
		// arm. It then tips the item forward 90 degrees and turns it 180 degrees about Z for the
		// left hand.
		poseStack.translate(leftHand ? 0.1D : -0.1D, 0.62D, 0.0D);
		poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
		poseStack.mulPose(Axis.ZP.rotationDegrees(leftHand ? 180.0F : 0.0F));
		state.armItemState.submit(poseStack, collector, packedLight, OverlayTexture.NO_OVERLAY, 0);
		poseStack.popPose();
	}

	private void renderArmorHelmet(ItemStack headItem, Equippable equippable, PoseStack poseStack, SubmitNodeCollector collector, int packedLight, float alpha) {
		// Only the head and hat parts of the armor model are drawn.
		setHeadOnlyVisible(armorModel);
		poseStack.translate(0.0F, HEAD_HELMET_Y_OFFSET, 0.0F);
		// Dyed helmets draw twice: a tinted base and an untinted "overlay" texture on top. For
		// color 0x336699 the tint is red 51/255 = 0.2, green 102/255 = 0.4 and blue 153/255 = 0.6.
		if (headItem.get(DataComponents.DYED_COLOR) != null) {
			int color = DyedItemColor.getOrDefault(headItem, 0);
			float red = (color >> 16 & 255) / 255f;
			float green = (color >> 8 & 255) / 255f;
			float blue = (color & 255) / 255f;
			renderArmorModel(headItem, equippable, poseStack, collector, packedLight, red, green, blue, alpha, null);
			renderArmorModel(headItem, equippable, poseStack, collector, packedLight, 1.0F, 1.0F, 1.0F, alpha, "overlay");
		} else {
			renderArmorModel(headItem, equippable, poseStack, collector, packedLight, 1.0F, 1.0F, 1.0F, alpha, null);
		}
	}

	private void renderArmorModel(ItemStack headItem, Equippable equippable, PoseStack poseStack, SubmitNodeCollector collector, int packedLight, float red, float green, float blue, float alpha, String type) {
		Identifier texture = equippable.assetId().get().identifier()
				.withPath(path -> "textures/entity/equipment/humanoid/" + path + (type == null ? "" : "_" + type) + ".png");
		// Helmets always use a translucent render type whatever the alpha. The enchantment glint
		// follows the stack's foil.
		collector.submitModelPart(armorModel.root(), poseStack, RenderType.entityTranslucent(texture), packedLight, OverlayTexture.NO_OVERLAY, null, false, headItem.hasFoil(), colorWithAlpha(red, green, blue, alpha), null, 0);
	}

	/**
	 * Also used on the zombie villager model, which is a HumanoidModel, before its overlays are
	 * drawn.
	 */
	private static void setHeadOnlyVisible(HumanoidModel<?> armorModel) {
		armorModel.setAllVisible(false);
		armorModel.head.visible = true;
		armorModel.hat.visible = true;
	}

	/**
	 * The result packs ARGB, one byte each. For example, white at alpha 0.5 gives a = floor(127.5)
	 * = 127, so 0x7FFFFFFF. Alpha 1 gives 0xFFFFFFFF, which is a negative int.
	 */
	private static int colorWithAlpha(float red, float green, float blue, float alpha) {
		int a = Mth.floor(alpha * 255.0F);
		int r = Mth.floor(red * 255.0F);
		int g = Mth.floor(green * 255.0F);
		int b = Mth.floor(blue * 255.0F);
		return a << 24 | r << 16 | g << 8 | b;
	}

	/**
	 * The lookup runs in order: a player with the owner UUID, then any living entity with that
	 * UUID within 16 blocks of the gib's box, then the local player, which can itself be null.
	 */
	private static LivingEntity resolveRenderEntity(GibEntity gib) {
		if (gib.ownerUuid().isPresent()) {
			LivingEntity owner = gib.level().getPlayerByUUID(gib.ownerUuid().get());
			if (owner != null) {
				return owner;
			}
			// The predicate already limits results to living entities with the owner's UUID. The
			// instanceof below only provides the cast, and the first match is returned.
			for (Entity entity : gib.level().getEntities(gib, gib.getBoundingBox().inflate(16), entityIn -> entityIn instanceof LivingEntity livingEntity && livingEntity.getUUID().equals(gib.ownerUuid().get()))) {
				if (entity instanceof LivingEntity livingEntity) {
					return livingEntity;
				}
			}
		}
		return Minecraft.getInstance().player;
	}
}
