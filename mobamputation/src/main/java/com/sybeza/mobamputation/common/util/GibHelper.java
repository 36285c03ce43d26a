/*
 * Works out where and how a severed part leaves a mob: its spawn point, launch motion and spin,
 * plus which look, hand slot and bleeding rule apply. woundOrigin builds on limbOrigin and changes
 * only animal heads. Every random value comes from the entity's own random source. The methods
 * share no state, so they can be called in any order.
 */
package com.sybeza.mobamputation.common.util;

import com.sybeza.mobamputation.common.Limb;
import com.sybeza.mobamputation.common.entity.GibEntity;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.skeleton.Stray;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class GibHelper {
	private GibHelper() {
	}

	/**
	 * The head sits at eye height above the box bottom. Legs sit at 36% and arms at 72% of the box
	 * height, pushed sideways along the body. For example, width 0.6 at yaw 0 puts arms at ±0.312
	 * on X and legs at ±0.14, because 0.132 falls below the 0.14 floor.
	 */
	public static Vec3 limbOrigin(final LivingEntity living, final Limb limb) {
		final AABB bounds = living.getBoundingBox();
		final double x = living.getX();
		final double z = living.getZ();

		if (limb == Limb.HEAD)
			return new Vec3(x, bounds.minY + living.getEyeHeight(), z);

		final double yaw = Math.toRadians(living.yBodyRot);
		final double y = limb.isLeg() ? bounds.minY + (bounds.getYsize() * 0.36) : bounds.minY + (bounds.getYsize() * 0.72);
		final double offset = limb.isLeg() ? Math.max(0.14D, living.getBbWidth() * 0.22D) : Math.max(0.28D, living.getBbWidth() * 0.52D);
		// In Minecraft's axes, (cos, sin) of the body yaw points to the entity's left, so left
		// limbs keep this offset and right limbs flip it.
		double offsetX = Math.cos(yaw) * offset;
		double offsetZ = Math.sin(yaw) * offset;

		if (limb == Limb.RIGHT_ARM || limb == Limb.RIGHT_LEG) {
			offsetX *= -1.0D;
			offsetZ *= -1.0D;
		}

		return new Vec3(x + offsetX, y, z + offsetZ);
	}

	/**
	 * Heads of the four supported animals move forward along the facing vector (-sin, cos) instead
	 * of using eye height. For example, a cow 0.9 wide gets 0.288 forward at 68% of its height,
	 * while a chicken gets a fixed 0.10 at 56%.
	 */
	public static Vec3 woundOrigin(final LivingEntity living, final Limb limb) {
		if (limb == Limb.HEAD && !isSupportedAnimal(living))
			return limbOrigin(living, limb);

		if (limb == Limb.HEAD) {
			final AABB bounds = living.getBoundingBox();
			final float yawRadians = living.yBodyRot * ((float) Math.PI / 180F);
			final double forwardOffset = living instanceof Chicken ? 0.10D : Math.max(0.18D, living.getBbWidth() * 0.32D);
			final double x = living.getX() - Math.sin(yawRadians) * forwardOffset;
			final double z = living.getZ() + Math.cos(yawRadians) * forwardOffset;
			final double y = bounds.minY + (living instanceof Chicken ? bounds.getYsize() * 0.56D : bounds.getYsize() * 0.68D);
			return new Vec3(x, y, z);
		}

		return limbOrigin(living, limb);
	}

	/**
	 * Motion starts at 1.05 times the entity's current motion plus up to 0.2 of random lift. Heads
	 * keep 55% of the horizontal motion and 45% of the vertical, lift included. Other limbs get
	 * ±0.03 of horizontal jitter instead.
	 */
	public static Vec3 launchVelocity(final LivingEntity living, final Limb limb) {
		double motionX = living.getDeltaMovement().x * 1.05D;
		double motionY = living.getDeltaMovement().y * 1.05D + living.getRandom().nextDouble() * 0.2D;
		double motionZ = living.getDeltaMovement().z * 1.05D;

		if (limb == Limb.HEAD) {
			motionX *= 0.55D;
			motionY *= 0.45D;
			motionZ *= 0.55D;
		} else {
			motionX += (living.getRandom().nextDouble() - 0.5D) * 0.06D;
			motionZ += (living.getRandom().nextDouble() - 0.5D) * 0.06D;
		}

		return new Vec3(motionX, motionY, motionZ);
	}

	/**
	 * The magnitude is 4..12 for heads and 10..28 for other limbs, with a random sign; yawSpin
	 * uses the same formula with fresh draws.
	 */
	public static float pitchSpin(final LivingEntity living, final Limb limb) {
		return limb == Limb.HEAD ? (4.0F + living.getRandom().nextFloat() * 8.0F) * signed(living) : (10.0F + living.getRandom().nextFloat() * 18.0F) * signed(living);
	}

	public static float yawSpin(final LivingEntity living, final Limb limb) {
		return limb == Limb.HEAD ? (4.0F + living.getRandom().nextFloat() * 8.0F) * signed(living) : (10.0F + living.getRandom().nextFloat() * 18.0F) * signed(living);
	}

	/**
	 * Order matters because subclasses must be tested before their parents. WitherSkeleton and
	 * Stray are AbstractSkeletons, and Husk, Drowned, ZombieVillager and ZombifiedPiglin are
	 * Zombies. Any entity that matches nothing falls back to ZOMBIE.
	 */
	public static GibEntity.Appearance appearanceFor(final LivingEntity living) {
		if (living instanceof WitherSkeleton)
			return GibEntity.Appearance.WITHER_SKELETON;

		if (living instanceof Stray)
			return GibEntity.Appearance.STRAY;

		if (living instanceof AbstractSkeleton)
			return GibEntity.Appearance.SKELETON;

		if (living instanceof Player)
			return GibEntity.Appearance.PLAYER;

		if (living instanceof Husk)
			return GibEntity.Appearance.HUSK;

		if (living instanceof Drowned)
			return GibEntity.Appearance.DROWNED;

		if (living instanceof ZombieVillager)
			return GibEntity.Appearance.ZOMBIE_VILLAGER;

		if (living instanceof ZombifiedPiglin)
			return GibEntity.Appearance.ZOMBIFIED_PIGLIN;

		if (living instanceof Zombie)
			return GibEntity.Appearance.ZOMBIE;

		if (living instanceof Cow)
			return GibEntity.Appearance.COW;

		if (living instanceof Pig)
			return GibEntity.Appearance.PIG;

		if (living instanceof Sheep)
			return GibEntity.Appearance.SHEEP;

		if (living instanceof Chicken)
			return GibEntity.Appearance.CHICKEN;

		return GibEntity.Appearance.ZOMBIE;
	}

	/**
	 * The arm on the same side as the main arm maps to MAINHAND and the other arm to OFFHAND. Any
	 * limb other than LEFT_ARM counts as the right side.
	 */
	public static EquipmentSlot armEquipmentSlot(final LivingEntity living, final Limb limb) {
		final boolean mainHandOnLeft = living.getMainArm() == HumanoidArm.LEFT;
		final boolean leftArm = limb == Limb.LEFT_ARM;
		return leftArm == mainHandOnLeft ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
	}

	/**
	 * Zombie subclasses such as Husk pass this test, while skeletons do not.
	 */
	public static boolean canBleed(final LivingEntity living) {
		return living instanceof Zombie || living instanceof Player || living instanceof Cow || living instanceof Pig || living instanceof Sheep || living instanceof Chicken;
	}

	public static boolean isSupportedAnimal(final LivingEntity living) {
		return living instanceof Cow || living instanceof Pig || living instanceof Sheep || living instanceof Chicken;
	}

	private static float signed(final LivingEntity living) {
		return living.getRandom().nextBoolean() ? 1.0F : -1.0F;
	}
}
