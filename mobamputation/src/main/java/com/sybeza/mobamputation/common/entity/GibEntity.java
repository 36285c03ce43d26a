/*
 * Models a body part that has come off a living entity and now flies, lands and fades out on its
 * own. The owner constructor copies the limb, the look, the bleeding flag, any worn or held item,
 * the name key and any villager data into synched entity data, then places and launches the part
 * using GibHelper. Each tick applies its own gravity and drag, spins the part while airborne and
 * eases it flat once grounded. On the server it also pushes nearby entities and discards the part
 * after a set lifetime or once groundTime passes the configured ground time plus a 20-tick fade,
 * which alpha() also reads. Saving and loading copy the synched fields to named keys, with
 * defaults matching defineSynchedData.
 */
package com.sybeza.mobamputation.common.entity;

import com.sybeza.mobamputation.common.Limb;
import com.sybeza.mobamputation.common.core.Config;
import com.sybeza.mobamputation.common.init.ModEntities;
import com.sybeza.mobamputation.common.util.GibHelper;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerDataHolder;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class GibEntity extends Entity {
	/**
	 * The ordinal of each constant is what DATA_APPEARANCE stores and saves, so reordering or
	 * inserting constants changes how existing saved and synced values are read.
	 */
	public enum Appearance {
		ZOMBIE,
		HUSK,
		DROWNED,
		ZOMBIE_VILLAGER,
		ZOMBIFIED_PIGLIN,
		SKELETON,
		STRAY,
		WITHER_SKELETON,
		PLAYER,
		COW,
		PIG,
		SHEEP,
		CHICKEN;

		/**
		 * Used as the fallback when the stored source name key is null or blank, and as the load
		 * default when no SourceNameKey was saved.
		 */
		public String defaultEntityTranslationKey() {
			return switch (this) {
				case ZOMBIE -> "entity.minecraft.zombie";
				case HUSK -> "entity.minecraft.husk";
				case DROWNED -> "entity.minecraft.drowned";
				case ZOMBIE_VILLAGER -> "entity.minecraft.zombie_villager";
				case ZOMBIFIED_PIGLIN -> "entity.minecraft.zombified_piglin";
				case SKELETON -> "entity.minecraft.skeleton";
				case STRAY -> "entity.minecraft.stray";
				case WITHER_SKELETON -> "entity.minecraft.wither_skeleton";
				case PLAYER -> "entity.minecraft.player";
				case COW -> "entity.minecraft.cow";
				case PIG -> "entity.minecraft.pig";
				case SHEEP -> "entity.minecraft.sheep";
				case CHICKEN -> "entity.minecraft.chicken";
			};
		}
	}

	/**
	 * Registry constructor, which leaves every synched field at its defineSynchedData default;
	 * tick adds its own -0.08 gravity regardless of the no-gravity flag.
	 */
	public GibEntity(EntityType<? extends GibEntity> type, Level level) {
		super(type, level);
		this.blocksBuilding = true;
		this.setNoGravity(false);
	}

	/**
	 * Always refuses damage, so attacks never remove the part; it ends only through the lifetime
	 * checks in tick.
	 */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		return false;
	}

	/**
	 * The head item is copied only for HEAD and the arm item only for arm limbs, and any other
	 * limb gets EMPTY. For owners that are not villagers, -1 marks the villager type and
	 * profession as absent, with level 1.
	 */
	public GibEntity(Level level, LivingEntity owner, Limb limb) {
		this(ModEntities.GIB, level);
		this.entityData.set(DATA_LIMB, limb.ordinal());
		this.entityData.set(DATA_APPEARANCE, GibHelper.appearanceFor(owner).ordinal());
		this.entityData.set(DATA_OWNER, Optional.of(EntityReference.of(owner)));
		this.entityData.set(DATA_BLEEDS, GibHelper.canBleed(owner));
		this.entityData.set(DATA_HEAD_ITEM, limb == Limb.HEAD ? owner.getItemBySlot(EquipmentSlot.HEAD).copy() : ItemStack.EMPTY);
		this.entityData.set(DATA_ARM_ITEM, limb.isArm() ? owner.getItemBySlot(GibHelper.armEquipmentSlot(owner, limb)).copy() : ItemStack.EMPTY);
		this.entityData.set(DATA_SOURCE_NAME_KEY, owner.getType().getDescriptionId());
		if (owner instanceof VillagerDataHolder villager) {
			VillagerData data = villager.getVillagerData();
			this.entityData.set(DATA_VILLAGER_TYPE, BuiltInRegistries.VILLAGER_TYPE.getId(data.type().value()));
			this.entityData.set(DATA_VILLAGER_PROFESSION, BuiltInRegistries.VILLAGER_PROFESSION.getId(data.profession().value()));
			this.entityData.set(DATA_VILLAGER_LEVEL, data.level());
		} else {
			this.entityData.set(DATA_VILLAGER_TYPE, -1);
			this.entityData.set(DATA_VILLAGER_PROFESSION, -1);
			this.entityData.set(DATA_VILLAGER_LEVEL, 1);
		}

		Vec3 origin = GibHelper.limbOrigin(owner, limb);
		this.setPos(origin);
		this.setYRot(owner.getYHeadRot());
		// A head keeps the owner's pitch, while other limbs start at -90, the flat pitch that tick
		// eases grounded parts toward.
		this.setXRot(limb == Limb.HEAD ? owner.getXRot() : -90.0F);
		// Setting the previous rotations equal to the current ones stops the first rendered frame
		// from interpolating from zero.
		this.yRotO = this.getYRot();
		this.xRotO = this.getXRot();
		this.setDeltaMovement(GibHelper.launchVelocity(owner, limb));
		this.pitchSpin = GibHelper.pitchSpin(owner, limb);
		this.yawSpin = GibHelper.yawSpin(owner, limb);
		// Must come after DATA_LIMB and DATA_APPEARANCE are set, since getDimensions reads both.
		this.refreshDimensions();
	}

	/**
	 * These defaults must match the fallbacks in readAdditionalSaveData so that a saved entity
	 * with missing keys loads as a fresh one would.
	 */
	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DATA_LIMB, Limb.HEAD.ordinal());
		builder.define(DATA_APPEARANCE, Appearance.ZOMBIE.ordinal());
		builder.define(DATA_OWNER, Optional.empty());
		builder.define(DATA_BLEEDS, false);
		builder.define(DATA_HEAD_ITEM, ItemStack.EMPTY);
		builder.define(DATA_ARM_ITEM, ItemStack.EMPTY);
		builder.define(DATA_SOURCE_NAME_KEY, "entity.minecraft.zombie");
		builder.define(DATA_VILLAGER_TYPE, -1);
		builder.define(DATA_VILLAGER_PROFESSION, -1);
		builder.define(DATA_VILLAGER_LEVEL, 1);
	}

	@Override
	public void tick() {
		super.tick();
		// Previous position and rotation are recorded before moving so the renderer interpolates
		// between the last and the new tick.
		this.xo = this.getX();
		this.yo = this.getY();
		this.zo = this.getZ();
		this.yRotO = this.getYRot();
		this.xRotO = this.getXRot();

		// If the block under a resting part no longer supports it, it is marked airborne again so
		// it falls instead of hovering.
		if (this.onGround() && !this.isSupportedBy(this.blockPosition().below())) {
			this.setOnGround(false);
		}

		Vec3 motion = this.getDeltaMovement();
		this.move(MoverType.SELF, motion);
		Vec3 updatedMotion = this.getDeltaMovement();
		// Gravity is added before drag: from rest, y velocity after one tick is -0.08 * 0.98 =
		// -0.0784, and horizontal speed keeps 91% per tick.
		updatedMotion = updatedMotion.add(0.0, -0.08, 0.0);
		updatedMotion = new Vec3(
				updatedMotion.x * 0.91,
				updatedMotion.y * 0.98,
				updatedMotion.z * 0.91
		);

		if (this.onGround()) {
			this.groundTime++;
			// Ease the pitch toward lying flat while resting on the ground
			this.setXRot(this.getXRot() + (-90.0F - this.getXRot() % 360.0F) * 0.5F);
			// Ground friction multiplies on top of air drag, so horizontal speed keeps 0.91 * 0.80
			// = 0.728 per grounded tick. The pitch line halves the gap to -90 each tick, for
			// example 0, -45, -67.5.
			updatedMotion = new Vec3(
					updatedMotion.x * 0.80,
					updatedMotion.y * 0.80,
					updatedMotion.z * 0.80
			);
		} else {
			// groundTime drops by one per airborne tick instead of resetting, so a short bounce
			// delays the fade only slightly. Spin loses 2% per tick in the air.
			this.groundTime = Math.max(0, this.groundTime - 1);
			this.setXRot(this.getXRot() + this.pitchSpin);
			this.setYRot(this.getYRot() + this.yawSpin);
			this.pitchSpin *= 0.98F;
			this.yawSpin *= 0.98F;
		}

		this.setDeltaMovement(updatedMotion);

		// Pushing and discarding run only on the server.
		if (!this.level().isClientSide()) {
			this.pushNearbyEntities();
			// The extra 20 ticks match the fade-out window used by alpha()
			if (this.tickCount > Config.COMMON.gibTime.get() || this.groundTime > Config.COMMON.gibGroundTime.get() + 20) {
				this.discard();
			}
		}
	}

	/**
	 * Entities in the bounding box widened by 0.15 on x and z that report themselves pushable are
	 * each pushed away from this part.
	 */
	private void pushNearbyEntities() {
		for (Entity entity : this.level().getEntities(this, this.getBoundingBox().inflate(0.15, 0.0, 0.15), Entity::isPushable)) {
			entity.push(this);
		}
	}

	@Override
	public boolean isPushable() {
		return true;
	}

	@Override
	public boolean canBeCollidedWith() {
		return this.isAlive();
	}

	@Override
	public boolean isPickable() {
		return this.isAlive();
	}

	/**
	 * Head boxes depend on appearance, with skeleton-type heads wider and shorter. Leg parts use
	 * 0.25 by 0.38, and every other non-head limb uses 0.20 by 0.25.
	 */
	@Override
	public EntityDimensions getDimensions(Pose pose) {
		Limb limb = this.limb();
		if (limb == Limb.HEAD) {
			return switch (this.appearance()) {
				case COW -> EntityDimensions.fixed(0.62F, 0.55F);
				case PIG, SHEEP -> EntityDimensions.fixed(0.50F, 0.50F);
				case CHICKEN -> EntityDimensions.fixed(0.28F, 0.34F);
				default -> isSkeletonAppearance(this.appearance()) ? EntityDimensions.fixed(0.55F, 0.44F) : EntityDimensions.fixed(0.50F, 0.50F);
			};
		}

		return limb.isLeg() ? EntityDimensions.fixed(0.25F, 0.38F) : EntityDimensions.fixed(0.20F, 0.25F);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		// Each missing key falls back to the defineSynchedData default. DATA_APPEARANCE is set
		// before SourceNameKey because that key's fallback calls appearance().
		this.entityData.set(DATA_LIMB, input.getIntOr("Limb", Limb.HEAD.ordinal()));
		this.entityData.set(DATA_APPEARANCE, input.getIntOr("Appearance", Appearance.ZOMBIE.ordinal()));
		this.entityData.set(DATA_BLEEDS, input.getBooleanOr("Bleeds", false));
		this.entityData.set(DATA_HEAD_ITEM, input.read("HeadItem", ItemStack.CODEC).orElse(ItemStack.EMPTY));
		this.entityData.set(DATA_ARM_ITEM, input.read("ArmItem", ItemStack.CODEC).orElse(ItemStack.EMPTY));
		this.entityData.set(DATA_SOURCE_NAME_KEY, input.getStringOr("SourceNameKey", this.appearance().defaultEntityTranslationKey()));
		this.entityData.set(DATA_VILLAGER_TYPE, input.getIntOr("VillagerType", -1));
		this.entityData.set(DATA_VILLAGER_PROFESSION, input.getIntOr("VillagerProfession", -1));
		this.entityData.set(DATA_VILLAGER_LEVEL, input.getIntOr("VillagerLevel", 1));
		// The owner is set only when a UUID was saved, and otherwise keeps its previous value.
		input.read("Owner", UUIDUtil.CODEC).ifPresent(uuid -> this.entityData.set(DATA_OWNER, Optional.of(EntityReference.of(uuid))));
		this.pitchSpin = input.getFloatOr("PitchSpin", 0.0F);
		this.yawSpin = input.getFloatOr("YawSpin", 0.0F);
		this.groundTime = input.getIntOr("GroundTime", 0);
		// Needed because limb and appearance may have changed the box size.
		this.refreshDimensions();
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		output.putInt("Limb", this.entityData.get(DATA_LIMB));
		output.putInt("Appearance", this.entityData.get(DATA_APPEARANCE));
		output.putBoolean("Bleeds", this.entityData.get(DATA_BLEEDS));
		if (!this.headItem().isEmpty()) {
			output.store("HeadItem", ItemStack.CODEC, this.headItem());
		}
		if (!this.armItem().isEmpty()) {
			output.store("ArmItem", ItemStack.CODEC, this.armItem());
		}
		output.putString("SourceNameKey", this.sourceNameKey());
		// Profession and level are written only together with a valid type, so a villager-free
		// part loads with -1, -1 and 1.
		if (this.villagerTypeId() >= 0) {
			output.putInt("VillagerType", this.villagerTypeId());
			output.putInt("VillagerProfession", this.villagerProfessionId());
			output.putInt("VillagerLevel", this.villagerLevel());
		}
		this.ownerUuid().ifPresent(uuid -> output.store("Owner", UUIDUtil.CODEC, uuid));
		output.putFloat("PitchSpin", this.pitchSpin);
		output.putFloat("YawSpin", this.yawSpin);
		output.putInt("GroundTime", this.groundTime);
	}

	@Override
	public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
		return new ClientboundAddEntityPacket(this, serverEntity);
	}

	/**
	 * Converts the stored ordinal back with Limb.fromIndex.
	 */
	public Limb limb() {
		return Limb.fromIndex(this.entityData.get(DATA_LIMB));
	}

	/**
	 * Clamping maps an out-of-range stored ordinal to the nearest constant, for example 99 becomes
	 * CHICKEN and -3 becomes ZOMBIE.
	 */
	public Appearance appearance() {
		int ordinal = Mth.clamp(this.entityData.get(DATA_APPEARANCE), 0, Appearance.values().length - 1);
		return Appearance.values()[ordinal];
	}

	public Optional<UUID> ownerUuid() {
		return this.entityData.get(DATA_OWNER).map(EntityReference::getUUID);
	}

	public boolean bleeds() {
		return this.entityData.get(DATA_BLEEDS);
	}

	public ItemStack headItem() {
		return this.entityData.get(DATA_HEAD_ITEM);
	}

	public ItemStack armItem() {
		return this.entityData.get(DATA_ARM_ITEM);
	}

	/**
	 * Stays fully opaque until groundTime passes gibGroundTime, then fades linearly over 20 ticks.
	 * Example: with gibGroundTime 100, groundTime 110 and partialTick 0.5, fadeTicks is 10.5 and
	 * alpha is 1 - 0.525 = 0.475.
	 */
	public float alpha(float partialTick) {
		int groundFadeStart = Config.COMMON.gibGroundTime.get();
		if (this.groundTime <= groundFadeStart) {
			return 1.0F;
		}

		float fadeTicks = this.groundTime - groundFadeStart + partialTick;
		return Mth.clamp(1.0F - fadeTicks / 20.0F, 0.0F, 1.0F);
	}

	/**
	 * A null or blank stored key falls back to the vanilla name of the appearance.
	 */
	public String sourceNameKey() {
		String key = this.entityData.get(DATA_SOURCE_NAME_KEY);
		return key == null || key.isBlank() ? this.appearance().defaultEntityTranslationKey() : key;
	}

	public int villagerTypeId() {
		return this.entityData.get(DATA_VILLAGER_TYPE);
	}

	public int villagerProfessionId() {
		return this.entityData.get(DATA_VILLAGER_PROFESSION);
	}

	public int villagerLevel() {
		return this.entityData.get(DATA_VILLAGER_LEVEL);
	}

	/**
	 * The translated source entity name and the limb's display name are filled into the mod's
	 * named-gib translation.
	 */
	@Override
	public Component getName() {
		return Component.translatable("entity.mobamputation.gib.named", Component.translatable(this.sourceNameKey()), this.limb().displayName());
	}

	/**
	 * Also used by getDimensions to choose the wider, shorter head box.
	 */
	public static boolean isSkeletonAppearance(Appearance appearance) {
		return appearance == Appearance.SKELETON || appearance == Appearance.STRAY || appearance == Appearance.WITHER_SKELETON;
	}

	/**
	 * Accessor ids for the synched fields, whose defaults are set in defineSynchedData and which
	 * are read through the getters above.
	 */
	private static final EntityDataAccessor<Integer> DATA_LIMB =
			SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> DATA_APPEARANCE =
			SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Optional<EntityReference<LivingEntity>>> DATA_OWNER =
			SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.OPTIONAL_LIVING_ENTITY_REFERENCE);
	private static final EntityDataAccessor<Boolean> DATA_BLEEDS =
			SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<ItemStack> DATA_HEAD_ITEM =
			SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.ITEM_STACK);
	private static final EntityDataAccessor<ItemStack> DATA_ARM_ITEM =
			SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.ITEM_STACK);
	private static final EntityDataAccessor<String> DATA_SOURCE_NAME_KEY =
			SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.STRING);
	private static final EntityDataAccessor<Integer> DATA_VILLAGER_TYPE =
			SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> DATA_VILLAGER_PROFESSION =
			SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> DATA_VILLAGER_LEVEL =
			SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.INT);

	/**
	 * Degrees added to pitch and yaw each airborne tick, shrinking by 2% per tick; they are saved
	 * to disk but are not synched data.
	 */
	private float pitchSpin;
	private float yawSpin;
	/**
	 * Counts grounded ticks, goes down one per airborne tick and never drops below zero; it drives
	 * both alpha() and the discard check in tick.
	 */
	private int groundTime;
}
