/*
 * Decides and applies limb loss for living entities on the server. When a supported entity is
 * hurt, a segment from the projectile's last movement or the attacker's eyes is tested against
 * rough per-limb boxes, and the nearest enabled, still-attached limb is chosen. A percentage roll,
 * built from config, tool and projectile rules, then decides whether that limb comes off. Detached
 * limbs are kept as a bitmask per entity, which drives gib spawning, packets to players, a leg
 * speed modifier and an optional countdown that kills headless non-players. register hooks only
 * tracking, end-of-tick and stopping events; onLivingHurt and onEntityLeave are entry points for
 * other callers.
 */
package com.sybeza.mobamputation.common.core;

import com.sybeza.mobamputation.common.Limb;
import com.sybeza.mobamputation.common.entity.GibEntity;
import com.sybeza.mobamputation.common.network.MobAmputationNetwork;
import com.sybeza.mobamputation.common.packet.PacketDetachLimb;
import com.sybeza.mobamputation.common.util.GibHelper;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// Server-side authority for dismemberment logic and world state changes.
public final class EventHandlerServer {
    /**
     * A fixed identifier lets the same speed modifier be found and replaced each tick instead of
     * stacking a new one.
     */
    private static final Identifier LEG_SPEED_MODIFIER_ID =
        Identifier.fromNamespaceAndPath("mobamputation", "37950609-8f5e-4d73-9dca-8ea690aa0ee4");
    /**
     * Maps each entity to an OR of Limb.bit() values for limbs it has lost; identity keys tie an
     * entry to that exact entity object, and entries are dropped on death, leave or server stop.
     */
    private static final Map<LivingEntity, Integer> DETACHED_LIMBS = new IdentityHashMap<>();
    /**
     * Ticks left before a headless entity is killed; filled only for non-players that lost their
     * head while headlessDeath is on and the delay is positive.
     */
    private static final Map<LivingEntity, Integer> HEADLESS_TIME = new IdentityHashMap<>();

    private EventHandlerServer() {
    }

    public static void register() {
        // The Fabric callback supplies the tracked entity first and the player second, so the
        // arguments are swapped to match onStartTracking.
        EntityTrackingEvents.START_TRACKING.register((target, player) -> onStartTracking(player, target));
        ServerTickEvents.END_SERVER_TICK.register(server -> onServerTick());
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> onServerStopping());
    }

    /**
     * Cheap rejections run first: client side, dead, baby, unsupported type, non-positive damage,
     * then self-damage.
     */
    public static void onLivingHurt(LivingEntity target, DamageSource source, float amount) {
        if (target.level().isClientSide() || !target.isAlive() || target.isBaby()) {
            return;
        }
        // Only living bodies that are explicitly supported by the current config should ever be gibbed.
        if (!isSupported(target) || amount <= 0.0F) {
            return;
        }

        Entity directEntity = source.getDirectEntity();
        Entity attacker = source.getEntity();
        // Damage from the target itself, directly or through its own projectile, never gibs.
        if (target == attacker || target == directEntity) {
            return;
        }

        // Passing the current mask keeps already-lost limbs out of hit selection; once every
        // enabled limb is gone, no hit is found.
        int detachedMask = DETACHED_LIMBS.getOrDefault(target, 0);
        Optional<LimbHit> hit = findHit(target, source, detachedMask);
        // Short-circuiting means the random roll is taken only when the trace actually touched a
        // limb.
        if (hit.isEmpty() || !shouldDetach(attacker, directEntity, target, target.getRandom())) {
            return;
        }

        detachLimb(target, hit.get().limb());
    }

    /**
     * Sends one packet per lost limb, in Limb.values() order, so a player who starts tracking an
     * entity sees every detachment made before it came into view.
     */
    public static void onStartTracking(ServerPlayer player, Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            return;
        }

        int mask = DETACHED_LIMBS.getOrDefault(living, 0);
        if (mask == 0) {
            return;
        }

        for (Limb limb : Limb.values()) {
            if ((mask & limb.bit()) != 0) {
                // Newly tracked players need the current cumulative detachment state replayed once.
                MobAmputationNetwork.sendToPlayer(player, new PacketDetachLimb(living.getId(), limb.ordinal()));
            }
        }
    }

    /**
     * Removing both map entries here means the server keeps no detachment record for the entity
     * afterwards.
     */
    public static void onEntityLeave(Entity entity) {
        if (entity.level().isClientSide() || !(entity instanceof LivingEntity living)) {
            return;
        }

        // Entity unload is a cleanup boundary for attributes and headless timers.
        clearLegPenalty(living);
        DETACHED_LIMBS.remove(living);
        HEADLESS_TIME.remove(living);
    }

    /**
     * The first loop drops dead entities from both maps and removes their speed modifier; the
     * second advances headless countdowns.
     */
    public static void onServerTick() {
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
            // Missing-leg movement penalties are reapplied every tick.
            updateLegPenalty(living, entry.getValue());
        }

        Iterator<Map.Entry<LivingEntity, Integer>> iterator = HEADLESS_TIME.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<LivingEntity, Integer> entry = iterator.next();
            LivingEntity living = entry.getKey();
            if (!living.isAlive()) {
                iterator.remove();
                continue;
            }

            // With a stored delay of 3 the value goes 2, then 1, and on the third tick it reaches
            // 0 and the kill is applied.
            int remaining = entry.getValue() - 1;
            if (remaining <= 0) {
                // Kill the headless entity once its delay has run out.
                living.hurt(living.level().damageSources().genericKill(), 200.0F);
                iterator.remove();
            } else {
                entry.setValue(remaining);
            }
        }
    }

    public static void onServerStopping() {
        DETACHED_LIMBS.clear();
        HEADLESS_TIME.clear();
    }

    /**
     * The blacklist is checked first so it overrides every type rule; zombies and skeletons need
     * no flag, players and the four animals each need their own toggle.
     */
    private static boolean isSupported(LivingEntity living) {
        if (Config.isMobBlacklisted(living)) {
            return false;
        }

        return living instanceof Zombie
            || living instanceof AbstractSkeleton
            || (Config.COMMON.playerGibs.get() && living instanceof Player)
            || (Config.COMMON.enableAnimalDecapitation.get() && isSupportedAnimal(living));
    }

    /**
     * Works in whole percent. For a projectile, an explicit configured chance wins; otherwise it
     * uses 33 when toolEffect is on, or gibChance when it is off. For melee with toolEffect, an
     * item rule wins, then the tool category; without toolEffect only an item rule replaces
     * gibChance.
     */
    private static boolean shouldDetach(Entity attacker, Entity directEntity, LivingEntity target, RandomSource random) {
        int chance = Config.COMMON.gibChance.get();
        if (directEntity instanceof Projectile projectile) {
            // Projectiles follow their own allowlist and chance rules instead of the held item's.
            OptionalInt configuredChance = Config.getProjectileChance(projectile);
            // A projectile with its own configured chance still gibs when general projectile
            // gibbing is turned off.
            if (!Config.COMMON.allowProjectileGibbing.get() && configuredChance.isEmpty()) {
                return false;
            }
            chance = configuredChance.orElse(Config.COMMON.toolEffect.get() ? 33 : chance);
        } else if (attacker instanceof LivingEntity attackerLiving && Config.COMMON.toolEffect.get()) {
            // Explicit item rules take precedence over the tool category chances.
            OptionalInt configuredChance = AmputationRuleConfig.resolveChance(attackerLiving.getMainHandItem());
            chance = configuredChance.isPresent()
                ? configuredChance.getAsInt()
                : getToolChance(attackerLiving.getMainHandItem(), chance);
        } else if (attacker instanceof LivingEntity attackerLiving) {
            OptionalInt configuredChance = AmputationRuleConfig.resolveChance(attackerLiving.getMainHandItem());
            if (configuredChance.isPresent()) {
                chance = configuredChance.getAsInt();
            }
        }

        // Example: 30 becomes 60, while 70 doubles to 140 and is capped to 100.
        if (isSupportedAnimal(target)) {
            // Animals get double the chance, capped at 100.
            chance = Math.min(100, chance * 2);
        }

        // nextInt(100) yields 0 to 99, so 100 always detaches and 0 or less never does.
        return chance > 0 && random.nextInt(100) < chance;
    }

    /**
     * An empty hand returns 0, so bare-handed hits never gib under toolEffect. Tags are checked in
     * order, so an item in several tags takes the first match.
     */
    private static int getToolChance(ItemStack stack, int fallbackChance) {
        if (stack.isEmpty()) {
            return 0;
        }
        if (stack.is(ItemTags.SWORDS) || stack.is(ItemTags.AXES)) {
            return 50;
        }
        if (stack.is(ItemTags.PICKAXES)) {
            return 33;
        }
        if (stack.is(ItemTags.SHOVELS)) {
            return 25;
        }
        return fallbackChance;
    }

    /**
     * Returns the limb whose inflated box the trace reaches closest to its start. Squared
     * distances are compared, and the strict less-than keeps the earlier limb in Limb.values()
     * order on a tie.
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

            // A small inflate makes limb hits a bit more forgiving.
            AABB limbBox = getLimbBox(target, limb).inflate(0.08D);
            Optional<Vec3> clipped = limbBox.clip(trace.start(), trace.end());
            // When clip finds no crossing but the trace ends inside the box, the end point is used
            // as the hit position.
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
     * Animals can only lose a head, and only with animal decapitation on. The switch names all
     * five limbs, so a new Limb constant needs a case here.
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
     * A projectile's segment runs from where it was one movement step ago to where it is now; a
     * near-still projectile starts from the shooter's eyes instead. Returns null when neither a
     * projectile nor a living attacker exists, which yields no hit.
     */
    private static TraceSegment buildTrace(LivingEntity target, DamageSource source) {
        Entity directEntity = source.getDirectEntity();
        if (directEntity instanceof Projectile projectile) {
            Vec3 end = projectile.position();
            Vec3 start = end.subtract(projectile.getDeltaMovement());
            // 1.0E-4 is a squared length, so this catches movement under 0.01 blocks.
            if (start.distanceToSqr(end) < 1.0E-4D) {
                if (source.getEntity() instanceof LivingEntity attacker) {
                    start = attacker.getEyePosition();
                }
            }
            return new TraceSegment(start, end);
        }

        if (source.getEntity() instanceof LivingEntity attacker) {
            Vec3 start = attacker.getEyePosition();
            // Reach is at least 3 and otherwise runs 1 past the target's center: a center 2.5 away
            // gives 3.5, one 1.0 away gives 3.
            double reach = Math.max(3.0D, start.distanceTo(target.getBoundingBox().getCenter()) + 1.0D);
            Vec3 traceEnd = start.add(attacker.getLookAngle().scale(reach));
            return new TraceSegment(start, traceEnd);
        }

        return null;
    }

    /**
     * Builds approximate boxes from the body bounds and body yaw. Supported animals get a single
     * head-sized cube whatever limb is asked for, since isLimbEnabled only lets HEAD through for
     * them.
     */
    private static AABB getLimbBox(LivingEntity living, Limb limb) {
        AABB bounds = living.getBoundingBox();
        double centerX = living.getX();
        double centerZ = living.getZ();

        if (isSupportedAnimal(living)) {
            double headRadius = headRadiusForAnimal(living);
            double headY = bounds.minY + bounds.getYsize() * headHeightFactorForAnimal(living);
            return new AABB(
                centerX - headRadius, headY - headRadius, centerZ - headRadius,
                centerX + headRadius, headY + headRadius, centerZ + headRadius
            );
        }

        if (limb == Limb.HEAD) {
            // A width of 0.6 gives radius max(0.24, 0.27) = 0.27, centered 0.1 below eye height.
            double headRadius = Math.max(0.24D, living.getBbWidth() * 0.45D);
            double headY = bounds.minY + living.getEyeHeight() - 0.1D;
            return new AABB(
                centerX - headRadius, headY - headRadius, centerZ - headRadius,
                centerX + headRadius, headY + headRadius, centerZ + headRadius
            );
        }

        // Left and right sit along (cos yaw, sin yaw); negating for the right side mirrors the
        // box. A width of 0.6 puts each arm 0.33 from center.
        double lateralOffset = Math.max(0.28D, living.getBbWidth() * 0.55D);
        double yaw = Math.toRadians(living.yBodyRot);
        double offsetX = Math.cos(yaw) * lateralOffset;
        double offsetZ = Math.sin(yaw) * lateralOffset;
        if (limb == Limb.RIGHT_ARM) {
            offsetX *= -1.0D;
            offsetZ *= -1.0D;
        }

        if (limb.isLeg()) {
            // Legs sit closer to the body center than arms and cover the lower half of the bounds.
            double legOffset = Math.max(0.14D, living.getBbWidth() * 0.22D);
            double legOffsetX = Math.cos(yaw) * legOffset;
            double legOffsetZ = Math.sin(yaw) * legOffset;
            if (limb == Limb.RIGHT_LEG) {
                legOffsetX *= -1.0D;
                legOffsetZ *= -1.0D;
            }
            // For a height of 2.0 the leg box spans 0.04 to 1.04 above the feet.
            double legMinY = bounds.minY + bounds.getYsize() * 0.02D;
            double legMaxY = bounds.minY + bounds.getYsize() * 0.52D;
            return new AABB(
                centerX + legOffsetX - 0.18D, legMinY, centerZ + legOffsetZ - 0.18D,
                centerX + legOffsetX + 0.18D, legMaxY, centerZ + legOffsetZ + 0.18D
            );
        }

        // Arm boxes are 0.36 wide and 0.68 tall, centered at 68% of body height.
        double armY = bounds.minY + bounds.getYsize() * 0.68D;
        return new AABB(
            centerX + offsetX - 0.18D, armY - 0.34D, centerZ + offsetZ - 0.18D,
            centerX + offsetX + 0.18D, armY + 0.34D, centerZ + offsetZ + 0.18D
        );
    }

    private static boolean isSupportedAnimal(LivingEntity living) {
        return living instanceof Cow
            || living instanceof Pig
            || living instanceof Sheep
            || living instanceof Chicken;
    }

    /**
     * Pigs and sheep share the default size.
     */
    private static double headRadiusForAnimal(LivingEntity living) {
        if (living instanceof Chicken) {
            return 0.18D;
        }
        if (living instanceof Cow) {
            return 0.34D;
        }
        return 0.28D;
    }

    /**
     * Fraction of body height at which the animal head box is centered.
     */
    private static double headHeightFactorForAnimal(LivingEntity living) {
        if (living instanceof Chicken) {
            return 0.72D;
        }
        if (living instanceof Cow) {
            return 0.76D;
        }
        return 0.74D;
    }

    /**
     * A limb that is already gone returns early, so no second gib, packet or countdown is made.
     * The new mask is stored before anything else reads it.
     */
    private static void detachLimb(LivingEntity living, Limb limb) {
        int currentMask = DETACHED_LIMBS.getOrDefault(living, 0);
        if ((currentMask & limb.bit()) != 0) {
            return;
        }

        DETACHED_LIMBS.put(living, currentMask | limb.bit());
        GibEntity gib = new GibEntity(living.level(), living, limb);
        if (limb.isArm()) {
            // The arm's equipment slot is emptied; a skeleton that loses its main hand reassesses
            // its weapon goal.
            EquipmentSlot slot = GibHelper.armEquipmentSlot(living, limb);
            living.setItemSlot(slot, ItemStack.EMPTY);
            if (slot == EquipmentSlot.MAINHAND && living instanceof AbstractSkeleton skeleton) {
                skeleton.reassessWeaponGoal();
            }
        } else if (limb == Limb.HEAD && !(living instanceof Player)) {
            int delayTicks = Config.getHeadlessDeathDelayTicks(isSupportedAnimal(living));
            if (Config.COMMON.headlessDeath.get() && delayTicks > 0) {
                // putIfAbsent keeps an already running countdown instead of restarting it.
                HEADLESS_TIME.putIfAbsent(living, delayTicks);
            }
        }

        // Applied now so the slowdown takes effect without waiting for the next tick.
        updateLegPenalty(living, currentMask | limb.bit());
        living.level().addFreshEntity(gib);
        MobAmputationNetwork.sendToTrackingAndSelf(living, new PacketDetachLimb(living.getId(), limb.ordinal()));
    }

    /**
     * Players are exempt. ADD_MULTIPLIED_TOTAL scales final speed, so one missing leg leaves 75%
     * speed and two leave 65%. The old modifier is removed before adding so the value can change,
     * and transient modifiers are not saved with the entity.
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
        double penalty = switch (missingLegs) {
            case 0 -> 0.0D;
            case 1 -> -0.25D;
            default -> -0.35D;
        };

        AttributeModifier existing = movementSpeed.getModifier(LEG_SPEED_MODIFIER_ID);
        if (existing != null) {
            movementSpeed.removeModifier(existing);
        }
        if (penalty != 0.0D) {
            movementSpeed.addTransientModifier(new AttributeModifier(
                LEG_SPEED_MODIFIER_ID,
                penalty,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
            ));
        }
    }

    /**
     * Unlike updateLegPenalty this has no player check, so it removes the modifier from any entity
     * that has it.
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
     * Only the two leg bits count; arms and head do not affect speed.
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

    private record TraceSegment(Vec3 start, Vec3 end) {
    }

    private record LimbHit(Limb limb) {
    }
}
