/*
 * Simulates a severed limb as a short-lived physics object thrown from a living mob. The spawning
 * constructor copies the source mob's limb, look, owner, bleeding flag, worn or held item, name
 * key and villager data into synced entity data so clients can render it. It then places and
 * launches the limb using GibHelper. Each tick applies its own gravity and drag, tumbles it in the
 * air and settles its pitch on the ground; on the server it also pushes nearby entities and
 * discards itself when its lifetime or ground time runs out. The synced fields round-trip through
 * NBT, and alpha() fades the limb out over the 20 ticks before the ground-time removal.
 */
package com.sybeza.mobamputation.common.entity;

import com.sybeza.mobamputation.common.Limb;
import com.sybeza.mobamputation.common.core.Config;
import com.sybeza.mobamputation.common.init.ModEntities;
import com.sybeza.mobamputation.common.util.GibHelper;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerDataHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class GibEntity extends Entity {
    /**
     * Used by the entity type registration and on load. noCulling stops the gib being skipped by
     * frustum culling, and blocksBuilding stops blocks being placed inside it.
     */
    public GibEntity(EntityType<? extends GibEntity> entityType, Level level) {
        super(entityType, level);
        this.noCulling = true;
        this.blocksBuilding = true;
        this.setNoGravity(false);
    }

    /**
     * Delegates to the type constructor first, so every synced field already has its default
     * before the source mob's values replace it.
     */
    public GibEntity(Level level, LivingEntity source, Limb limb) {
        this(ModEntities.GIB.get(), level);

        this.entityData.set(DATA_LIMB, limb.ordinal());
        this.entityData.set(DATA_APPEARANCE, GibHelper.appearanceFor(source).ordinal());
        this.entityData.set(DATA_OWNER, Optional.of(source.getUUID()));
        this.entityData.set(DATA_BLEEDS, GibHelper.canBleed(source));
        // The head item is copied only for the HEAD limb, so the gib keeps its own stack apart
        // from the mob's equipment.
        this.entityData.set(DATA_HEAD_ITEM, limb == Limb.HEAD
                ? source.getItemBySlot(EquipmentSlot.HEAD).copy()
                : ItemStack.EMPTY);
        // For arms, GibHelper.armEquipmentSlot picks which of the mob's equipment slots the
        // severed arm was holding.
        this.entityData.set(DATA_ARM_ITEM, limb.isArm()
                ? source.getItemBySlot(GibHelper.armEquipmentSlot(source, limb)).copy()
                : ItemStack.EMPTY);
        this.entityData.set(DATA_SOURCE_NAME_KEY, source.getType().getDescriptionId());
        // Villager data is stored as numeric registry ids. The -1 values mark a non-villager, and
        // addAdditionalSaveData tests villagerTypeId() >= 0 to decide whether to write the
        // villager fields.
        if (source instanceof VillagerDataHolder villagerHolder) {
            VillagerData villagerData = villagerHolder.getVillagerData();
            this.entityData.set(DATA_VILLAGER_TYPE, BuiltInRegistries.VILLAGER_TYPE.getId(villagerData.getType()));
            this.entityData.set(DATA_VILLAGER_PROFESSION, BuiltInRegistries.VILLAGER_PROFESSION.getId(villagerData.getProfession()));
            this.entityData.set(DATA_VILLAGER_LEVEL, villagerData.getLevel());
        } else {
            this.entityData.set(DATA_VILLAGER_TYPE, -1);
            this.entityData.set(DATA_VILLAGER_PROFESSION, -1);
            this.entityData.set(DATA_VILLAGER_LEVEL, 1);
        }

        Vec3 origin = GibHelper.limbOrigin(source, limb);
        this.setPos(origin);
        this.setYRot(source.getYHeadRot());
        // A head keeps the source's pitch, while other limbs start at -90, the same pitch they
        // ease toward on the ground.
        this.setXRot(limb == Limb.HEAD ? source.getXRot() : -90.0F);
        // Making the previous rotation match the current one stops the first rendered frame from
        // interpolating away from zero.
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
        this.setDeltaMovement(GibHelper.launchVelocity(source, limb));
        this.pitchSpin = GibHelper.pitchSpin(source, limb);
        this.yawSpin = GibHelper.yawSpin(source, limb);
        // Needed because getDimensions reads the limb and appearance that were only just set.
        this.refreshDimensions();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every accessor declared below needs a default here, and these defaults are what
        // readAdditionalSaveData keeps when the owner tag is absent.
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

        // Records the pre-move position and rotation so rendering can interpolate between last
        // tick and this one.
        this.xo = this.getX();
        this.yo = this.getY();
        this.zo = this.getZ();
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();

        // Clears a stale ground flag, for example after the supporting block is gone, so the gib
        // falls again.
        if (this.onGround() && !this.isSupportedBy(this.blockPosition().below())) {
            this.setOnGround(false);
        }

        Vec3 motion = this.getDeltaMovement();
        this.move(MoverType.SELF, motion);

        Vec3 updatedMotion = this.getDeltaMovement();
        // Gravity of 0.08 is added, then drag is applied: 0.91 horizontally and 0.98 vertically.
        // From rest, vy becomes -0.08 * 0.98 = -0.0784 after one tick.
        updatedMotion = updatedMotion.add(0.0D, -0.08D, 0.0D);
        updatedMotion = new Vec3(updatedMotion.x * 0.91D, updatedMotion.y * 0.98D, updatedMotion.z * 0.91D);

        // On the ground, pitch moves halfway toward -90 each tick, so 0 becomes -45, then -67.5.
        // All motion is also damped by a further 0.8.
        if (this.onGround()) {
            this.groundTime++;
            this.setXRot(this.getXRot() + (-90.0F - this.getXRot() % 360.0F) * 0.5F);
            updatedMotion = new Vec3(updatedMotion.x * 0.8D, updatedMotion.y * 0.8D, updatedMotion.z * 0.8D);
        } else {
            // In the air, groundTime only counts down by one instead of resetting, so a bouncing
            // gib keeps most of its count. Spin loses 2% per tick.
            this.groundTime = Math.max(0, this.groundTime - 1);
            this.setXRot(this.getXRot() + this.pitchSpin);
            this.setYRot(this.getYRot() + this.yawSpin);
            this.pitchSpin *= 0.98F;
            this.yawSpin *= 0.98F;
        }

        this.setDeltaMovement(updatedMotion);

        // Pushing and removal run only on the server. The client still runs the motion and
        // groundTime logic above itself, which alpha() depends on.
        if (!this.level().isClientSide()) {
            this.pushNearbyEntities();
            // The extra 20 ticks leave room for the fade-out in alpha()
            if (this.tickCount > Config.CLIENT.gibTime.get()
                    || this.groundTime > Config.CLIENT.gibGroundTime.get() + 20) {
                this.discard();
            }
        }
    }

    private void pushNearbyEntities() {
        // The box grows by 0.15 on x and z only, and each pushable entity found there is pushed
        // away from this gib.
        for (Entity entity : this.level().getEntities(this, this.getBoundingBox().inflate(0.15D, 0.0D, 0.15D), Entity::isPushable)) {
            entity.push(this);
        }
    }

    @Override
    public boolean isPushable() {
        return true;
    }

    /**
     * Collision and picking stop once the gib is discarded.
     */
    @Override
    public boolean canBeCollidedWith() {
        return this.isAlive();
    }

    @Override
    public boolean isPickable() {
        return this.isAlive();
    }

    /**
     * Head size depends on the source's appearance. Legs get 0.25 x 0.38, and every other non-head
     * limb gets the arm size of 0.2 x 0.25.
     */
    @Override
    public EntityDimensions getDimensions(Pose pose) {
        Limb limb = limb();
        if (limb == Limb.HEAD) {
            return switch (appearance()) {
                case PIG -> EntityDimensions.fixed(0.5F, 0.5F);
                case COW -> EntityDimensions.fixed(0.62F, 0.55F);
                case SHEEP -> EntityDimensions.fixed(0.5F, 0.5F);
                case CHICKEN -> EntityDimensions.fixed(0.28F, 0.34F);
                // Skeleton-type heads get a wider, shorter box than the generic 0.5 cube.
                default -> isSkeletonAppearance(appearance())
                        ? EntityDimensions.fixed(0.55F, 0.44F)
                        : EntityDimensions.fixed(0.5F, 0.5F);
            };
        }
        return limb.isLeg()
                ? EntityDimensions.fixed(0.25F, 0.38F)
                : EntityDimensions.fixed(0.2F, 0.25F);
    }

    /**
     * Keys that are missing fall back to the same defaults as defineSynchedData. DATA_APPEARANCE
     * is set before the name-key fallback because that fallback calls appearance().
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.entityData.set(DATA_LIMB, tag.getInt("Limb"));
        this.entityData.set(DATA_APPEARANCE, tag.getInt("Appearance"));
        this.entityData.set(DATA_BLEEDS, tag.getBoolean("Bleeds"));
        this.entityData.set(DATA_HEAD_ITEM, tag.contains("HeadItem")
                ? ItemStack.parseOptional(this.registryAccess(), tag.getCompound("HeadItem"))
                : ItemStack.EMPTY);
        this.entityData.set(DATA_ARM_ITEM, tag.contains("ArmItem")
                ? ItemStack.parseOptional(this.registryAccess(), tag.getCompound("ArmItem"))
                : ItemStack.EMPTY);
        this.entityData.set(DATA_SOURCE_NAME_KEY, tag.contains("SourceNameKey")
                ? tag.getString("SourceNameKey")
                : appearance().defaultEntityTranslationKey());
        this.entityData.set(DATA_VILLAGER_TYPE, tag.contains("VillagerType")
                ? tag.getInt("VillagerType")
                : -1);
        this.entityData.set(DATA_VILLAGER_PROFESSION, tag.contains("VillagerProfession")
                ? tag.getInt("VillagerProfession")
                : -1);
        this.entityData.set(DATA_VILLAGER_LEVEL, tag.contains("VillagerLevel")
                ? tag.getInt("VillagerLevel")
                : 1);
        // With no Owner tag, the owner stays at its defined default of Optional.empty().
        if (tag.hasUUID("Owner")) {
            this.entityData.set(DATA_OWNER, Optional.of(tag.getUUID("Owner")));
        }
        this.pitchSpin = tag.getFloat("PitchSpin");
        this.yawSpin = tag.getFloat("YawSpin");
        this.groundTime = tag.getInt("GroundTime");
        // Limb and appearance may have changed, so the size is recomputed.
        this.refreshDimensions();
    }

    /**
     * Writes the items only when they are non-empty and the villager fields only when a type id
     * exists, which matches the read-side defaults.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Limb", this.entityData.get(DATA_LIMB));
        tag.putInt("Appearance", this.entityData.get(DATA_APPEARANCE));
        tag.putBoolean("Bleeds", this.entityData.get(DATA_BLEEDS));
        if (!this.headItem().isEmpty()) {
            tag.put("HeadItem", this.headItem().save(this.registryAccess()));
        }
        if (!this.armItem().isEmpty()) {
            tag.put("ArmItem", this.armItem().save(this.registryAccess()));
        }
        tag.putString("SourceNameKey", this.sourceNameKey());
        if (this.villagerTypeId() >= 0) {
            tag.putInt("VillagerType", this.villagerTypeId());
            tag.putInt("VillagerProfession", this.villagerProfessionId());
            tag.putInt("VillagerLevel", this.villagerLevel());
        }
        this.ownerUuid().ifPresent(uuid -> tag.putUUID("Owner", uuid));
        tag.putFloat("PitchSpin", this.pitchSpin);
        tag.putFloat("YawSpin", this.yawSpin);
        tag.putInt("GroundTime", this.groundTime);
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return new ClientboundAddEntityPacket(this, serverEntity);
    }

    public Limb limb() {
        // The stored ordinal is turned back into a Limb by Limb.fromIndex.
        return Limb.fromIndex(this.entityData.get(DATA_LIMB));
    }

    public Appearance appearance() {
        // Clamping guards against an out-of-range stored ordinal, such as one loaded from NBT: 99
        // becomes CHICKEN and -3 becomes ZOMBIE.
        int idx = Mth.clamp(this.entityData.get(DATA_APPEARANCE), 0, Appearance.values().length - 1);
        return Appearance.values()[idx];
    }

    public Optional<UUID> ownerUuid() {
        return this.entityData.get(DATA_OWNER);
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
     * Returns the render opacity. It stays opaque until groundTime passes gibGroundTime, then
     * falls linearly over 20 ticks. With gibGroundTime 100, groundTime 110 and partialTick 0.5,
     * the result is 1 - 10.5 / 20 = 0.475.
     */
    public float alpha(float partialTick) {
        int groundFadeStart = Config.CLIENT.gibGroundTime.get();
        if (this.groundTime <= groundFadeStart) {
            return 1.0F;
        }

        float fade = 1.0F - ((this.groundTime - groundFadeStart) + partialTick) / 20.0F;
        return Mth.clamp(fade, 0.0F, 1.0F);
    }

    public String sourceNameKey() {
        String key = this.entityData.get(DATA_SOURCE_NAME_KEY);
        // A null or blank key falls back to the appearance's vanilla translation key.
        return key == null || key.isBlank() ? appearance().defaultEntityTranslationKey() : key;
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

    @Override
    public Component getName() {
        // Builds a name from the source mob's translated name and the limb's display name.
        return Component.translatable("entity.mobamputation.gib.named",
                Component.translatable(sourceNameKey()), limb().displayName());
    }

    /**
     * getDimensions uses this to give the three skeleton-type heads their own box.
     */
    public static boolean isSkeletonAppearance(Appearance appearance) {
        return appearance == Appearance.SKELETON
                || appearance == Appearance.STRAY
                || appearance == Appearance.WITHER_SKELETON;
    }

    /**
     * Synced state that the server sets and clients read for rendering. Limb and appearance are
     * stored as enum ordinals, and the villager fields as registry ids.
     */
    private static final EntityDataAccessor<Integer> DATA_LIMB = SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_APPEARANCE = SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER = SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Boolean> DATA_BLEEDS = SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<ItemStack> DATA_HEAD_ITEM = SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<ItemStack> DATA_ARM_ITEM = SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<String> DATA_SOURCE_NAME_KEY = SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_VILLAGER_TYPE = SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_VILLAGER_PROFESSION = SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_VILLAGER_LEVEL = SynchedEntityData.defineId(GibEntity.class, EntityDataSerializers.INT);

    /**
     * Degrees per tick added to pitch and yaw while airborne, decaying by 2% each tick. These
     * values are not synced, but they are saved to NBT.
     */
    private float pitchSpin;
    private float yawSpin;
    /**
     * Counts up each grounded tick and down each airborne tick. It drives both the fade in alpha()
     * and the discard threshold.
     */
    private int groundTime;

    /**
     * The ordinal of each constant is what DATA_APPEARANCE holds and what NBT saves, so reordering
     * the constants changes how existing gibs load.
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
         * Used as the name key when no source key was stored, or when the stored key is blank.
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
}
