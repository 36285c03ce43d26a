/*
 * Server-side game-bus handlers that decide, on each damage event, whether a hit severs a limb of
 * a supported entity, and then keep that state in force. onLivingHurt filters the event, findHit
 * traces a segment from the attacker's eyes or the projectile's last step against per-limb boxes,
 * shouldDetach rolls a percent chance, and detachLimb records the limb, spawns a gib and sends a
 * packet. Two identity maps keyed by entity instance are shared by all handlers. onServerTick
 * prunes dead entities, reapplies leg slowdowns and runs headless countdowns, while the leave and
 * stopping handlers drop entries.
 */
package com.sybeza.mobamputation.common.core;

import com.sybeza.mobamputation.common.Limb;
import com.sybeza.mobamputation.common.entity.GibEntity;
import com.sybeza.mobamputation.common.packet.PacketDetachLimb;
import com.sybeza.mobamputation.common.util.GibHelper;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "mobamputation", bus = EventBusSubscriber.Bus.GAME)
public final class EventHandlerServer {
    /**
     * Fixed id lets the leg slowdown be found and replaced instead of stacking a new modifier on
     * each update.
     */
    private static final ResourceLocation LEG_SPEED_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("mobamputation", "37950609-8f5e-4d73-9dca-8ea690aa0ee4");
    /**
     * Bitmask of Limb.bit() values per entity, compared by instance identity; an entry leaves on
     * level exit, on death (next tick) or on server stop.
     */
    private static final Map<LivingEntity, Integer> DETACHED_LIMBS = new IdentityHashMap<>();
    /**
     * Ticks left before a headless entity is killed; only non-player entities are added.
     */
    private static final Map<LivingEntity, Integer> HEADLESS_TIME = new IdentityHashMap<>();

    private EventHandlerServer() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingDamageEvent.Pre event) {
        LivingEntity target = event.getEntity();
        // Only alive adults of supported types on the server qualify, and only when damage after
        // earlier listeners is still above zero.
        if (target.level().isClientSide() || !target.isAlive() || target.isBaby() || !isSupported(target) || event.getNewDamage() <= 0.0F) {
            return;
        }

        DamageSource source = event.getSource();
        Entity directEntity = source.getDirectEntity();
        Entity attacker = source.getEntity();
        // Self-inflicted damage, direct or indirect, never detaches anything.
        if (target == attacker || target == directEntity) {
            return;
        }

        // Limbs already in the mask are skipped by findHit, so a repeat hit can only take the
        // nearest remaining limb.
        int detachedMask = DETACHED_LIMBS.getOrDefault(target, 0);
        Optional<LimbHit> hit = findHit(target, source, detachedMask);
        // The chance roll happens only after a limb was actually struck, so missed traces consume
        // no random value.
        if (hit.isEmpty() || !shouldDetach(attacker, directEntity, target, target.getRandom())) {
            return;
        }

        detachLimb(target, hit.get().limb());
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(event.getTarget() instanceof LivingEntity living)) {
            return;
        }
        // A player who starts tracking later gets one packet per detached bit; an entity missing
        // both legs yields two packets.
        int mask = DETACHED_LIMBS.getOrDefault(living, 0);
        if (mask == 0) {
            return;
        }
        for (Limb limb : Limb.values()) {
            if ((mask & limb.bit()) != 0) {
                PacketDistributor.sendToPlayer(player, new PacketDetachLimb(living.getId(), limb.ordinal()));
            }
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (event.getEntity() instanceof LivingEntity living) {
            // The speed modifier and both map entries are removed together so no per-entity state
            // outlives the entity in the level.
            clearLegPenalty(living);
            DETACHED_LIMBS.remove(living);
            HEADLESS_TIME.remove(living);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // First pass: dead entities are dropped from both maps; living ones get their leg penalty
        // rebuilt from the mask every tick.
        Iterator<Map.Entry<LivingEntity, Integer>> detachedIterator = DETACHED_LIMBS.entrySet().iterator();
        while (detachedIterator.hasNext()) {
            Map.Entry<LivingEntity, Integer> entry = detachedIterator.next();
            LivingEntity living = entry.getKey();
            if (!living.isAlive()) {
                clearLegPenalty(living);
                detachedIterator.remove();
                HEADLESS_TIME.remove(living);
                continue;
            }

            updateLegPenalty(living, entry.getValue());
        }

        // Second pass counts down headless timers; a stored value of 3 becomes 2, then 1, and on
        // the third tick reaches 0 and triggers the kill.
        Iterator<Map.Entry<LivingEntity, Integer>> iterator = HEADLESS_TIME.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<LivingEntity, Integer> entry = iterator.next();
            LivingEntity living = entry.getKey();
            if (!living.isAlive()) {
                iterator.remove();
                continue;
            }

            int remaining = entry.getValue() - 1;
            if (remaining <= 0) {
                // The entry is removed right after the 200-point generic kill whether or not the
                // hurt call landed, so the kill is attempted once.
                living.hurt(living.level().damageSources().genericKill(), 200.0F);
                iterator.remove();
            } else {
                entry.setValue(remaining);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        DETACHED_LIMBS.clear();
        HEADLESS_TIME.clear();
    }

    private static boolean isSupported(LivingEntity living) {
        // Zombies and skeletons always qualify; players and the four animal types only when their
        // config switches are on.
        return living instanceof Zombie
                || living instanceof AbstractSkeleton
                || (Config.COMMON.playerGibs.get() && living instanceof Player)
                || (Config.COMMON.enableAnimalDecapitation.get() && isSupportedAnimal(living));
    }

    /**
     * Chance is a percent. A projectile uses its configured chance, else 33 with tool effect on or
     * the base chance; with projectile gibbing off and no configured chance it never detaches.
     * Melee with tool effect prefers a rule chance, then the tool table; without it only a rule
     * chance replaces the base. Animals double it, capped at 100: base 20 gives 40, base 60 gives
     * 100.
     */
    private static boolean shouldDetach(Entity attacker, Entity directEntity, LivingEntity target, RandomSource random) {
        int chance = Config.COMMON.gibChance.get();
        if (directEntity instanceof Projectile projectile) {
            OptionalInt configuredChance = Config.getProjectileChance(projectile);
            if (!Config.COMMON.allowProjectileGibbing.get() && configuredChance.isEmpty()) {
                return false;
            }
            chance = configuredChance.orElse(Config.COMMON.toolEffect.get() ? 33 : chance);
        } else if (attacker instanceof LivingEntity living && Config.COMMON.toolEffect.get()) {
            OptionalInt configuredChance = AmputationRuleConfig.resolveChance(living.getMainHandItem());
            chance = configuredChance.isPresent() ? configuredChance.getAsInt() : getToolChance(living.getMainHandItem(), chance);
        } else if (attacker instanceof LivingEntity living) {
            OptionalInt configuredChance = AmputationRuleConfig.resolveChance(living.getMainHandItem());
            if (configuredChance.isPresent()) {
                chance = configuredChance.getAsInt();
            }
        }

        if (isSupportedAnimal(target)) {
            chance = Math.min(100, chance * 2);
        }

        // nextInt(100) yields 0 to 99, so 100 always succeeds and 0 or less never does.
        return chance > 0 && random.nextInt(100) < chance;
    }

    /**
     * An empty hand gives 0, so with tool effect on a bare-handed hit detaches only if
     * AmputationRuleConfig supplies a chance; unlisted items keep the fallback.
     */
    private static int getToolChance(ItemStack stack, int fallbackChance) {
        if (stack.isEmpty()) {
            return 0;
        }
        if (stack.getItem() instanceof SwordItem || stack.getItem() instanceof AxeItem) {
            return 50;
        }
        if (stack.getItem() instanceof PickaxeItem) {
            return 33;
        }
        if (stack.getItem() instanceof ShovelItem) {
            return 25;
        }
        return fallbackChance;
    }

    /**
     * Picks the enabled, still-attached limb whose box the trace reaches first, by squared
     * distance from the trace start to the clip point, or to the trace end when that end lies
     * inside the box.
     */
    private static Optional<LimbHit> findHit(LivingEntity target, DamageSource source, int detachedMask) {
        TraceSegment trace = buildTrace(target, source);
        if (trace == null) {
            return Optional.empty();
        }

        LimbHit bestHit = null;
        double bestDistance = Double.MAX_VALUE;

        for (Limb limb : Limb.values()) {
            if ((detachedMask & limb.bit()) != 0 || !isLimbEnabled(target, limb)) {
                continue;
            }

            // Inflating by 0.08 on every side widens each box by 0.16 per axis, making glancing
            // hits count.
            AABB limbBox = getLimbBox(target, limb).inflate(0.08);
            Optional<Vec3> clipped = limbBox.clip(trace.start(), trace.end());
            // A segment ending inside the box counts even without a clip result, covering
            // projectiles already embedded in the limb.
            if (clipped.isEmpty() && !limbBox.contains(trace.end())) {
                continue;
            }

            Vec3 hitPos = clipped.orElse(trace.end());
            double distance = trace.start().distanceToSqr(hitPos);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestHit = new LimbHit(limb);
            }
        }

        return Optional.ofNullable(bestHit);
    }

    /**
     * Animals can only lose their head, and only with animal decapitation on; other entities
     * follow the per-limb switches.
     */
    private static boolean isLimbEnabled(LivingEntity target, Limb limb) {
        if (isSupportedAnimal(target)) {
            return limb == Limb.HEAD && Config.COMMON.enableAnimalDecapitation.get();
        }

        return switch (limb) {
            case HEAD -> Config.COMMON.enableHeadAmputation.get();
            case LEFT_ARM, RIGHT_ARM -> Config.COMMON.enableArmAmputation.get();
            case LEFT_LEG, RIGHT_LEG -> Config.COMMON.enableLegAmputation.get();
        };
    }

    /**
     * A projectile's segment runs from its position minus its velocity to its position; if that
     * step is under 0.01 blocks (squared below 1.0E-4) the start moves to the shooter's eyes.
     * Melee traces along the look direction for at least 3 blocks or center distance plus 1: 4.5
     * blocks gives 5.5. Any other source returns null, so no limb is hit.
     */
    private static TraceSegment buildTrace(LivingEntity target, DamageSource source) {
        Entity directEntity = source.getDirectEntity();
        if (directEntity instanceof Projectile projectile) {
            Vec3 end = projectile.position();
            Vec3 start = end.subtract(projectile.getDeltaMovement());
            if (start.distanceToSqr(end) < 1.0E-4D && source.getEntity() instanceof LivingEntity attacker) {
                start = attacker.getEyePosition();
            }
            return new TraceSegment(start, end);
        }

        Entity sourceEntity = source.getEntity();
        if (sourceEntity instanceof LivingEntity attacker) {
            Vec3 start = attacker.getEyePosition();
            double reach = Math.max(3.0D, start.distanceTo(target.getBoundingBox().getCenter()) + 1.0D);
            Vec3 traceEnd = start.add(attacker.getLookAngle().scale(reach));
            return new TraceSegment(start, traceEnd);
        }

        return null;
    }

    /**
     * Boxes are placed around the entity's own X and Z position; for animals every limb maps to
     * one cube head box, since isLimbEnabled only admits HEAD for them.
     */
    private static AABB getLimbBox(LivingEntity living, Limb limb) {
        AABB bounds = living.getBoundingBox();
        double centerX = living.getX();
        double centerZ = living.getZ();

        if (isSupportedAnimal(living)) {
            double headRadius = headRadiusForAnimal(living);
            double headY = bounds.minY + bounds.getYsize() * headHeightFactorForAnimal(living);
            return new AABB(centerX - headRadius, headY - headRadius, centerZ - headRadius,
                    centerX + headRadius, headY + headRadius, centerZ + headRadius);
        }

        if (limb == Limb.HEAD) {
            // A humanoid of width 0.6 gets radius max(0.24, 0.27) = 0.27, centered 0.1 below eye
            // height.
            double headRadius = Math.max(0.24D, living.getBbWidth() * 0.45D);
            double headY = bounds.minY + living.getEyeHeight() - 0.1D;
            return new AABB(centerX - headRadius, headY - headRadius, centerZ - headRadius,
                    centerX + headRadius, headY + headRadius, centerZ + headRadius);
        }

        // The (cos, sin) vector of body yaw points sideways from the facing direction; left limbs
        // use it as is and right limbs negate it.
        double lateralOffset = Math.max(0.28D, living.getBbWidth() * 0.55D);
        double yaw = Math.toRadians(living.yBodyRot);
        double offsetX = Math.cos(yaw) * lateralOffset;
        double offsetZ = Math.sin(yaw) * lateralOffset;
        if (limb == Limb.RIGHT_ARM) {
            offsetX *= -1.0D;
            offsetZ *= -1.0D;
        }

        if (limb.isLeg()) {
            double legOffset = Math.max(0.14D, living.getBbWidth() * 0.22D);
            double legOffsetX = Math.cos(yaw) * legOffset;
            double legOffsetZ = Math.sin(yaw) * legOffset;
            if (limb == Limb.RIGHT_LEG) {
                legOffsetX *= -1.0D;
                legOffsetZ *= -1.0D;
            }

            // Legs span 2% to 52% of entity height, with a 0.36-wide footprint shifted sideways by
            // max(0.14, width times 0.22).
            double legMinY = bounds.minY + bounds.getYsize() * 0.02D;
            double legMaxY = bounds.minY + bounds.getYsize() * 0.52D;
            return new AABB(centerX + legOffsetX - 0.18D, legMinY, centerZ + legOffsetZ - 0.18D,
                    centerX + legOffsetX + 0.18D, legMaxY, centerZ + legOffsetZ + 0.18D);
        }

        // Arms are 0.36 by 0.68 by 0.36 boxes centered at 68% of entity height and pushed out by
        // the wider lateral offset.
        double armY = bounds.minY + bounds.getYsize() * 0.68D;
        return new AABB(centerX + offsetX - 0.18D, armY - 0.34D, centerZ + offsetZ - 0.18D,
                centerX + offsetX + 0.18D, armY + 0.34D, centerZ + offsetZ + 0.18D);
    }

    private static boolean isSupportedAnimal(LivingEntity living) {
        return living instanceof Cow || living instanceof Pig || living instanceof Sheep || living instanceof Chicken;
    }

    /**
     * Cube half-size per animal: chickens 0.18, cows 0.34, pigs and sheep 0.28.
     */
    private static double headRadiusForAnimal(LivingEntity living) {
        if (living instanceof Chicken) {
            return 0.18D;
        }
        return living instanceof Cow ? 0.34D : 0.28D;
    }

    /**
     * Fraction of box height for the head center; an animal 1.0 tall with factor 0.76 has its head
     * center 0.76 above its feet.
     */
    private static double headHeightFactorForAnimal(LivingEntity living) {
        if (living instanceof Chicken) {
            return 0.72D;
        }
        return living instanceof Cow ? 0.76D : 0.74D;
    }

    /**
     * A limb already in the mask returns early, so the gib, slot clearing and packet happen once
     * per limb.
     */
    private static void detachLimb(LivingEntity living, Limb limb) {
        int currentMask = DETACHED_LIMBS.getOrDefault(living, 0);
        if ((currentMask & limb.bit()) != 0) {
            return;
        }

        DETACHED_LIMBS.put(living, currentMask | limb.bit());
        if (limb.isArm()) {
            EquipmentSlot slot = GibHelper.armEquipmentSlot(living, limb);
            living.setItemSlot(slot, ItemStack.EMPTY);

            // Emptying a skeleton's main hand needs reassessWeaponGoal so its attack goal matches
            // the now-empty hand.
            if (slot == EquipmentSlot.MAINHAND && living instanceof AbstractSkeleton skeleton) {
                skeleton.reassessWeaponGoal();
            }
        } else if (limb == Limb.HEAD && !(living instanceof Player)) {
            int delayTicks = Config.getHeadlessDeathDelayTicks(isSupportedAnimal(living));
            if (Config.COMMON.headlessDeath.get() && delayTicks > 0) {
                // putIfAbsent keeps a running countdown, and a delay of zero or less never
                // schedules a death.
                HEADLESS_TIME.putIfAbsent(living, delayTicks);
            }
        }

        // The slowdown applies at once instead of waiting for the next server tick.
        updateLegPenalty(living, currentMask | limb.bit());
        living.level().addFreshEntity(new GibEntity(living.level(), living, limb));

        PacketDistributor.sendToPlayersTrackingEntityAndSelf(living, new PacketDetachLimb(living.getId(), limb.ordinal()));
    }

    /**
     * Players are never slowed. One missing leg multiplies final speed by 0.75 and two by 0.65,
     * through ADD_MULTIPLIED_TOTAL.
     */
    private static void updateLegPenalty(LivingEntity living, int mask) {
        if (living instanceof Player) {
            return;
        }

        AttributeInstance movementSpeed = living.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movementSpeed == null) {
            return;
        }

        int missingLegs = countMissingLegs(mask);
        double penalty = missingLegs >= 2 ? -0.35D : missingLegs == 1 ? -0.25D : 0.0D;

        // The old modifier must go first because the attribute instance rejects a second modifier
        // with the same id.
        AttributeModifier existing = movementSpeed.getModifier(LEG_SPEED_MODIFIER_ID);
        if (existing != null) {
            movementSpeed.removeModifier(existing);
        }

        if (penalty != 0.0D) {
            movementSpeed.addTransientModifier(new AttributeModifier(LEG_SPEED_MODIFIER_ID, penalty, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Unlike updateLegPenalty this does not exempt players, so any living entity's modifier is
     * removed.
     */
    private static void clearLegPenalty(LivingEntity living) {
        AttributeInstance movementSpeed = living.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movementSpeed == null) {
            return;
        }

        AttributeModifier existing = movementSpeed.getModifier(LEG_SPEED_MODIFIER_ID);
        if (existing != null) {
            movementSpeed.removeModifier(existing);
        }
    }

    /**
     * Returns 0 to 2, counting only the two leg bits and ignoring head and arm bits.
     */
    private static int countMissingLegs(int mask) {
        int count = 0;
        if ((mask & Limb.LEFT_LEG.bit()) != 0) {
            count++;
        }
        if ((mask & Limb.RIGHT_LEG.bit()) != 0) {
            count++;
        }
        return count;
    }

    /**
     * Endpoints of the hit trace used for box clipping and distance ranking.
     */
    private record TraceSegment(Vec3 start, Vec3 end) {
    }

    private record LimbHit(Limb limb) {
    }

}
