/*
 * Tracks, on the client, which limbs each entity has lost, as a bit mask per entity id, and bends
 * rendering to match. Detach packets set mask bits and spray blood. The pre-render hook hides
 * model parts, takes worn and held items off detached limbs, and lowers the pose once both legs
 * are gone, saving what it changed so the post-render hook can put it back. A setup-anim hook
 * hides the parts again after the model has posed itself. Each client tick advances the collapse
 * fall, spawns drag and blood particles, and drops entities that have left the level; disconnect
 * or a missing level clears all state.
 */
package com.sybeza.mobamputation.client.core;

import com.sybeza.mobamputation.common.Limb;
import com.sybeza.mobamputation.common.core.Config;
import com.sybeza.mobamputation.common.entity.GibEntity;
import com.sybeza.mobamputation.common.init.ModParticles;
import com.sybeza.mobamputation.common.util.GibHelper;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.QuadrupedModel;
import net.minecraft.client.model.animal.chicken.ChickenModel;
import net.minecraft.client.model.animal.sheep.SheepFurModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.SheepWoolLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side event handler for gib model manipulation and state management. Handles rendering effects, blood particles,
 * and collapse animations.
 */
public final class EventHandlerClient {
	/**
	 * Full downward shift, in model units, applied when both legs are gone; the collapse animation
	 * eases collapseDrop up to this value.
	 */
	private static final float DOUBLE_LEG_AMPUTATION_BODY_DROP = 0.84375f;
	/**
	 * Added to the fall speed on each tick. From rest the drop runs 0.04, 0.12, 0.24, 0.40, 0.60,
	 * about 0.84, and is capped at the full drop on the seventh tick.
	 */
	private static final float DOUBLE_LEG_AMPUTATION_DROP_GRAVITY = 0.04f;

	/**
	 * Keyed by entity id. An entry lives until its entity is no longer found in the level, until
	 * the level is null, or until logout.
	 */
	private static final Map<Integer, DetachedState> DETACHED_STATES = new HashMap<>();
	/**
	 * Humanoid-only undo data. It is written in onRenderLivingPre and removed in
	 * onRenderLivingPost for the same entity id, so an entry exists only between those two calls.
	 */
	private static final Map<Integer, VisibilitySnapshot> VISIBILITY_SNAPSHOTS = new HashMap<>();
	/**
	 * Part visibilities changed for quadruped and chicken models during one render. They are put
	 * back and removed in onRenderLivingPost.
	 */
	private static final Map<Integer, List<PartVisibility>> ANIMAL_PART_SNAPSHOTS = new HashMap<>();
	/**
	 * Identity-keyed because the lookup must match the exact render-state instance, not an equal
	 * one. It is emptied at the start of every client tick.
	 */
	private static final IdentityHashMap<LivingEntityRenderState, Integer> RENDER_STATE_ENTITY_IDS =
			new IdentityHashMap<>();

	/**
	 * Declared ModelPart fields of the model class, in the order getDeclaredFields returns them.
	 * The index constants below are positions in this array. Null when the class declares none.
	 */
	private static final Field[] QUADRUPED_PART_FIELDS =
			resolveOrderedModelPartFields(QuadrupedModel.class);
	private static final Field[] CHICKEN_PART_FIELDS =
			resolveOrderedModelPartFields(ChickenModel.class);
	/**
	 * Null when SheepWoolLayer declares no field assignable to SheepFurModel; sheepFurModel then
	 * falls back to name and type scanning.
	 */
	private static final Field SHEEP_FUR_LAYER_MODEL_FIELD =
			resolveFirstFieldOfType(SheepWoolLayer.class, SheepFurModel.class);
	/**
	 * Resolved by name, falling back to the first List-typed field. Null disables sheep fur
	 * handling.
	 */
	private static final Field RENDERER_LAYERS_FIELD = resolveField(LivingEntityRenderer.class, "layers");
	/**
	 * Positions in QUADRUPED_PART_FIELDS, so they hold only while the declared fields keep this
	 * order. Index 1 is never used here.
	 */
	private static final int QUADRUPED_HEAD = 0;
	private static final int QUADRUPED_RIGHT_HIND_LEG = 2;
	private static final int QUADRUPED_LEFT_HIND_LEG = 3;
	private static final int QUADRUPED_RIGHT_FRONT_LEG = 4;
	private static final int QUADRUPED_LEFT_FRONT_LEG = 5;
	/**
	 * Keys for chickenPart, which first looks up named children of the model root. Only when that
	 * fails are they used as positions in CHICKEN_PART_FIELDS.
	 */
	private static final int CHICKEN_HEAD = 0;
	private static final int CHICKEN_RIGHT_LEG = 2;
	private static final int CHICKEN_LEFT_LEG = 3;
	private static final int CHICKEN_RIGHT_WING = 4;
	private static final int CHICKEN_LEFT_WING = 5;
	private static final int CHICKEN_BEAK = 6;
	private static final int CHICKEN_RED_THING = 7;

	/**
	 * Id of the entity between onRenderLivingPre and onRenderLivingPost. Integer.MIN_VALUE means
	 * no entity is being rendered.
	 */
	private static int currentRenderEntityId = Integer.MIN_VALUE;


	private EventHandlerClient() {
	}

	/**
	 * Registers client event handlers for tick processing and connection management.
	 */
	public static void register() {
		// Emptying the map once per tick keeps it from holding render-state instances
		// indefinitely. A state not re-registered since the tick began is ignored by the setup
		// hook.
		ClientTickEvents.START_CLIENT_TICK.register(c -> RENDER_STATE_ENTITY_IDS.clear());
		ClientTickEvents.END_CLIENT_TICK.register(c -> onClientTick());
		ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> onLogout());
	}

	/**
	 * Records the visible entity id for a render-state instance.
	 * <p>
	 * This lets the setup hook reapply detached parts after the model has posed itself.
	 */
	public static void rememberRenderStateEntity(LivingEntityRenderState state, int entityId) {
		// A later call for the same instance replaces the id recorded earlier.
		RENDER_STATE_ENTITY_IDS.put(state, entityId);
	}

	/**
	 * Reapplies detached-part visibility after a living model has finished its own setup pass.
	 * <p>
	 * Part visibility is reset to visible first, then the detached parts are hidden again.
	 */
	public static void applyDetachedVisibilityAfterSetupAnim(EntityModel<?> model,
															 LivingEntityRenderState renderState) {
		// With no id recorded for this instance the model is left exactly as posed, not even
		// reset.
		Integer entityId = RENDER_STATE_ENTITY_IDS.get(renderState);
		if (entityId == null) {
			return;
		}

		DetachedState state = DETACHED_STATES.get(entityId);
		// The visibility is reset for every entity, not just detached ones. A model instance is
		// shared by all entities its renderer draws, so parts hidden for one entity would
		// otherwise stay hidden for the next.
		if (model instanceof HumanoidModel<?> humanoid) {
			resetHumanoidVisibility(humanoid);
			if (state == null || state.mask == 0) {
				return;
			}
			hideHumanoidDetachedParts(humanoid, state);
			return;
		}

		if (model instanceof QuadrupedModel<?> quadruped) {
			resetQuadrupedVisibility(quadruped);
			LivingEntity living = livingFromId(entityId);
			// Sheep wool is drawn by a separate fur model with the same part layout, so it needs
			// the same reset and hiding.
			if (living instanceof Sheep) {
				QuadrupedModel<?> furModel = sheepFurModel(living);
				if (furModel != null) {
					resetQuadrupedVisibility(furModel);
				}
			}
			if (state == null || state.mask == 0) {
				return;
			}
			hideQuadrupedDetachedParts(quadruped, state, living);
			return;
		}

		if (model instanceof ChickenModel chicken) {
			resetChickenVisibility(chicken);
			if (state == null || state.mask == 0) {
				return;
			}
			hideChickenDetachedParts(chicken, state);
		}
	}

	/**
	 * Resolves an id through the current client level. Returns null when there is no level or the
	 * entity is missing or not living.
	 */
	private static LivingEntity livingFromId(int entityId) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return null;
		}
		Entity entity = minecraft.level.getEntity(entityId);
		return entity instanceof LivingEntity living ? living : null;
	}

	/**
	 * Maps each mask bit to humanoid parts; a lost head also hides the hat overlay.
	 */
	private static void hideHumanoidDetachedParts(HumanoidModel<?> humanoid, DetachedState state) {
		if ((state.mask & Limb.HEAD.bit()) != 0) {
			humanoid.head.visible = false;
			humanoid.hat.visible = false;
		}
		if ((state.mask & Limb.LEFT_ARM.bit()) != 0) {
			humanoid.leftArm.visible = false;
		}
		if ((state.mask & Limb.RIGHT_ARM.bit()) != 0) {
			humanoid.rightArm.visible = false;
		}
		if ((state.mask & Limb.LEFT_LEG.bit()) != 0) {
			humanoid.leftLeg.visible = false;
		}
		if ((state.mask & Limb.RIGHT_LEG.bit()) != 0) {
			humanoid.rightLeg.visible = false;
		}
	}

	/**
	 * Arm bits map to the front legs and leg bits to the hind legs. For a sheep, the matching fur
	 * parts are hidden too, through setQuadrupedPartVisible.
	 */
	private static void hideQuadrupedDetachedParts(QuadrupedModel<?> quadruped, DetachedState state,
												   LivingEntity living) {
		if ((state.mask & Limb.HEAD.bit()) != 0) {
			setQuadrupedPartVisible(quadruped, living, QUADRUPED_HEAD, false);
		}
		if ((state.mask & Limb.LEFT_ARM.bit()) != 0) {
			setQuadrupedPartVisible(quadruped, living, QUADRUPED_LEFT_FRONT_LEG, false);
		}
		if ((state.mask & Limb.RIGHT_ARM.bit()) != 0) {
			setQuadrupedPartVisible(quadruped, living, QUADRUPED_RIGHT_FRONT_LEG, false);
		}
		if ((state.mask & Limb.LEFT_LEG.bit()) != 0) {
			setQuadrupedPartVisible(quadruped, living, QUADRUPED_LEFT_HIND_LEG, false);
		}
		if ((state.mask & Limb.RIGHT_LEG.bit()) != 0) {
			setQuadrupedPartVisible(quadruped, living, QUADRUPED_RIGHT_HIND_LEG, false);
		}
	}

	/**
	 * Arm bits map to the wings. A lost head also hides the beak and the red_thing part, which
	 * chickenPart looks up under the head.
	 */
	private static void hideChickenDetachedParts(ChickenModel chicken, DetachedState state) {
		if ((state.mask & Limb.HEAD.bit()) != 0) {
			setChickenPartVisible(chicken, CHICKEN_HEAD, false);
			setChickenPartVisible(chicken, CHICKEN_BEAK, false);
			setChickenPartVisible(chicken, CHICKEN_RED_THING, false);
		}
		if ((state.mask & Limb.LEFT_ARM.bit()) != 0) {
			setChickenPartVisible(chicken, CHICKEN_LEFT_WING, false);
		}
		if ((state.mask & Limb.RIGHT_ARM.bit()) != 0) {
			setChickenPartVisible(chicken, CHICKEN_RIGHT_WING, false);
		}
		if ((state.mask & Limb.LEFT_LEG.bit()) != 0) {
			setChickenPartVisible(chicken, CHICKEN_LEFT_LEG, false);
		}
		if ((state.mask & Limb.RIGHT_LEG.bit()) != 0) {
			setChickenPartVisible(chicken, CHICKEN_RIGHT_LEG, false);
		}
	}

	/**
	 * Passes a null entity, so sheep fur parts are not touched here; the caller resets the fur
	 * model separately.
	 */
	private static void resetQuadrupedVisibility(QuadrupedModel<?> quadruped) {
		setQuadrupedPartVisible(quadruped, null, QUADRUPED_HEAD, true);
		setQuadrupedPartVisible(quadruped, null, QUADRUPED_RIGHT_HIND_LEG, true);
		setQuadrupedPartVisible(quadruped, null, QUADRUPED_LEFT_HIND_LEG, true);
		setQuadrupedPartVisible(quadruped, null, QUADRUPED_RIGHT_FRONT_LEG, true);
		setQuadrupedPartVisible(quadruped, null, QUADRUPED_LEFT_FRONT_LEG, true);
	}

	private static void resetChickenVisibility(ChickenModel chicken) {
		setChickenPartVisible(chicken, CHICKEN_HEAD, true);
		setChickenPartVisible(chicken, CHICKEN_RIGHT_LEG, true);
		setChickenPartVisible(chicken, CHICKEN_LEFT_LEG, true);
		setChickenPartVisible(chicken, CHICKEN_RIGHT_WING, true);
		setChickenPartVisible(chicken, CHICKEN_LEFT_WING, true);
		setChickenPartVisible(chicken, CHICKEN_BEAK, true);
		setChickenPartVisible(chicken, CHICKEN_RED_THING, true);
	}

	/**
	 * Missing parts are skipped without error. When the entity is a sheep, the same index in its
	 * fur model gets the same visibility, so wool never floats over a hidden limb.
	 */
	private static void setQuadrupedPartVisible(QuadrupedModel<?> quadruped, LivingEntity living,
												int partIndex, boolean visible) {
		ModelPart part = quadrupedPart(quadruped, partIndex);
		if (part != null) {
			part.visible = visible;
		}
		if (living instanceof Sheep) {
			QuadrupedModel<?> furModel = sheepFurModel(living);
			if (furModel != null) {
				ModelPart furPart = quadrupedPart(furModel, partIndex);
				if (furPart != null) {
					furPart.visible = visible;
				}
			}
		}
	}

	private static void setChickenPartVisible(ChickenModel chicken, int partIndex, boolean visible) {
		ModelPart part = chickenPart(chicken, partIndex);
		if (part != null) {
			part.visible = visible;
		}
	}

	/**
	 * True only when a state exists and its head bit is set; unknown ids give false.
	 */
	public static boolean isHeadDetached(int entityId) {
		DetachedState state = DETACHED_STATES.get(entityId);
		return state != null && (state.mask & Limb.HEAD.bit()) != 0;
	}

	public static int currentRenderEntityId() {
		return currentRenderEntityId;
	}

	/**
	 * Only hides parts of the given model for detached limbs. It never makes anything visible, so
	 * visibility the caller set before stays as it was for limbs still attached.
	 */
	public static void applyDetachedArmorVisibility(HumanoidModel<?> model, int entityId) {
		DetachedState state = DETACHED_STATES.get(entityId);
		if (state == null || state.mask == 0) {
			return;
		}

		if ((state.mask & Limb.HEAD.bit()) != 0) {
			model.head.visible = false;
			model.hat.visible = false;
		}
		if ((state.mask & Limb.LEFT_ARM.bit()) != 0) {
			model.leftArm.visible = false;
		}
		if ((state.mask & Limb.RIGHT_ARM.bit()) != 0) {
			model.rightArm.visible = false;
		}
		if ((state.mask & Limb.LEFT_LEG.bit()) != 0) {
			model.leftLeg.visible = false;
		}
		if ((state.mask & Limb.RIGHT_LEG.bit()) != 0) {
			model.rightLeg.visible = false;
		}
	}

	/**
	 * Used after rendering to tell a humanoid with nothing detached from one that is detached but
	 * left no snapshot.
	 */
	private static boolean isEntityDetached(int entityId) {
		DetachedState state = DETACHED_STATES.get(entityId);
		return state != null && state.mask != 0;
	}

	/**
	 * Ignores unknown limb indices, non-living or unknown entities, the local player, and other
	 * players unless showPlayerGibs is on. A limb already in the mask returns early, so blood is
	 * spawned once per limb even if the packet repeats.
	 */
	public static void handleDetachPacket(int entityId, int limbId) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return;
		}

		Limb limb = Limb.fromIndex(limbId);
		Entity entity = minecraft.level.getEntity(entityId);
		if (limb == null || !(entity instanceof LivingEntity living)) {
			return;
		}
		if (entity instanceof LocalPlayer) {
			return;
		}

		if (living instanceof Player) {
			if (!Config.CLIENT.showPlayerGibs.get()) {
				return;
			}
		}

		// A state is created only after all the filters above pass, so ignored entities never get
		// an entry.
		DetachedState state = DETACHED_STATES.computeIfAbsent(entityId, id -> new DetachedState());
		if ((state.mask & limb.bit()) != 0) {
			return;
		}

		state.mask |= limb.bit();
		// The collapse starts on whichever leg is lost second. The collapseStarted guard stops it
		// from restarting from zero.
		if (state.hasBothLegsDetached() && !state.collapseStarted) {
			state.startCollapse();
		}

		spawnBlood(living, GibHelper.woundOrigin(living, limb), Config.CLIENT.bloodCount.get());
	}

	/**
	 * Prepares one render of a living entity whose state has limbs detached. Quadrupeds and
	 * chickens go to their own helpers. Humanoids have parts hidden, equipment on detached limbs
	 * taken off the entity, and the pose lowered. Every change is saved so onRenderLivingPost can
	 * undo it.
	 */
	public static void onRenderLivingPre(LivingEntityRenderer<?, ?, ?> renderer,
										 LivingEntity living, PoseStack poseStack,
										 float partialTick, LivingEntityRenderState renderState) {
		// Set before the early return, so currentRenderEntityId is valid for every entity,
		// detached or not.
		currentRenderEntityId = living.getId();
		DetachedState state = DETACHED_STATES.get(living.getId());
		if (state == null || state.mask == 0) {
			return;
		}

		EntityModel<?> model = renderer.getModel();
		if (model instanceof QuadrupedModel<?> quadruped) {
			applyQuadrupedDetachedParts(poseStack, partialTick, state, living, quadruped);
			return;
		}

		if (model instanceof ChickenModel chicken) {
			applyChickenDetachedParts(poseStack, partialTick, state, living, chicken);
			return;
		}

		if (!(model instanceof HumanoidModel<?> humanoid)) {
			return;
		}

		// These visibilities and part transforms are captured before any change, so the post hook
		// can restore the model to how it was handed in.
		boolean headVisible = humanoid.head.visible;
		boolean hatVisible = humanoid.hat.visible;
		boolean leftArmVisible = humanoid.leftArm.visible;
		boolean rightArmVisible = humanoid.rightArm.visible;
		boolean leftLegVisible = humanoid.leftLeg.visible;
		boolean rightLegVisible = humanoid.rightLeg.visible;
		ItemStack headItem = ItemStack.EMPTY;
		ItemStack mainHandItem = ItemStack.EMPTY;
		ItemStack offhandItem = ItemStack.EMPTY;
		boolean headItemHidden = false;
		boolean mainHandItemHidden = false;
		boolean offhandItemHidden = false;
		float bodyXRot = humanoid.body.xRot;
		float leftArmXRot = humanoid.leftArm.xRot;
		float rightArmXRot = humanoid.rightArm.xRot;
		float headY = humanoid.head.y;
		float bodyY = humanoid.body.y;
		float leftArmY = humanoid.leftArm.y;
		float rightArmY = humanoid.rightArm.y;
		float headXRot = humanoid.head.xRot;
		float headZ = humanoid.head.z;
		float bodyZ = humanoid.body.z;
		float leftArmZ = humanoid.leftArm.z;
		float rightArmZ = humanoid.rightArm.z;

		if ((state.mask & Limb.HEAD.bit()) != 0) {
			humanoid.head.visible = false;
			humanoid.hat.visible = false;
			// The stack is taken off the entity for the duration of the render, and a copy is kept
			// in the snapshot to put back afterwards.
			ItemStack headStack = living.getItemBySlot(EquipmentSlot.HEAD);
			if (!headStack.isEmpty()) {
				headItem = headStack.copy();
				living.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
				headItemHidden = true;
			}
		}
		if ((state.mask & Limb.LEFT_ARM.bit()) != 0) {
			humanoid.leftArm.visible = false;
			// Which hand slot belongs to this arm depends on the entity's main arm; see
			// armEquipmentSlot.
			EquipmentSlot slot = armEquipmentSlot(living, Limb.LEFT_ARM);
			if (slot == EquipmentSlot.MAINHAND) {
				ItemStack handStack = living.getItemBySlot(EquipmentSlot.MAINHAND);
				if (!handStack.isEmpty()) {
					mainHandItem = handStack.copy();
					living.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
					mainHandItemHidden = true;
				}
			} else {
				ItemStack offhandStack = living.getItemBySlot(EquipmentSlot.OFFHAND);
				if (!offhandStack.isEmpty()) {
					offhandItem = offhandStack.copy();
					living.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
					offhandItemHidden = true;
				}
			}
		}
		if ((state.mask & Limb.RIGHT_ARM.bit()) != 0) {
			humanoid.rightArm.visible = false;
			EquipmentSlot slot = armEquipmentSlot(living, Limb.RIGHT_ARM);
			if (slot == EquipmentSlot.MAINHAND) {
				ItemStack handStack = living.getItemBySlot(EquipmentSlot.MAINHAND);
				if (!handStack.isEmpty()) {
					mainHandItem = handStack.copy();
					living.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
					mainHandItemHidden = true;
				}
			} else {
				ItemStack offhandStack = living.getItemBySlot(EquipmentSlot.OFFHAND);
				if (!offhandStack.isEmpty()) {
					offhandItem = offhandStack.copy();
					living.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
					offhandItemHidden = true;
				}
			}
		}
		if ((state.mask & Limb.LEFT_LEG.bit()) != 0) {
			humanoid.leftLeg.visible = false;
		}
		if ((state.mask & Limb.RIGHT_LEG.bit()) != 0) {
			humanoid.rightLeg.visible = false;
		}

		// Shifts the whole model down by the collapse drop, interpolated between ticks with
		// partialTick so the fall looks smooth between ticks.
		if ((state.mask & Limb.LEFT_LEG.bit()) != 0 && (state.mask & Limb.RIGHT_LEG.bit()) != 0) {
			poseStack.translate(0.0, -state.collapseDrop(partialTick), 0.0);
		}

		// Stored even when no item was removed, because the post hook always restores the saved
		// visibility and transforms from it.
		VISIBILITY_SNAPSHOTS.put(
				living.getId(),
				new VisibilitySnapshot(
						headVisible,
						hatVisible,
						leftArmVisible,
						rightArmVisible,
						leftLegVisible,
						rightLegVisible,
						headItem,
						headItemHidden,
						mainHandItem,
						mainHandItemHidden,
						offhandItem,
						offhandItemHidden,
						bodyXRot,
						leftArmXRot,
						rightArmXRot,
						headY,
						bodyY,
						leftArmY,
						rightArmY,
						headXRot,
						headZ,
						bodyZ,
						leftArmZ,
						rightArmZ));

		// Clear head and held items of detached limbs from the render state so layers skip them.
		applyDetachedRenderStateItems(renderState, state, living);
	}

	/**
	 * Clears the current render id, undoes any animal part changes, then for humanoids restores
	 * the snapshot from the pre hook, including items taken off the entity.
	 */
	public static void onRenderLivingPost(LivingEntityRenderer<?, ?, ?> renderer, LivingEntity living) {
		currentRenderEntityId = Integer.MIN_VALUE;
		List<PartVisibility> animalSnapshot = ANIMAL_PART_SNAPSHOTS.remove(living.getId());
		if (animalSnapshot != null) {
			restorePartVisibility(animalSnapshot);
		}

		EntityModel<?> model = renderer.getModel();
		if (!(model instanceof HumanoidModel<?> humanoid)) {
			return;
		}

		VisibilitySnapshot baseline = VISIBILITY_SNAPSHOTS.remove(living.getId());
		// No snapshot means the pre hook made no humanoid changes. A humanoid with nothing
		// detached is then forced fully visible, while a detached one keeps what the setup hook
		// set.
		if (baseline == null) {
			if (!isEntityDetached(living.getId())) {
				resetHumanoidVisibility(humanoid);
			}
			return;
		}

		humanoid.head.visible = baseline.headVisible();
		humanoid.hat.visible = baseline.hatVisible();
		humanoid.leftArm.visible = baseline.leftArmVisible();
		humanoid.rightArm.visible = baseline.rightArmVisible();
		humanoid.leftLeg.visible = baseline.leftLegVisible();
		humanoid.rightLeg.visible = baseline.rightLegVisible();
		humanoid.body.xRot = baseline.bodyXRot();
		humanoid.leftArm.xRot = baseline.leftArmXRot();
		humanoid.rightArm.xRot = baseline.rightArmXRot();
		humanoid.head.xRot = baseline.headXRot();
		humanoid.head.y = baseline.headY();
		humanoid.body.y = baseline.bodyY();
		humanoid.leftArm.y = baseline.leftArmY();
		humanoid.rightArm.y = baseline.rightArmY();
		humanoid.head.z = baseline.headZ();
		humanoid.body.z = baseline.bodyZ();
		humanoid.leftArm.z = baseline.leftArmZ();
		humanoid.rightArm.z = baseline.rightArmZ();
		if (baseline.headItemHidden()) {
			living.setItemSlot(EquipmentSlot.HEAD, baseline.headItem());
		}
		if (baseline.mainHandItemHidden()) {
			living.setItemSlot(EquipmentSlot.MAINHAND, baseline.mainHandItem());
		}
		if (baseline.offhandItemHidden()) {
			living.setItemSlot(EquipmentSlot.OFFHAND, baseline.offhandItem());
		}
	}

	/**
	 * Runs at the end of each client tick. Collapse and drag particles are handled for legless
	 * entities and blood splurts for living bleeders, then states whose entity is gone are
	 * removed.
	 */
	public static void onClientTick() {
		Minecraft minecraft = Minecraft.getInstance();
		// Without a level, every per-entity map is emptied, because ids from a previous level
		// would be meaningless.
		if (minecraft.level == null) {
			DETACHED_STATES.clear();
			VISIBILITY_SNAPSHOTS.clear();
			ANIMAL_PART_SNAPSHOTS.clear();
			RENDER_STATE_ENTITY_IDS.clear();
			return;
		}

		// While paused nothing advances, so the collapse fall and particles freeze.
		if (minecraft.isPaused()) {
			return;
		}

		Iterator<Map.Entry<Integer, DetachedState>> iterator = DETACHED_STATES.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, DetachedState> entry = iterator.next();
			Entity entity = minecraft.level.getEntity(entry.getKey());
			LivingEntity living = entity instanceof LivingEntity livingEntity ? livingEntity : null;
			DetachedState state = entry.getValue();

			// The collapse advances even when the entity can no longer be found;
			// spawnDraggingParticles handles the null entity.
			if (state.hasBothLegsDetached()) {
				state.tickCollapse();
				spawnDraggingParticles(living, state);
			}

			if (living != null
					&& Config.CLIENT.blood.get()
					&& Config.CLIENT.bloodSplurt.get()
					&& canBleed(living)
					&& living.isAlive()) {
				spawnBloodSplurts(living, state);
			}

			// Removed only after processing, through the iterator, so the entry is dropped without
			// a ConcurrentModificationException.
			if (living == null) {
				iterator.remove();
			}
		}
	}

	public static void onLogout() {
		DETACHED_STATES.clear();
		VISIBILITY_SNAPSHOTS.clear();
		ANIMAL_PART_SNAPSHOTS.clear();
		RENDER_STATE_ENTITY_IDS.clear();
		currentRenderEntityId = Integer.MIN_VALUE;
	}

	/**
	 * Empties the item render data for detached limbs, so item layers drawing from the render
	 * state find nothing to draw. Non-humanoid states only lose the head item.
	 */
	private static void applyDetachedRenderStateItems(LivingEntityRenderState renderState,
													  DetachedState state, LivingEntity living) {
		if (renderState instanceof HumanoidRenderState humanoidState) {
			if ((state.mask & Limb.HEAD.bit()) != 0) {
				renderState.headItem.clear();
				humanoidState.headEquipment = ItemStack.EMPTY;
			}
			if ((state.mask & Limb.LEFT_ARM.bit()) != 0) {
				humanoidState.leftHandItemState.clear();
				humanoidState.leftHandItemStack = ItemStack.EMPTY;
			}
			if ((state.mask & Limb.RIGHT_ARM.bit()) != 0) {
				humanoidState.rightHandItemState.clear();
				humanoidState.rightHandItemStack = ItemStack.EMPTY;
			}
			return;
		}

		if ((state.mask & Limb.HEAD.bit()) != 0) {
			renderState.headItem.clear();
		}
	}

	/**
	 * An arm uses the main hand when its side matches the main arm. Example: for a right-handed
	 * entity, LEFT_ARM gives isLeftArm true and mainArmIsLeft false, so the result is OFFHAND.
	 */
	private static EquipmentSlot armEquipmentSlot(LivingEntity living, Limb limb) {
		boolean mainArmIsLeft = living.getMainArm() == HumanoidArm.LEFT;
		boolean isLeftArm = limb == Limb.LEFT_ARM;
		return isLeftArm == mainArmIsLeft ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
	}

	private static boolean canBleed(LivingEntity living) {
		return GibHelper.canBleed(living);
	}

	/**
	 * Spawns amount particles at origin, each starting up to 0.2 higher. Nothing spawns when blood
	 * is disabled or the entity cannot bleed. Green blood applies only to non-players when
	 * greenBlood is on.
	 */
	private static void spawnBlood(LivingEntity living, Vec3 origin, int amount) {
		if (!Config.CLIENT.blood.get() || !canBleed(living)) {
			return;
		}

		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return;
		}

		SimpleParticleType bloodType =
				Config.CLIENT.greenBlood.get() && !(living instanceof Player) ?
						ModParticles.GREEN_BLOOD : ModParticles.RED_BLOOD;
		for (int i = 0; i < amount; i++) {
			// Launch blood particles to 'spurt' out of the wound along the entity's facing
			Vec3 bloodDeltaMovement = createBloodMotion(living);
			double spawnY = origin.y + (living.getRandom().nextDouble() * 0.2d);
			minecraft.level.addParticle(
					bloodType,
					origin.x, spawnY, origin.z,
					bloodDeltaMovement.x, bloodDeltaMovement.y, bloodDeltaMovement.z);
		}
	}

	/**
	 * Builds a forward spurt from the entity's yaw and pitch, converted from degrees to radians.
	 * The vector is scaled by 0.3 and given 0.1 of lift. A small horizontal jitter of up to 0.02
	 * in a random direction and a vertical jitter within ±0.1 are added, then the entity's own
	 * motion. Example: yaw 0 and pitch 0 give (0, 0.1, 0.3) before jitter.
	 */
	private static Vec3 createBloodMotion(LivingEntity living) {
		final float forwardBias = 0.3f;
		float yawRad = living.getYRot() * ((float) Math.PI / 180f);
		float pitchRad = living.getXRot() * ((float) Math.PI / 180f);
		double fx = -Mth.sin(yawRad) * Mth.cos(pitchRad) * forwardBias;
		double fz = Mth.cos(yawRad) * Mth.cos(pitchRad) * forwardBias;
		double fy = -Mth.sin(pitchRad) * forwardBias + 0.1f;

		float rand = 0.02f * living.getRandom().nextFloat();
		float angle = living.getRandom().nextFloat() * ((float) Math.PI * 2f);
		fx += Math.cos(angle) * rand;
		fy += ((living.getRandom().nextFloat() - living.getRandom().nextFloat()) * 0.1f);
		fz += Math.sin(angle) * rand;
		return living.getDeltaMovement().add(fx, fy, fz);
	}

	/**
	 * Each tick, a head wound spurts with chance 0.2 and any other wound with chance 0.1, each
	 * time with half the configured count but at least one (bloodCount 5 gives 2, bloodCount 1
	 * gives 1). In infinite mode every detached limb qualifies. Otherwise only bleeding gib
	 * entities owned by this entity within 6 blocks count.
	 */
	private static void spawnBloodSplurts(LivingEntity living, DetachedState state) {
		if (Config.CLIENT.infiniteBloodParticles.get()) {
			for (Limb limb : Limb.values()) {
				float chance = limb == Limb.HEAD ? 0.2f : 0.1f;
				if ((state.mask & limb.bit()) != 0 && living.getRandom().nextFloat() < chance) {
					Vec3 origin = GibHelper.woundOrigin(living, limb);
					spawnBlood(living, origin, Math.max(1, Config.CLIENT.bloodCount.get() / 2));
				}
			}
			return;
		}

		for (GibEntity gib :
				living.level().getEntitiesOfClass(
						GibEntity.class,
						living.getBoundingBox().inflate(6.0d),
						g -> g.ownerUuid().filter(living.getUUID()::equals).isPresent())) {
			float chance = gib.limb() == Limb.HEAD ? 0.2f : 0.1f;
			if (gib.bleeds() && living.getRandom().nextFloat() < chance) {
				Vec3 origin = GibHelper.woundOrigin(living, gib.limb());
				spawnBlood(living, origin, Math.max(1, Config.CLIENT.bloodCount.get() / 2));
			}
		}
	}

	/**
	 * Kicks up dust from the ground block while a legless entity is dragged along. Particles start
	 * once the collapse is at least 65% done (drop about 0.548) and the entity is moving. The
	 * budget resets to zero whenever the entity is gone, dead, stationary or over air.
	 */
	private static void spawnDraggingParticles(LivingEntity living, DetachedState state) {
		if (living == null || !living.isAlive()) {
			if (state != null) {
				state.dragParticleBudget = 0.0f;
			}
			return;
		}

		float collapseStage = state.collapseDrop(1.0f) / DOUBLE_LEG_AMPUTATION_BODY_DROP;
		if (collapseStage < 0.65f) {
			return;
		}

		Vec3 motion = living.getDeltaMovement();
		double dx = living.getX() - living.xo;
		double dz = living.getZ() - living.zo;
		// Takes the larger of the velocity and the actual position change since the last tick, so
		// movement shows up even when one of them reads near zero.
		double horizontalSpeed = Math.max(
				Math.sqrt((motion.x * motion.x) + (motion.z * motion.z)),
				Math.sqrt((dx * dx) + (dz * dz)));
		if (horizontalSpeed < 0.005d) {
			state.dragParticleBudget = 0.0f;
			return;
		}

		// Samples just under the feet; if that block is air or not rendered, one block lower is
		// tried before giving up.
		double groundSampleY = living.getBoundingBox().minY - 0.02d;
		BlockPos groundPos = BlockPos.containing(living.getX(), groundSampleY, living.getZ());
		BlockState groundState = living.level().getBlockState(groundPos);
		if (groundState.isAir() || groundState.getRenderShape() == RenderShape.INVISIBLE) {
			groundPos = groundPos.below();
			groundState = living.level().getBlockState(groundPos);
		}
		if (groundState.isAir() || groundState.getRenderShape() == RenderShape.INVISIBLE) {
			state.dragParticleBudget = 0.0f;
			return;
		}

		// The budget grows by speed × 28 and is capped at 6. Its whole part is spawned and the
		// fraction carries over. Example: speed 0.1 adds 2.8, so 2 particles spawn and 0.8
		// remains; the next tick reaches 3.6, spawning 3 and keeping 0.6.
		state.dragParticleBudget = Math.min(6.0f, state.dragParticleBudget + (float) (horizontalSpeed * 28.0d));
		int spawnCount = Mth.floor(state.dragParticleBudget);
		if (spawnCount <= 0) {
			return;
		}

		state.dragParticleBudget -= spawnCount;

		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return;
		}

		BlockParticleOption particle = new BlockParticleOption(ParticleTypes.BLOCK, groundState);
		// One block above the ground block's base puts the particles on its top face, raised by
		// 0.08.
		double particleY = groundPos.getY() + 1.0d + 0.08d;
		for (int i = 0; i < spawnCount; i++) {
			// Particles start about 0.22 to either side of the body and drift opposite to the
			// movement, at 0.8 times the last tick's displacement, with a small upward kick.
			double side = living.getRandom().nextBoolean() ? 0.22d : -0.22d;
			double spawnX = living.getX() + side + ((living.getRandom().nextDouble() - 0.5d) * 0.12d);
			double spawnY = particleY + (living.getRandom().nextDouble() * 0.04d);
			double spawnZ = living.getZ() + ((living.getRandom().nextDouble() - 0.5d) * 0.35d);
			double velX = (-dx * 0.8d) + ((living.getRandom().nextDouble() - 0.5d) * 0.03d);
			double velY = 0.03d + (living.getRandom().nextDouble() * 0.03d);
			double velZ = (-dz * 0.8d) + ((living.getRandom().nextDouble() - 0.5d) * 0.03d);
			minecraft.level.addParticle(particle, spawnX, spawnY, spawnZ, velX, velY, velZ);
		}
	}

	/**
	 * Hides parts for the detached limbs, recording each part's prior visibility, and lowers the
	 * pose when both hind legs are gone. The record is stored only when it is non-empty, so the
	 * post hook finds nothing to undo when no part could be resolved.
	 */
	private static void applyQuadrupedDetachedParts(PoseStack poseStack, float partialTick,
													DetachedState state, LivingEntity living,
													QuadrupedModel<?> quadruped) {
		List<PartVisibility> snapshot = new ArrayList<>();
		if ((state.mask & Limb.HEAD.bit()) != 0) {
			hideQuadrupedPart(snapshot, quadruped, living, QUADRUPED_HEAD);
		}
		if ((state.mask & Limb.LEFT_ARM.bit()) != 0) {
			hideQuadrupedPart(snapshot, quadruped, living, QUADRUPED_LEFT_FRONT_LEG);
		}
		if ((state.mask & Limb.RIGHT_ARM.bit()) != 0) {
			hideQuadrupedPart(snapshot, quadruped, living, QUADRUPED_RIGHT_FRONT_LEG);
		}
		if ((state.mask & Limb.LEFT_LEG.bit()) != 0) {
			hideQuadrupedPart(snapshot, quadruped, living, QUADRUPED_LEFT_HIND_LEG);
		}
		if ((state.mask & Limb.RIGHT_LEG.bit()) != 0) {
			hideQuadrupedPart(snapshot, quadruped, living, QUADRUPED_RIGHT_HIND_LEG);
		}

		if ((state.mask & Limb.LEFT_LEG.bit()) != 0 && (state.mask & Limb.RIGHT_LEG.bit()) != 0) {
			poseStack.translate(0.0, -state.collapseDrop(partialTick), 0.0);
		}

		if (!snapshot.isEmpty()) {
			ANIMAL_PART_SNAPSHOTS.put(living.getId(), snapshot);
		}
	}

	/**
	 * Like the quadruped variant, but a lost head also takes the beak and red_thing parts, and
	 * there is no fur model.
	 */
	private static void applyChickenDetachedParts(PoseStack poseStack, float partialTick,
												  DetachedState state, LivingEntity living,
												  ChickenModel chicken) {
		List<PartVisibility> snapshot = new ArrayList<>();
		if ((state.mask & Limb.HEAD.bit()) != 0) {
			hideChickenPart(snapshot, chicken, CHICKEN_HEAD);
			hideChickenPart(snapshot, chicken, CHICKEN_BEAK);
			hideChickenPart(snapshot, chicken, CHICKEN_RED_THING);
		}
		if ((state.mask & Limb.LEFT_ARM.bit()) != 0) {
			hideChickenPart(snapshot, chicken, CHICKEN_LEFT_WING);
		}
		if ((state.mask & Limb.RIGHT_ARM.bit()) != 0) {
			hideChickenPart(snapshot, chicken, CHICKEN_RIGHT_WING);
		}
		if ((state.mask & Limb.LEFT_LEG.bit()) != 0) {
			hideChickenPart(snapshot, chicken, CHICKEN_LEFT_LEG);
		}
		if ((state.mask & Limb.RIGHT_LEG.bit()) != 0) {
			hideChickenPart(snapshot, chicken, CHICKEN_RIGHT_LEG);
		}

		if ((state.mask & Limb.LEFT_LEG.bit()) != 0 && (state.mask & Limb.RIGHT_LEG.bit()) != 0) {
			poseStack.translate(0.0, -state.collapseDrop(partialTick), 0.0);
		}

		if (!snapshot.isEmpty()) {
			ANIMAL_PART_SNAPSHOTS.put(living.getId(), snapshot);
		}
	}

	/**
	 * For a sheep, the fur part at the same index is hidden and recorded too, so both are restored
	 * together.
	 */
	private static void hideQuadrupedPart(List<PartVisibility> snapshot, QuadrupedModel<?> quadruped,
										  LivingEntity living, int index) {
		hidePart(snapshot, quadrupedPart(quadruped, index));
		if (living instanceof Sheep) {
			QuadrupedModel<?> furModel = sheepFurModel(living);
			if (furModel != null) {
				hidePart(snapshot, quadrupedPart(furModel, index));
			}
		}
	}

	private static void hideChickenPart(List<PartVisibility> snapshot, ChickenModel chicken, int index) {
		hidePart(snapshot, chickenPart(chicken, index));
	}

	/**
	 * Records the visibility before hiding, so restoring reproduces the earlier value rather than
	 * forcing it visible. Null parts are skipped.
	 */
	private static void hidePart(List<PartVisibility> snapshot, ModelPart part) {
		if (part != null) {
			snapshot.add(new PartVisibility(part, part.visible));
			part.visible = false;
		}
	}

	private static void restorePartVisibility(List<PartVisibility> snapshot) {
		for (PartVisibility visibility : snapshot) {
			visibility.part.visible = visibility.visible;
		}
	}

	private static ModelPart quadrupedPart(QuadrupedModel<?> quadruped, int index) {
		return modelPart(QUADRUPED_PART_FIELDS, quadruped, index);
	}

	/**
	 * Looks up named children of the model root first, with beak and red_thing nested under head.
	 * If the name lookup yields nothing, it falls back to the reflected field at the same index.
	 */
	private static ModelPart chickenPart(ChickenModel chicken, int index) {
		ModelPart root = chicken.root();
		ModelPart semanticPart = switch (index) {
			case CHICKEN_HEAD ->
					childOrNull(root, "head");
			case CHICKEN_RIGHT_LEG ->
					childOrNull(root, "right_leg");
			case CHICKEN_LEFT_LEG ->
					childOrNull(root, "left_leg");
			case CHICKEN_RIGHT_WING ->
					childOrNull(root, "right_wing");
			case CHICKEN_LEFT_WING ->
					childOrNull(root, "left_wing");
			case CHICKEN_BEAK ->
					childOrNull(childOrNull(root, "head"), "beak");
			case CHICKEN_RED_THING ->
					childOrNull(childOrNull(root, "head"), "red_thing");
			default ->
					null;
		};
		if (semanticPart != null) {
			return semanticPart;
		}
		return modelPart(CHICKEN_PART_FIELDS, chicken, index);
	}

	/**
	 * Null-tolerant on the parent as well, so nested lookups like head then beak chain safely when
	 * head is absent.
	 */
	private static ModelPart childOrNull(ModelPart parent, String child) {
		return parent != null && parent.hasChild(child) ? parent.getChild(child) : null;
	}

	/**
	 * Returns null for a missing field array or an index outside it, instead of throwing.
	 */
	private static ModelPart modelPart(Field[] fields, Object model, int index) {
		if (fields == null || index < 0 || index >= fields.length) {
			return null;
		}
		return getModelPart(fields[index], model);
	}

	/**
	 * Finds the fur model of the wool layer attached to this sheep's live renderer. It first reads
	 * the field resolved by type. Otherwise it takes an EntityModel field whose name containing
	 * "baby" matches the sheep's age, then the first quadruped model field of any kind. Reflection
	 * failures yield null.
	 */
	private static QuadrupedModel<?> sheepFurModel(LivingEntity living) {
		if (!(living instanceof Sheep)) {
			return null;
		}

		// Inspect the live render layer instance and resolve its fur-model
		// field reflectively.
		EntityRenderer<?, ?> entityRenderer =
				Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(living);
		if (RENDERER_LAYERS_FIELD == null) {
			return null;
		}

		try {
			List<?> layers = (List<?>) RENDERER_LAYERS_FIELD.get(entityRenderer);
			for (Object layer : layers) {
				if (!(layer instanceof SheepWoolLayer)) {
					continue;
				}

				if (SHEEP_FUR_LAYER_MODEL_FIELD != null) {
					try {
						Object model = SHEEP_FUR_LAYER_MODEL_FIELD.get(layer);
						if (model instanceof QuadrupedModel<?> quadruped) {
							return quadruped;
						}
					} catch (IllegalAccessException e) {
						return null;
					}
				}

				// Fallback: use the layer field name to decide baby vs adult
				// variant, then settle for the first quadruped fur model.
				QuadrupedModel<?> firstFurModel = null;
				for (Field field : SheepWoolLayer.class.getDeclaredFields()) {
					if (!EntityModel.class.isAssignableFrom(field.getType())) {
						continue;
					}

					field.setAccessible(true);
					boolean wantBabyModel = field.getName().toLowerCase().contains("baby");
					if (living.isBaby() == wantBabyModel) {
						try {
							Object model = field.get(layer);
							if (model instanceof QuadrupedModel<?> quadruped) {
								return quadruped;
							}
						} catch (IllegalAccessException ignored) {
						}
					}
				}

				for (Field field : SheepWoolLayer.class.getDeclaredFields()) {
					if (!EntityModel.class.isAssignableFrom(field.getType())) {
						continue;
					}

					field.setAccessible(true);
					try {
						Object model = field.get(layer);
						if (model instanceof QuadrupedModel<?> quadruped) {
							firstFurModel = quadruped;
							break;
						}
					} catch (IllegalAccessException ignored) {
					}
				}
				if (firstFurModel != null) {
					return firstFurModel;
				}
			}
		} catch (IllegalAccessException e) {
			return null;
		}
		return null;
	}

	/**
	 * Collects only fields declared by ownerClass itself, not inherited ones, and makes them
	 * accessible once. Returns null rather than an empty array when none match.
	 */
	private static Field[] resolveOrderedModelPartFields(Class<?> ownerClass) {
		List<Field> fields = new ArrayList<>();
		for (Field field : ownerClass.getDeclaredFields()) {
			if (ModelPart.class.isAssignableFrom(field.getType())) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields.isEmpty() ? null : fields.toArray(new Field[0]);
	}

	/**
	 * Returns the first declared field whose type is assignable to fieldType, made accessible, or
	 * null.
	 */
	private static Field resolveFirstFieldOfType(Class<?> ownerClass, Class<?> fieldType) {
		for (Field field : ownerClass.getDeclaredFields()) {
			if (fieldType.isAssignableFrom(field.getType())) {
				field.setAccessible(true);
				return field;
			}
		}
		return null;
	}

	private static void resetHumanoidVisibility(HumanoidModel<?> humanoid) {
		humanoid.head.visible = true;
		humanoid.hat.visible = true;
		humanoid.leftArm.visible = true;
		humanoid.rightArm.visible = true;
		humanoid.leftLeg.visible = true;
		humanoid.rightLeg.visible = true;
	}

	/**
	 * Looks the field up by exact name. For LivingEntityRenderer only, a failed lookup falls back
	 * to the first List-typed declared field.
	 */
	private static Field resolveField(Class<?> ownerClass, String name) {
		try {
			Field field = ownerClass.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException ignored) {
			if (ownerClass == LivingEntityRenderer.class) {
				// Fallback: locate first collection field by type.
				for (Field field : ownerClass.getDeclaredFields()) {
					if (List.class.isAssignableFrom(field.getType())) {
						field.setAccessible(true);
						return field;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Returns null for a null field or a failed read.
	 */
	private static ModelPart getModelPart(Field field, Object root) {
		if (field == null) {
			return null;
		}
		try {
			return (ModelPart) field.get(root);
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	/**
	 * Per-entity detached limb mask and collapse animation state.
	 */
	private static final class DetachedState {
		/**
		 * One bit per Limb, as given by Limb.bit(); a zero mask means nothing is detached.
		 */
		private int mask;
		private boolean collapseStarted;
		/**
		 * Current and previous-tick drop, kept so rendering can interpolate between them.
		 */
		private float collapseDrop;
		private float previousCollapseDrop;
		private float collapseVelocity;
		/**
		 * Fractional drag particles carried from one tick to the next, between 0 and 6.
		 */
		private float dragParticleBudget;

		private boolean hasBothLegsDetached() {
			return (mask & Limb.LEFT_LEG.bit()) != 0 && (mask & Limb.RIGHT_LEG.bit()) != 0;
		}

		private void startCollapse() {
			collapseStarted = true;
			collapseDrop = 0.0f;
			previousCollapseDrop = 0.0f;
			collapseVelocity = 0.0f;
		}

		/**
		 * Saves the previous drop for interpolation before advancing. Once the drop reaches the
		 * full value, it is pinned there and the speed is zeroed.
		 */
		private void tickCollapse() {
			previousCollapseDrop = collapseDrop;
			if (collapseDrop >= DOUBLE_LEG_AMPUTATION_BODY_DROP) {
				collapseDrop = DOUBLE_LEG_AMPUTATION_BODY_DROP;
				collapseVelocity = 0.0f;
				return;
			}

			collapseVelocity += DOUBLE_LEG_AMPUTATION_DROP_GRAVITY;
			collapseDrop = Math.min(
					DOUBLE_LEG_AMPUTATION_BODY_DROP,
					collapseDrop + collapseVelocity);
		}

		/**
		 * Returns 0 unless both legs are gone. Before the collapse has started it returns the full
		 * drop; after that, it interpolates the previous and current drops by partialTick.
		 */
		private float collapseDrop(float partialTick) {
			if (!hasBothLegsDetached()) {
				return 0.0f;
			}
			if (!collapseStarted) {
				return DOUBLE_LEG_AMPUTATION_BODY_DROP;
			}
			return Mth.lerp(partialTick, previousCollapseDrop, collapseDrop);
		}
	}

	/**
	 * Snapshot of visibility states for restoration after rendering.
	 */
	private record VisibilitySnapshot(
			boolean headVisible,
			boolean hatVisible,
			boolean leftArmVisible,
			boolean rightArmVisible,
			boolean leftLegVisible,
			boolean rightLegVisible,
			ItemStack headItem,
			boolean headItemHidden,
			ItemStack mainHandItem,
			boolean mainHandItemHidden,
			ItemStack offhandItem,
			boolean offhandItemHidden,
			float bodyXRot,
			float leftArmXRot,
			float rightArmXRot,
			float headY,
			float bodyY,
			float leftArmY,
			float rightArmY,
			float headXRot,
			float headZ,
			float bodyZ,
			float leftArmZ,
			float rightArmZ) {
	}

	/**
	 * Stores original animal-part visibility for restoration after render.
	 */
	private record PartVisibility(ModelPart part, boolean visible) {
	}

}
