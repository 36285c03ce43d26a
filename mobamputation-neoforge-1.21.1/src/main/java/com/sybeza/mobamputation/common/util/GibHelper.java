/*
 * Computes spawn data for a severed body part: where it starts, how it flies and spins, which look
 * it takes, which hand slot an arm held, and whether the mob bleeds. woundOrigin falls back to
 * limbOrigin except for animal heads, and isSupportedAnimal detects that case. Random values come
 * from the entity's own random source, so each call advances it and repeated calls give different
 * results. No state is kept between calls.
 */
package com.sybeza.mobamputation.common.util;

import com.sybeza.mobamputation.common.Limb;
import com.sybeza.mobamputation.common.entity.GibEntity;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class GibHelper {
    private GibHelper() {
    }

    /**
     * A head is placed at eye height over the entity's centre. Other limbs sit at a fixed share of
     * the box height and are pushed sideways from the centre using the body yaw.
     */
    public static Vec3 limbOrigin(LivingEntity living, Limb limb) {
        AABB bb = living.getBoundingBox();
        double x = living.getX();
        double z = living.getZ();

        if (limb == Limb.HEAD) {
            return new Vec3(x, bb.minY + living.getEyeHeight(), z);
        }

        double yaw = Math.toRadians(living.yBodyRot);
        double y;
        double offset;

        if (limb.isLeg()) {
            // Legs sit at 36% of the box height and arms at 72%. The offset has a floor so narrow
            // mobs still spread their limbs apart: width 0.6 gives 0.14 for legs (0.132 is below
            // the floor) and 0.312 for arms.
            y = bb.minY + bb.getYsize() * 0.36;
            offset = Math.max(0.14D, living.getBbWidth() * 0.22D);
        } else {
            y = bb.minY + bb.getYsize() * 0.72;
            offset = Math.max(0.28D, living.getBbWidth() * 0.52D);
        }

        // The vector (cos, sin) of the yaw is perpendicular to the forward vector (-sin, cos) used
        // in woundOrigin, so this moves the point sideways rather than ahead.
        double lateralX = Math.cos(yaw) * offset;
        double lateralZ = Math.sin(yaw) * offset;

        // Right limbs are mirrored to the opposite side. Every other limb, left ones included,
        // keeps the unflipped offset.
        if (limb == Limb.RIGHT_ARM || limb == Limb.RIGHT_LEG) {
            lateralX *= -1.0D;
            lateralZ *= -1.0D;
        }

        return new Vec3(x + lateralX, y, z + lateralZ);
    }

    public static Vec3 woundOrigin(LivingEntity living, Limb limb) {
        // Animal heads sit in front of the body, so shift the origin forward along the body yaw
        if (limb == Limb.HEAD && isSupportedAnimal(living)) {
            AABB bb = living.getBoundingBox();
            float yaw = living.yBodyRot * ((float) Math.PI / 180F);
            // Chickens step forward a fixed 0.10. Other animals step max(0.18, width*0.32), so
            // width 0.9 gives 0.288.
            double forward = living instanceof Chicken ? 0.10D : Math.max(0.18D, living.getBbWidth() * 0.32D);
            double originX = living.getX() - Math.sin(yaw) * forward;
            double originZ = living.getZ() + Math.cos(yaw) * forward;
            // Both heights are shares of the box height, measured up from its bottom.
            double originY = bb.minY + (living instanceof Chicken ? bb.getYsize() * 0.56D : bb.getYsize() * 0.68D);
            return new Vec3(originX, originY, originZ);
        }

        return limbOrigin(living, limb);
    }

    /**
     * Each axis starts from 105% of the entity's current motion, and Y also gains a random lift of
     * 0 to 0.20, so a part keeps the momentum of the body it left.
     */
    public static Vec3 launchVelocity(LivingEntity living, Limb limb) {
        double forwardX = living.getDeltaMovement().x * 1.05D;
        double forwardY = living.getDeltaMovement().y * 1.05D + living.getRandom().nextDouble() * 0.20D;
        double forwardZ = living.getDeltaMovement().z * 1.05D;

        // Heads are damped to 55% horizontally and 45% vertically, lift included. Other parts
        // instead get a horizontal jitter of up to ±0.03 per axis.
        if (limb == Limb.HEAD) {
            forwardX *= 0.55D;
            forwardY *= 0.45D;
            forwardZ *= 0.55D;
        } else {
            forwardX += (living.getRandom().nextDouble() - 0.5D) * 0.06D;
            forwardZ += (living.getRandom().nextDouble() - 0.5D) * 0.06D;
        }

        return new Vec3(forwardX, forwardY, forwardZ);
    }

    /**
     * Spin magnitude is 4 to 12 for a head and 10 to 28 for other parts, with a random sign from
     * signed.
     */
    public static float pitchSpin(LivingEntity living, Limb limb) {
        if (limb == Limb.HEAD) {
            return (4.0F + living.getRandom().nextFloat() * 8.0F) * signed(living);
        }
        return (10.0F + living.getRandom().nextFloat() * 18.0F) * signed(living);
    }

    /**
     * Uses the same ranges as pitchSpin, but each call draws fresh random values, so the two spins
     * usually differ.
     */
    public static float yawSpin(LivingEntity living, Limb limb) {
        if (limb == Limb.HEAD) {
            return (4.0F + living.getRandom().nextFloat() * 8.0F) * signed(living);
        }
        return (10.0F + living.getRandom().nextFloat() * 18.0F) * signed(living);
    }

    /**
     * Subtypes must be tested before their parents: WitherSkeleton and Stray before
     * AbstractSkeleton, and Husk, Drowned, ZombieVillager and ZombifiedPiglin before Zombie.
     * Otherwise they would fall into the generic look.
     */
    public static GibEntity.Appearance appearanceFor(LivingEntity living) {
        if (living instanceof WitherSkeleton) {
            return GibEntity.Appearance.WITHER_SKELETON;
        }
        if (living instanceof Stray) {
            return GibEntity.Appearance.STRAY;
        }
        if (living instanceof AbstractSkeleton) {
            return GibEntity.Appearance.SKELETON;
        }
        if (living instanceof Player) {
            return GibEntity.Appearance.PLAYER;
        }
        if (living instanceof Husk) {
            return GibEntity.Appearance.HUSK;
        }
        if (living instanceof Drowned) {
            return GibEntity.Appearance.DROWNED;
        }
        if (living instanceof ZombieVillager) {
            return GibEntity.Appearance.ZOMBIE_VILLAGER;
        }
        if (living instanceof ZombifiedPiglin) {
            return GibEntity.Appearance.ZOMBIFIED_PIGLIN;
        }
        if (living instanceof Zombie) {
            return GibEntity.Appearance.ZOMBIE;
        }
        if (living instanceof Cow) {
            return GibEntity.Appearance.COW;
        }
        if (living instanceof Pig) {
            return GibEntity.Appearance.PIG;
        }
        if (living instanceof Sheep) {
            return GibEntity.Appearance.SHEEP;
        }
        if (living instanceof Chicken) {
            return GibEntity.Appearance.CHICKEN;
        }
        // Any entity not matched above gets the zombie look.
        return GibEntity.Appearance.ZOMBIE;
    }

    public static EquipmentSlot armEquipmentSlot(LivingEntity living, Limb limb) {
        // A limb maps to the main hand when its side matches the main arm. A right-handed entity
        // maps LEFT_ARM to OFFHAND and every other limb to MAINHAND, since only LEFT_ARM counts as
        // left here.
        boolean mainLeft = living.getMainArm() == HumanoidArm.LEFT;
        boolean left = limb == Limb.LEFT_ARM;
        return left == mainLeft ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public static boolean canBleed(LivingEntity living) {
        // Zombie also covers its vanilla subtypes such as Husk and Drowned. Skeleton types are not
        // listed, so they return false.
        return living instanceof Zombie
                || living instanceof Player
                || living instanceof Cow
                || living instanceof Pig
                || living instanceof Sheep
                || living instanceof Chicken;
    }

    /**
     * Only these four animal types get the forward-shifted head origin in woundOrigin.
     */
    public static boolean isSupportedAnimal(LivingEntity living) {
        return living instanceof Cow
                || living instanceof Pig
                || living instanceof Sheep
                || living instanceof Chicken;
    }

    /**
     * Each call consumes one random boolean, giving +1 or -1 with equal chance.
     */
    private static float signed(LivingEntity living) {
        return living.getRandom().nextBoolean() ? 1.0F : -1.0F;
    }
}
