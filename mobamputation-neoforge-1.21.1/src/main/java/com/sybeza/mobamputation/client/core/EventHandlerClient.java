/*
 * Client-side rendering and particle effects for mob limbs that the server reports as cut off.
 * handleDetachPacket records each lost limb per entity id in a bit mask and sprays blood. The
 * render Pre handler uses that mask to hide humanoid, quadruped or chicken model parts, take
 * equipment off missing parts and lower the body once both legs are gone. The Post handler puts
 * the same model and entity state back, because the model objects are drawn again for other
 * entities. The client tick advances the leg-loss collapse, spawns dragging and bleeding
 * particles, and drops entries for entities no longer in the level.
 */
package com.sybeza.mobamputation.client.core;

import com.sybeza.mobamputation.common.Limb;
import com.sybeza.mobamputation.common.core.Config;
import com.sybeza.mobamputation.common.entity.GibEntity;
import com.sybeza.mobamputation.common.init.ModParticles;
import com.sybeza.mobamputation.common.util.GibHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ChickenModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.QuadrupedModel;
import net.minecraft.client.model.SheepFurModel;
import net.minecraft.client.model.VillagerHeadModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.SheepFurLayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.util.ObfuscationReflectionHelper;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

@EventBusSubscriber(modid = "mobamputation", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class EventHandlerClient {
    /**
     * Height, in blocks, that the model is lowered once both legs are gone; the collapse animation
     * ends at this value and drag particles use it to measure progress.
     */
    private static final float DOUBLE_LEG_AMPUTATION_BODY_DROP = 27.0F / 32.0F;
    /**
     * Added to the collapse speed each tick, so the drop speeds up like a fall until it reaches
     * the full body drop.
     */
    private static final float DOUBLE_LEG_AMPUTATION_DROP_GRAVITY = 0.04F;
    /**
     * Detached-limb state per entity id, filled by handleDetachPacket and read by the render and
     * tick handlers; cleared on logout or when no level is loaded, and pruned per entity in
     * onClientTick.
     */
    private static final Map<Integer, DetachedState> DETACHED_STATES = new HashMap<>();
    /**
     * Humanoid model and equipment state saved in onRenderLivingPre and removed again in
     * onRenderLivingPost for the same entity id, so each entry lives for a single frame.
     */
    private static final Map<Integer, VisibilitySnapshot> VISIBILITY_SNAPSHOTS = new HashMap<>();
    /**
     * Animal parts hidden for the current frame, with their prior visibility, keyed by entity id;
     * written only when at least one part was hidden.
     */
    private static final Map<Integer, List<PartVisibility>> ANIMAL_PART_SNAPSHOTS = new HashMap<>();
    /**
     * Resolved once at class load; null when the class has no ModelPart fields, in which case no
     * quadruped or chicken part can be hidden.
     */
    private static final Field[] QUADRUPED_PART_FIELDS = resolveOrderedModelPartFields(QuadrupedModel.class);
    private static final Field[] CHICKEN_PART_FIELDS = resolveOrderedModelPartFields(ChickenModel.class);
    /**
     * Field in the sheep fur layer that holds its fur model; null if none of that type is
     * declared.
     */
    private static final Field SHEEP_FUR_LAYER_MODEL_FIELD =
            resolveFirstFieldOfType(SheepFurLayer.class, SheepFurModel.class);
    /**
     * The renderer's layer list, needed to reach the sheep fur layer from a renderer instance.
     */
    private static final Field RENDERER_LAYERS_FIELD = resolveField(LivingEntityRenderer.class, "layers");
    /**
     * Positions into QUADRUPED_PART_FIELDS, so they only hold while the field order matches these
     * numbers.
     */
    private static final int QUADRUPED_HEAD = 0;
    private static final int QUADRUPED_RIGHT_HIND_LEG = 2;
    private static final int QUADRUPED_LEFT_HIND_LEG = 3;
    private static final int QUADRUPED_RIGHT_FRONT_LEG = 4;
    private static final int QUADRUPED_LEFT_FRONT_LEG = 5;
    /**
     * Positions into CHICKEN_PART_FIELDS; head loss hides the head, beak and red part together.
     */
    private static final int CHICKEN_HEAD = 0;
    private static final int CHICKEN_RIGHT_LEG = 2;
    private static final int CHICKEN_LEFT_LEG = 3;
    private static final int CHICKEN_RIGHT_WING = 4;
    private static final int CHICKEN_LEFT_WING = 5;
    private static final int CHICKEN_BEAK = 6;
    private static final int CHICKEN_RED_THING = 7;

    private EventHandlerClient() {
    }

    /**
     * True only when the entity has a recorded state whose mask has the head bit set; an unknown
     * id gives false.
     */
    public static boolean isHeadDetached(int entityId) {
        DetachedState state = DETACHED_STATES.get(entityId);
        return state != null && (state.mask & Limb.HEAD.bit()) != 0;
    }

    /**
     * True when any limb bit is set for the entity; used to decide whether the humanoid model
     * should be reset to fully visible after rendering.
     */
    private static boolean isEntityDetached(int entityId) {
        DetachedState state = DETACHED_STATES.get(entityId);
        return state != null && state.mask != 0;
    }

    /**
     * Records one detached limb for an entity named by the server and reacts to it on the client.
     * Nothing happens without a loaded level, for an unknown limb index, for a missing or
     * non-living entity, or for the local player. Other players are also skipped when the client
     * hides player gibs.
     */
    public static void handleDetachPacket(int entityId, int limbId) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        Limb limb = Limb.fromIndex(limbId);
        Entity entity = minecraft.level.getEntity(entityId);
        if (limb == null || !(entity instanceof LivingEntity living) || entity instanceof LocalPlayer) {
            return;
        }
        if (entity instanceof Player && !Config.CLIENT.showPlayerGibs.get()) {
            return;
        }

        // The state is created on first use, so the mask starts at zero and the collapse fields at
        // their defaults.
        DetachedState state = DETACHED_STATES.computeIfAbsent(entityId, ignored -> new DetachedState());
        // A limb that is already marked is ignored, so a repeated packet neither restarts the
        // collapse nor spawns a second blood burst.
        if ((state.mask & limb.bit()) != 0) {
            return;
        }

        state.mask |= limb.bit();
        // Collapse starts on the packet that sets the second leg bit; for example, left leg then
        // right leg starts it when the right leg arrives, with the drop at zero.
        if (state.hasBothLegsDetached() && !state.collapseStarted) {
            state.startCollapse();
        }
        // The initial burst uses the full configured blood count at the wound of the limb just
        // lost.
        spawnBlood(living, GibHelper.woundOrigin(living, limb), Config.CLIENT.bloodCount.get());
    }

    /**
     * Hides model parts for missing limbs just before an entity is drawn. Quadruped and chicken
     * models go through their own helpers and return; other models that are not humanoid are left
     * alone. For humanoids, every part property, position and equipment slot this handler may
     * change is read first, then parts are hidden and items removed, then the values read are
     * stored for onRenderLivingPost to put back.
     */
    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        // Entities with no recorded state or an empty mask are drawn unchanged and leave no
        // snapshot.
        DetachedState state = DETACHED_STATES.get(event.getEntity().getId());
        if (state == null || state.mask == 0) {
            return;
        }

        LivingEntity living = event.getEntity();
        EntityModel<?> model = event.getRenderer().getModel();
        // Quadruped is tested before the humanoid check, and each animal helper saves its own part
        // list instead of a VisibilitySnapshot.
        if (model instanceof QuadrupedModel<?> quadrupedModel) {
            applyQuadrupedDetachedParts(event, state, living, quadrupedModel);
            return;
        }

        if (model instanceof ChickenModel<?> chickenModel) {
            applyChickenDetachedParts(event, state, living, chickenModel);
            return;
        }

        if (!(model instanceof HumanoidModel<?> humanoidModel)) {
            return;
        }

        // These values are captured before any change so Post can restore the exact frame-start
        // state, not assumed defaults.
        boolean headVisible = humanoidModel.head.visible;
        boolean hatVisible = humanoidModel.hat.visible;
        boolean leftArmVisible = humanoidModel.leftArm.visible;
        boolean rightArmVisible = humanoidModel.rightArm.visible;
        boolean leftLegVisible = humanoidModel.leftLeg.visible;
        boolean rightLegVisible = humanoidModel.rightLeg.visible;
        ItemStack hiddenHeadItem = ItemStack.EMPTY;
        ItemStack hiddenMainHandItem = ItemStack.EMPTY;
        ItemStack hiddenOffhandItem = ItemStack.EMPTY;
        boolean headItemHidden = false;
        boolean mainHandItemHidden = false;
        boolean offhandItemHidden = false;
        float bodyXRot = humanoidModel.body.xRot;
        float leftArmXRot = humanoidModel.leftArm.xRot;
        float rightArmXRot = humanoidModel.rightArm.xRot;
        float headY = humanoidModel.head.y;
        float bodyY = humanoidModel.body.y;
        float leftArmY = humanoidModel.leftArm.y;
        float rightArmY = humanoidModel.rightArm.y;
        float headXRot = humanoidModel.head.xRot;
        float headZ = humanoidModel.head.z;
        float bodyZ = humanoidModel.body.z;
        float leftArmZ = humanoidModel.leftArm.z;
        float rightArmZ = humanoidModel.rightArm.z;

        // Equipment on missing parts is removed for this frame and put back in onRenderLivingPost.
        if ((state.mask & Limb.HEAD.bit()) != 0) {
            // Villager-style head models switch their head parts through hatVisible rather than
            // the head and hat fields being set directly.
            if (humanoidModel instanceof VillagerHeadModel villagerHeadModel) {
                villagerHeadModel.hatVisible(false);
            } else {
                humanoidModel.head.visible = false;
                humanoidModel.hat.visible = false;
            }
            ItemStack headItem = living.getItemBySlot(EquipmentSlot.HEAD);
            if (!headItem.isEmpty()) {
                // A copy of the stack is kept before the slot is emptied, and Post writes it back;
                // the emptied slot keeps the helmet from being drawn on a missing head.
                hiddenHeadItem = headItem.copy();
                living.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
                headItemHidden = true;
            }
        }

        if ((state.mask & Limb.LEFT_ARM.bit()) != 0) {
            humanoidModel.leftArm.visible = false;
            // Which hand slot the left arm holds depends on the entity's main arm; see
            // armEquipmentSlot.
            EquipmentSlot slot = armEquipmentSlot(living, Limb.LEFT_ARM);
            if (slot == EquipmentSlot.MAINHAND) {
                ItemStack mainHandItem = living.getItemBySlot(EquipmentSlot.MAINHAND);
                if (!mainHandItem.isEmpty()) {
                    hiddenMainHandItem = mainHandItem.copy();
                    living.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                    mainHandItemHidden = true;
                }
            } else {
                ItemStack offhandItem = living.getItemBySlot(EquipmentSlot.OFFHAND);
                if (!offhandItem.isEmpty()) {
                    hiddenOffhandItem = offhandItem.copy();
                    living.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
                    offhandItemHidden = true;
                }
            }
        }

        if ((state.mask & Limb.RIGHT_ARM.bit()) != 0) {
            humanoidModel.rightArm.visible = false;
            EquipmentSlot slot = armEquipmentSlot(living, Limb.RIGHT_ARM);
            if (slot == EquipmentSlot.MAINHAND) {
                ItemStack mainHandItem = living.getItemBySlot(EquipmentSlot.MAINHAND);
                if (!mainHandItem.isEmpty()) {
                    hiddenMainHandItem = mainHandItem.copy();
                    living.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                    mainHandItemHidden = true;
                }
            } else {
                ItemStack offhandItem = living.getItemBySlot(EquipmentSlot.OFFHAND);
                if (!offhandItem.isEmpty()) {
                    hiddenOffhandItem = offhandItem.copy();
                    living.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
                    offhandItemHidden = true;
                }
            }
        }

        if ((state.mask & Limb.LEFT_LEG.bit()) != 0) {
            humanoidModel.leftLeg.visible = false;
        }
        if ((state.mask & Limb.RIGHT_LEG.bit()) != 0) {
            humanoidModel.rightLeg.visible = false;
        }
        // Player overlay layers follow their base part: a sleeve or trouser layer is turned off
        // when its arm or leg was hidden above, and a layer already off stays off.
        if (humanoidModel instanceof PlayerModel<?> playerModel) {
            playerModel.leftSleeve.visible &= humanoidModel.leftArm.visible;
            playerModel.rightSleeve.visible &= humanoidModel.rightArm.visible;
            playerModel.leftPants.visible &= humanoidModel.leftLeg.visible;
            playerModel.rightPants.visible &= humanoidModel.rightLeg.visible;
        }
        // Translating the pose stack down by the interpolated drop lowers the whole entity;
        // partial tick smooths the step between the previous and current collapse values.
        if ((state.mask & Limb.LEFT_LEG.bit()) != 0 && (state.mask & Limb.RIGHT_LEG.bit()) != 0) {
            event.getPoseStack().translate(0.0, -state.collapseDrop(event.getPartialTick()), 0.0);
        }

        // Stored even when nothing was hidden this frame, so Post always has values to restore for
        // a detached humanoid.
        VisibilitySnapshot snapshot = new VisibilitySnapshot(
                headVisible,
                hatVisible,
                leftArmVisible,
                rightArmVisible,
                leftLegVisible,
                rightLegVisible,
                hiddenHeadItem,
                headItemHidden,
                hiddenMainHandItem,
                mainHandItemHidden,
                hiddenOffhandItem,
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
                rightArmZ
        );
        // Keyed by id; a later Pre for the same entity before its Post would replace this entry.
        VISIBILITY_SNAPSHOTS.put(living.getId(), snapshot);
    }

    /**
     * Undoes the changes that onRenderLivingPre made for this entity. Animal snapshots are
     * restored first for any model type. For humanoid models the saved visibility, rotations,
     * positions and items are written back. When no snapshot exists and the entity has no detached
     * limbs, every humanoid part is made visible, so no hidden part is left on the model for the
     * next entity drawn with it.
     */
    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        // remove both fetches and discards the entry, so each snapshot is restored only once.
        List<PartVisibility> animalSnapshot = ANIMAL_PART_SNAPSHOTS.remove(event.getEntity().getId());
        if (animalSnapshot != null) {
            restorePartVisibility(animalSnapshot);
        }
        EntityModel<?> model = event.getRenderer().getModel();
        if (!(model instanceof HumanoidModel<?> humanoidModel)) {
            return;
        }
        // Each stored item is put back only if its hidden flag is set, so a slot that was empty at
        // Pre stays untouched.
        VisibilitySnapshot snapshot = VISIBILITY_SNAPSHOTS.remove(event.getEntity().getId());
        if (snapshot != null) {
            humanoidModel.head.visible = snapshot.headVisible();
            humanoidModel.hat.visible = snapshot.hatVisible();
            humanoidModel.leftArm.visible = snapshot.leftArmVisible();
            humanoidModel.rightArm.visible = snapshot.rightArmVisible();
            humanoidModel.leftLeg.visible = snapshot.leftLegVisible();
            humanoidModel.rightLeg.visible = snapshot.rightLegVisible();
            humanoidModel.body.xRot = snapshot.bodyXRot();
            humanoidModel.leftArm.xRot = snapshot.leftArmXRot();
            humanoidModel.rightArm.xRot = snapshot.rightArmXRot();
            humanoidModel.head.xRot = snapshot.headXRot();
            humanoidModel.head.y = snapshot.headY();
            humanoidModel.body.y = snapshot.bodyY();
            humanoidModel.leftArm.y = snapshot.leftArmY();
            humanoidModel.rightArm.y = snapshot.rightArmY();
            humanoidModel.head.z = snapshot.headZ();
            humanoidModel.body.z = snapshot.bodyZ();
            humanoidModel.leftArm.z = snapshot.leftArmZ();
            humanoidModel.rightArm.z = snapshot.rightArmZ();
            if (snapshot.headItemHidden()) {
                event.getEntity().setItemSlot(EquipmentSlot.HEAD, snapshot.headItem());
            }
            if (snapshot.mainHandItemHidden()) {
                event.getEntity().setItemSlot(EquipmentSlot.MAINHAND, snapshot.mainHandItem());
            }
            if (snapshot.offhandItemHidden()) {
                event.getEntity().setItemSlot(EquipmentSlot.OFFHAND, snapshot.offhandItem());
            }
            return;
        }

        // An entity that still has detached limbs but no snapshot is left as it is, so its parts
        // are not forced visible here.
        if (!isEntityDetached(event.getEntity().getId())) {
            resetHumanoidVisibility(humanoidModel);
        }
    }

    /**
     * Runs after each client tick to advance collapse animations and spawn ongoing particles for
     * every tracked entity.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no level loaded, no entity ids can be valid, so all per-entity state is dropped.
        if (minecraft.level == null) {
            DETACHED_STATES.clear();
            VISIBILITY_SNAPSHOTS.clear();
            ANIMAL_PART_SNAPSHOTS.clear();
            return;
        }

        // While paused, collapse and particles freeze, and stale entries are not pruned.
        if (minecraft.isPaused()) {
            return;
        }

        // An explicit iterator is used so entries can be removed while looping.
        Iterator<Map.Entry<Integer, DetachedState>> iterator = DETACHED_STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, DetachedState> entry = iterator.next();
            Entity entity = minecraft.level.getEntity(entry.getKey());
            LivingEntity living = entity instanceof LivingEntity livingEntity ? livingEntity : null;
            DetachedState state = entry.getValue();
            // The collapse still ticks for an entity that has left the level;
            // spawnDraggingParticles then gets null and only clears the budget before the entry is
            // removed below.
            if (state.hasBothLegsDetached()) {
                state.tickCollapse();
                spawnDraggingParticles(living, state);
            }
            // Ongoing bleeding needs both blood settings on, an entity that can bleed, and a
            // living entity.
            if (living != null && Config.CLIENT.blood.get() && Config.CLIENT.bloodSplurt.get()
                    && canBleed(living) && living.isAlive()) {
                spawnBloodSplurts(living, state);
            }
            // Entries are kept only while the entity id still resolves in the client level; a dead
            // entity that is still present keeps its entry.
            if (living == null) {
                iterator.remove();
            }
        }
    }

    /**
     * Drops all per-entity maps on disconnect, since entity ids from one session carry no meaning
     * in the next.
     */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        DETACHED_STATES.clear();
        VISIBILITY_SNAPSHOTS.clear();
        ANIMAL_PART_SNAPSHOTS.clear();
    }

    /**
     * Maps an arm to the hand slot it holds. For a right-handed entity, the left arm gives leftArm
     * true and mainHandOnLeft false, so the result is OFFHAND; the right arm gives MAINHAND.
     */
    private static EquipmentSlot armEquipmentSlot(LivingEntity living, Limb limb) {
        boolean mainHandOnLeft = living.getMainArm() == HumanoidArm.LEFT;
        boolean leftArm = limb == Limb.LEFT_ARM;
        return leftArm == mainHandOnLeft ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    /**
     * Delegates to GibHelper so the client and shared code use one bleed rule.
     */
    private static boolean canBleed(LivingEntity living) {
        return GibHelper.canBleed(living);
    }

    /**
     * Spawns amount blood particles at origin, each with its own velocity from createBloodMotion.
     * Nothing is spawned when blood is off, the entity cannot bleed, or no level is loaded; an
     * amount of zero or less spawns none.
     */
    private static void spawnBlood(LivingEntity living, Vec3 origin, int amount) {
        if (!Config.CLIENT.blood.get() || !canBleed(living)) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        // Players always get red blood; other entities get green blood only when that setting is
        // on.
        ParticleOptions particleType = Config.CLIENT.greenBlood.get() && !(living instanceof Player)
                ? ModParticles.GREEN_BLOOD.get()
                : ModParticles.RED_BLOOD.get();
        // Height is jittered by up to 0.2 above the wound so the particles do not start stacked on
        // one point.
        for (int i = 0; i < amount; i++) {
            Vec3 bloodMotion = createBloodMotion(living);
            minecraft.level.addParticle(
                    particleType,
                    origin.x,
                    origin.y + living.getRandom().nextDouble() * 0.2D,
                    origin.z,
                    bloodMotion.x,
                    bloodMotion.y,
                    bloodMotion.z
            );
        }
    }

    /**
     * Builds a burst velocity along the entity's facing, plus small random spread and the entity's
     * own velocity.
     */
    private static Vec3 createBloodMotion(LivingEntity living) {
        float burstStrength = 0.3F;
        float yawRadians = living.getYRot() * Mth.DEG_TO_RAD;
        float pitchRadians = living.getXRot() * Mth.DEG_TO_RAD;

        // For yaw 0 and pitch 0 this gives x 0, z 0.3 and y 0.1 before spread, a burst straight
        // along the facing direction with a small lift; looking down (positive pitch) lowers y.
        double motionX = -Mth.sin(yawRadians) * Mth.cos(pitchRadians) * (double) burstStrength;
        double motionZ = Mth.cos(yawRadians) * Mth.cos(pitchRadians) * (double) burstStrength;
        double motionY = -Mth.sin(pitchRadians) * (double) burstStrength + 0.1F;

        // The horizontal spread is at most 0.02 in a random direction, and the vertical jitter
        // lies between -0.1 and 0.1.
        float spread = 0.02F * living.getRandom().nextFloat();
        float angle = living.getRandom().nextFloat() * ((float) Math.PI * 2.0F);
        motionX += Math.cos(angle) * spread;
        motionY += ((living.getRandom().nextFloat() - living.getRandom().nextFloat()) * 0.1F);
        motionZ += Math.sin(angle) * spread;

        // Adding the entity's current motion makes blood trail a moving entity instead of stopping
        // in place.
        return living.getDeltaMovement().add(motionX, motionY, motionZ);
    }

    /**
     * Spawns smaller repeat blood bursts each tick. Each burst uses half the configured blood
     * count, but at least one: a count of 5 gives 2, and a count of 1 gives 1.
     */
    private static void spawnBloodSplurts(LivingEntity living, DetachedState state) {
        // In infinite mode every detached limb can bleed forever, with no gib needed nearby.
        if (Config.CLIENT.infiniteBloodParticles.get()) {
            for (Limb limb : Limb.values()) {
                // The head bleeds twice as often: a 20% chance per tick against 10% for other
                // limbs.
                float chance = limb == Limb.HEAD ? 0.2F : 0.1F;
                if ((state.mask & limb.bit()) != 0 && living.getRandom().nextFloat() < chance) {
                    spawnBlood(living, GibHelper.woundOrigin(living, limb), Math.max(1, Config.CLIENT.bloodCount.get() / 2));
                }
            }
            return;
        }

        // Otherwise only gibs owned by this entity, within 6 blocks of its bounding box and still
        // marked as bleeding, make its wounds bleed; once a gib stops bleeding or moves away, its
        // wound stops.
        for (GibEntity gib : living.level().getEntitiesOfClass(GibEntity.class, living.getBoundingBox().inflate(6.0D),
                entity -> entity.ownerUuid().filter(living.getUUID()::equals).isPresent())) {
            float chance = gib.limb() == Limb.HEAD ? 0.2F : 0.1F;
            if (gib.bleeds() && living.getRandom().nextFloat() < chance) {
                spawnBlood(living, GibHelper.woundOrigin(living, gib.limb()), Math.max(1, Config.CLIENT.bloodCount.get() / 2));
            }
        }
    }

    /**
     * Spawns block-dust particles under a legless entity that is moving along the ground.
     * Particles use a fractional budget, so slow movement builds up over several ticks before
     * anything spawns. The budget is reset to zero whenever the entity stops, is dead or gone, or
     * has no visible block below it.
     */
    private static void spawnDraggingParticles(LivingEntity living, DetachedState state) {
        // Null living is expected here for entities that left the level during onClientTick.
        if (living == null || !living.isAlive()) {
            if (state != null) {
                state.dragParticleBudget = 0.0F;
            }
            return;
        }

        // Progress is the drop at the end of the tick as a share of the full drop; at 0.65 the
        // drop must be at least about 0.55 blocks before dragging shows.
        float collapseProgress = state.collapseDrop(1.0F) / DOUBLE_LEG_AMPUTATION_BODY_DROP;
        if (collapseProgress < 0.65F) {
            return;
        }

        // The larger of the velocity and the position change since the previous tick is used, so
        // movement shows up through either.
        Vec3 motion = living.getDeltaMovement();
        double moveX = living.getX() - living.xo;
        double moveZ = living.getZ() - living.zo;
        // Below 0.005 blocks per tick the entity counts as still and the budget is cleared so it
        // does not carry over to the next movement.
        double horizontalSpeed = Math.max(Math.sqrt(motion.x * motion.x + motion.z * motion.z), Math.sqrt(moveX * moveX + moveZ * moveZ));
        if (horizontalSpeed < 0.005D) {
            state.dragParticleBudget = 0.0F;
            return;
        }

        // The block is probed just under the bounding box floor; if that is air or not drawn, the
        // block below it is tried, covering entities standing on partial blocks.
        double contactY = living.getBoundingBox().minY - 0.02D;
        BlockPos supportPos = BlockPos.containing(living.getX(), contactY, living.getZ());
        BlockState supportState = living.level().getBlockState(supportPos);
        if (supportState.isAir() || supportState.getRenderShape() == RenderShape.INVISIBLE) {
            supportPos = supportPos.below();
            supportState = living.level().getBlockState(supportPos);
        }

        // With no visible block in either spot there is nothing to take the dust texture from.
        if (supportState.isAir() || supportState.getRenderShape() == RenderShape.INVISIBLE) {
            state.dragParticleBudget = 0.0F;
            return;
        }

        // Budget grows by speed times 28, capped at 6. At 0.1 blocks per tick it grows by 2.8, so
        // two particles spawn and 0.8 carries to the next tick.
        state.dragParticleBudget = Math.min(6.0F, state.dragParticleBudget + (float) (horizontalSpeed * 28.0D));
        int particleCount = Mth.floor(state.dragParticleBudget);
        if (particleCount <= 0) {
            return;
        }
        // Only the whole part is spent, so the fraction stays in the budget for the next tick.
        state.dragParticleBudget -= particleCount;

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        // The particle texture comes from the support block.
        BlockParticleOption particle = new BlockParticleOption(ParticleTypes.BLOCK, supportState);
        // Spawn height is placed just above the top face of the support block, using the block
        // position rather than the entity height.
        double bodyY = supportPos.getY() + 1.0D + 0.08D;
        for (int i = 0; i < particleCount; i++) {
            // Particles appear 0.22 to either side of the entity's centre with a little jitter,
            // roughly where the body drags.
            double side = living.getRandom().nextBoolean() ? 0.22D : -0.22D;
            double x = living.getX() + side + (living.getRandom().nextDouble() - 0.5D) * 0.12D;
            double y = bodyY + living.getRandom().nextDouble() * 0.04D;
            double z = living.getZ() + (living.getRandom().nextDouble() - 0.5D) * 0.35D;
            // Particles move opposite to the entity's movement, at 0.8 of its per-tick
            // displacement, so the dust trails behind.
            double vx = -moveX * 0.8D + (living.getRandom().nextDouble() - 0.5D) * 0.03D;
            double vy = 0.03D + living.getRandom().nextDouble() * 0.03D;
            double vz = -moveZ * 0.8D + (living.getRandom().nextDouble() - 0.5D) * 0.03D;
            minecraft.level.addParticle(particle, x, y, z, vx, vy, vz);
        }
    }

    /**
     * Hides the quadruped parts matching detached limbs and saves their previous visibility for
     * onRenderLivingPost. Arms map to front legs, legs to hind legs, and the head to the head
     * part.
     */
    private static void applyQuadrupedDetachedParts(RenderLivingEvent.Pre<?, ?> event, DetachedState state, LivingEntity living, QuadrupedModel<?> model) {
        List<PartVisibility> snapshot = new ArrayList<>();
        if ((state.mask & Limb.HEAD.bit()) != 0) {
            hideQuadrupedPart(snapshot, model, living, QUADRUPED_HEAD);
        }
        if ((state.mask & Limb.LEFT_ARM.bit()) != 0) {
            hideQuadrupedPart(snapshot, model, living, QUADRUPED_LEFT_FRONT_LEG);
        }
        if ((state.mask & Limb.RIGHT_ARM.bit()) != 0) {
            hideQuadrupedPart(snapshot, model, living, QUADRUPED_RIGHT_FRONT_LEG);
        }
        if ((state.mask & Limb.LEFT_LEG.bit()) != 0) {
            hideQuadrupedPart(snapshot, model, living, QUADRUPED_LEFT_HIND_LEG);
        }
        if ((state.mask & Limb.RIGHT_LEG.bit()) != 0) {
            hideQuadrupedPart(snapshot, model, living, QUADRUPED_RIGHT_HIND_LEG);
        }
        // Same lowering as for humanoids once both hind legs are gone.
        if ((state.mask & Limb.LEFT_LEG.bit()) != 0 && (state.mask & Limb.RIGHT_LEG.bit()) != 0) {
            event.getPoseStack().translate(0.0, -state.collapseDrop(event.getPartialTick()), 0.0);
        }
        // An empty list is not stored, so Post restores nothing when no part could be resolved.
        if (!snapshot.isEmpty()) {
            ANIMAL_PART_SNAPSHOTS.put(living.getId(), snapshot);
        }
    }

    /**
     * Hides chicken parts for detached limbs and saves their prior visibility. Arms map to wings
     * and legs to legs; head loss hides the head, beak and red part together.
     */
    private static void applyChickenDetachedParts(RenderLivingEvent.Pre<?, ?> event, DetachedState state, LivingEntity living, ChickenModel<?> model) {
        List<PartVisibility> snapshot = new ArrayList<>();
        if ((state.mask & Limb.HEAD.bit()) != 0) {
            hideChickenPart(snapshot, model, CHICKEN_HEAD);
            hideChickenPart(snapshot, model, CHICKEN_BEAK);
            hideChickenPart(snapshot, model, CHICKEN_RED_THING);
        }
        if ((state.mask & Limb.LEFT_ARM.bit()) != 0) {
            hideChickenPart(snapshot, model, CHICKEN_LEFT_WING);
        }
        if ((state.mask & Limb.RIGHT_ARM.bit()) != 0) {
            hideChickenPart(snapshot, model, CHICKEN_RIGHT_WING);
        }
        if ((state.mask & Limb.LEFT_LEG.bit()) != 0) {
            hideChickenPart(snapshot, model, CHICKEN_LEFT_LEG);
        }
        if ((state.mask & Limb.RIGHT_LEG.bit()) != 0) {
            hideChickenPart(snapshot, model, CHICKEN_RIGHT_LEG);
        }
        if ((state.mask & Limb.LEFT_LEG.bit()) != 0 && (state.mask & Limb.RIGHT_LEG.bit()) != 0) {
            event.getPoseStack().translate(0.0, -state.collapseDrop(event.getPartialTick()), 0.0);
        }
        if (!snapshot.isEmpty()) {
            ANIMAL_PART_SNAPSHOTS.put(living.getId(), snapshot);
        }
    }

    /**
     * Hides one quadruped part by field position and, for sheep, the part at the same position in
     * the fur model, so the wool is not drawn over a missing limb.
     */
    private static void hideQuadrupedPart(List<PartVisibility> snapshot, QuadrupedModel<?> model, LivingEntity living, int partIndex) {
        hidePart(snapshot, quadrupedPart(model, partIndex));
        // The fur model is found through the quadruped field list, so its parts are read from the
        // fields declared in QuadrupedModel.
        if (living instanceof Sheep) {
            QuadrupedModel<?> furModel = sheepFurModel(living);
            if (furModel != null) {
                hidePart(snapshot, quadrupedPart(furModel, partIndex));
            }
        }
    }

    /**
     * Hides one chicken part chosen by its position in CHICKEN_PART_FIELDS.
     */
    private static void hideChickenPart(List<PartVisibility> snapshot, ChickenModel<?> model, int partIndex) {
        hidePart(snapshot, chickenPart(model, partIndex));
    }

    /**
     * A null part, from a failed field lookup or an out-of-range index, is skipped and not added
     * to the snapshot.
     */
    private static void hidePart(List<PartVisibility> snapshot, ModelPart part) {
        if (part == null) {
            return;
        }
        // The prior visibility is saved before hiding, so a part that was already hidden stays
        // hidden after restore.
        snapshot.add(new PartVisibility(part, part.visible));
        part.visible = false;
    }

    /**
     * Writes back each saved visibility in list order.
     */
    private static void restorePartVisibility(List<PartVisibility> snapshot) {
        for (PartVisibility partVisibility : snapshot) {
            partVisibility.part().visible = partVisibility.visible();
        }
    }

    /**
     * Reads the part at partIndex from a quadruped model, or null when the lookup fails.
     */
    private static ModelPart quadrupedPart(QuadrupedModel<?> model, int partIndex) {
        return modelPart(QUADRUPED_PART_FIELDS, model, partIndex);
    }

    private static ModelPart chickenPart(ChickenModel<?> model, int partIndex) {
        return modelPart(CHICKEN_PART_FIELDS, model, partIndex);
    }

    /**
     * Returns null for a missing field table or an index outside it, so bad constants hide nothing
     * instead of throwing.
     */
    private static ModelPart modelPart(Field[] fields, Object model, int partIndex) {
        if (fields == null || partIndex < 0 || partIndex >= fields.length) {
            return null;
        }
        return getModelPart(fields[partIndex], model);
    }

    /**
     * Finds the fur model that this sheep's renderer draws. It reads the renderer's layer list,
     * picks the first SheepFurLayer, and reads that layer's fur model field. Any missing field,
     * failed access or non-quadruped value gives null, and the caller then hides only the base
     * model parts.
     */
    private static QuadrupedModel<?> sheepFurModel(LivingEntity living) {
        if (!(living instanceof Sheep)) {
            return null;
        }
        // The renderer is looked up per call from the client's entity render dispatcher.
        EntityRenderer<?> renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(living);
        if (RENDERER_LAYERS_FIELD == null) {
            return null;
        }
        try {
            // The same catch also covers the reads for each layer; either failure ends the search
            // with null.
            List<?> layers = (List<?>) RENDERER_LAYERS_FIELD.get(renderer);
            for (Object layer : layers) {
                if (layer instanceof SheepFurLayer && SHEEP_FUR_LAYER_MODEL_FIELD != null) {
                    try {
                        Object furModel = SHEEP_FUR_LAYER_MODEL_FIELD.get(layer);
                        if (furModel instanceof QuadrupedModel<?> quadrupedFurModel) {
                            return quadrupedFurModel;
                        }
                    } catch (IllegalAccessException ignored) {
                        return null;
                    }
                }
            }
        } catch (IllegalAccessException ignored) {
            return null;
        }
        return null;
    }

    // Part indices refer to the declaration order of the ModelPart fields in the model class.
    private static Field[] resolveOrderedModelPartFields(Class<?> owner) {
        // Collects every ModelPart-typed field the class itself declares, made accessible for
        // reading, keeping the array order; fields of superclasses are not included.
        List<Field> parts = new ArrayList<>();
        for (Field field : owner.getDeclaredFields()) {
            if (ModelPart.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                parts.add(field);
            }
        }
        return parts.isEmpty() ? null : parts.toArray(new Field[0]);
    }

    /**
     * Returns the first declared field whose type can hold valueType, made accessible, or null
     * when none matches.
     */
    private static Field resolveFirstFieldOfType(Class<?> owner, Class<?> valueType) {
        for (Field field : owner.getDeclaredFields()) {
            if (valueType.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /**
     * Sets every humanoid part this handler hides back to visible; for villager-style head models
     * the head goes through hatVisible(true).
     */
    private static void resetHumanoidVisibility(HumanoidModel<?> humanoidModel) {
        if (humanoidModel instanceof VillagerHeadModel villagerHeadModel) {
            villagerHeadModel.hatVisible(true);
        } else {
            humanoidModel.head.visible = true;
            humanoidModel.hat.visible = true;
        }
        humanoidModel.leftArm.visible = true;
        humanoidModel.rightArm.visible = true;
        humanoidModel.leftLeg.visible = true;
        humanoidModel.rightLeg.visible = true;
    }

    /**
     * Looks up a field by name through the NeoForge reflection helper. If that fails for
     * LivingEntityRenderer, the first declared field of List type is used instead; for other
     * classes failure gives null.
     */
    private static Field resolveField(Class<?> owner, String name) {
        try {
            return ObfuscationReflectionHelper.findField(owner, name);
        } catch (ObfuscationReflectionHelper.UnableToFindFieldException ignored) {
            // The fallback is limited to the renderer class, where the layers list is the field
            // being sought.
            if (owner == LivingEntityRenderer.class) {
                for (Field field : owner.getDeclaredFields()) {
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
     * Reads a ModelPart from a field, giving null for a null field or failed access.
     */
    private static ModelPart getModelPart(Field field, Object instance) {
        if (field == null) {
            return null;
        }
        try {
            return (ModelPart) field.get(instance);
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    /**
     * Per-entity record of detached limbs and the leg-loss collapse animation. Only the client
     * thread touches it through the tick and render handlers.
     */
    private static final class DetachedState {
        private int mask;
        private boolean collapseStarted;
        private float collapseDrop;
        private float previousCollapseDrop;
        private float collapseVelocity;
        private float dragParticleBudget;

        /**
         * Both leg bits must be set; one missing leg does not lower the body.
         */
        private boolean hasBothLegsDetached() {
            return (this.mask & Limb.LEFT_LEG.bit()) != 0 && (this.mask & Limb.RIGHT_LEG.bit()) != 0;
        }

        /**
         * Resets the animation to the standing pose so it can fall from zero.
         */
        private void startCollapse() {
            this.collapseStarted = true;
            this.collapseDrop = 0.0F;
            this.previousCollapseDrop = 0.0F;
            this.collapseVelocity = 0.0F;
        }

        /**
         * Advances the collapse by one tick, keeping the previous value for interpolation. With
         * gravity 0.04 the drop goes 0.04, 0.12, 0.24, 0.40, 0.60, 0.84 and is capped at 0.84375
         * on the seventh tick; after that it stays there with zero speed.
         */
        private void tickCollapse() {
            this.previousCollapseDrop = this.collapseDrop;
            // Once at the cap, previous and current values match, so interpolation returns a
            // steady drop.
            if (this.collapseDrop >= DOUBLE_LEG_AMPUTATION_BODY_DROP) {
                this.collapseDrop = DOUBLE_LEG_AMPUTATION_BODY_DROP;
                this.collapseVelocity = 0.0F;
                return;
            }

            // Speed grows by the gravity amount each tick, and the drop is clamped so it never
            // passes the full body drop.
            this.collapseVelocity += DOUBLE_LEG_AMPUTATION_DROP_GRAVITY;
            this.collapseDrop = Math.min(DOUBLE_LEG_AMPUTATION_BODY_DROP, this.collapseDrop + this.collapseVelocity);
        }

        /**
         * Drop to draw at a fraction of the way through the tick: zero without both legs, the full
         * drop if both legs are missing but no collapse was started, and otherwise a blend between
         * the previous and current tick values.
         */
        private float collapseDrop(float partialTick) {
            if (!this.hasBothLegsDetached()) {
                return 0.0F;
            }
            // A partial tick of 0.5 halfway through the collapse between drops 0.24 and 0.40 gives
            // 0.32.
            if (!this.collapseStarted) {
                return DOUBLE_LEG_AMPUTATION_BODY_DROP;
            }
            return Mth.lerp(partialTick, this.previousCollapseDrop, this.collapseDrop);
        }
    }

    /**
     * Frame-start humanoid state saved by onRenderLivingPre. Each item field holds a copy taken
     * before its slot was emptied, and its flag says whether that slot must be written back.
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
            float rightArmZ
    ) {
    }

    /**
     * One model part and the visibility it had before being hidden, restored in
     * onRenderLivingPost.
     */
    private record PartVisibility(ModelPart part, boolean visible) {
    }
}
