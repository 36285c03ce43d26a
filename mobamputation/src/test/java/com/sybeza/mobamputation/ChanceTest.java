/*
 * Measures a cut chance as a percentage by replaying the same hit with forced rolls 0 to 99 and
 * finding the first roll that no longer cuts. Each replay clears the world, spawns a fresh target,
 * sets Steve's held item and strikes at the head with TestGame's forced roll, so every roll starts
 * from the same state. Setup restores the default config, enables animal decapitation and writes a
 * rules file with an empty blacklist that allows any item.
 */
package com.sybeza.mobamputation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sybeza.mobamputation.common.core.Config;

import java.util.List;
import java.util.function.IntPredicate;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The chance that a hit cuts, by tool, config, rules file, projectile and body.
class ChanceTest {
    @BeforeEach
    void setUp() {
        TestGame.resetConfig();
        Config.COMMON.enableAnimalDecapitation.set(true);
        TestGame.writeConfig("mobamputation/amputation_rules.json", "{\"mode\": \"blacklist\", \"allowAnyItem\": true, \"items\": []}");
    }

    // The lowest roll out of 100 at which a hit no longer cuts: the chance in percent.
    static int lowestMiss(IntPredicate cutsAtRoll) {
        // Assumes every roll below the chance cuts and none above it: a 33% chance cuts at rolls 0
        // to 32 and returns 33. A target that is always cut returns 100, and one that is never cut
        // returns 0.
        int roll = 0;
        while (roll < 100 && cutsAtRoll.test(roll)) {
            roll++;
        }
        return roll;
    }

    static int chance(EntityType<? extends LivingEntity> type, Item item) {
        return lowestMiss(roll -> cuts(type, item, roll));
    }

    static boolean cuts(EntityType<? extends LivingEntity> type, Item item, int roll) {
        TestGame.clear();
        LivingEntity target = TestGame.spawn(type, 0.0D, 0.0D);
        // A null item means an empty hand.
        TestGame.STEVE.setItemSlot(EquipmentSlot.MAINHAND, item == null ? ItemStack.EMPTY : new ItemStack(item));
        TestGame.strike(target, TestGame.headAim(target), roll);
        return !TestGame.gibs().isEmpty();
    }

    static int arrowChance() {
        return lowestMiss(roll -> {
            TestGame.clear();
            TestGame.shoot(TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D), 1.6D, roll);
            return !TestGame.gibs().isEmpty();
        });
    }

    @Test
    void theHeldToolSetsTheChance() {
        assertEquals(50, chance(EntityTypes.ZOMBIE, Items.IRON_SWORD));
        assertEquals(50, chance(EntityTypes.ZOMBIE, Items.IRON_AXE));
        assertEquals(33, chance(EntityTypes.ZOMBIE, Items.IRON_PICKAXE));
        assertEquals(25, chance(EntityTypes.ZOMBIE, Items.IRON_SHOVEL));
        // A bare hand never cuts.
        assertEquals(0, chance(EntityTypes.ZOMBIE, null));
        Config.COMMON.gibChance.set(60);
        // With gibChance set to 60, a stick cuts at 60%.
        assertEquals(60, chance(EntityTypes.ZOMBIE, Items.STICK));
    }

    @Test
    void withoutToolEffectEveryHitUsesGibChance() {
        Config.COMMON.toolEffect.set(false);
        Config.COMMON.gibChance.set(40);
        assertEquals(40, chance(EntityTypes.ZOMBIE, Items.IRON_SWORD));
        assertEquals(40, chance(EntityTypes.ZOMBIE, null));
        // With toolEffect off, arrows also fall back to gibChance.
        assertEquals(40, arrowChance());
    }

    @Test
    void rulesFileWhitelistsOrBlacklistsItemsByIdAndTag() {
        TestGame.writeConfig("mobamputation/amputation_rules.json", """
                {"mode": "whitelist", "allowAnyItem": false, "items": [
                  {"id": "minecraft:iron_sword", "chance": 0.2}, {"tag": "#minecraft:axes", "chance": 0.9}, {"id": "Not An Id!"}]}""");
        assertEquals(20, chance(EntityTypes.ZOMBIE, Items.IRON_SWORD));
        assertEquals(90, chance(EntityTypes.ZOMBIE, Items.IRON_AXE));
        assertEquals(0, chance(EntityTypes.ZOMBIE, Items.IRON_PICKAXE));

        TestGame.writeConfig("mobamputation/amputation_rules.json", """
                {"mode": "blacklist", "allowAnyItem": false, "items": [{"tag": "minecraft:swords"}]}""");
        // In blacklist mode, tags without '#' also match: the sword is blocked, while the unlisted
        // axe keeps its tool chance of 50.
        assertEquals(0, chance(EntityTypes.ZOMBIE, Items.IRON_SWORD));
        assertEquals(50, chance(EntityTypes.ZOMBIE, Items.IRON_AXE));
    }

    @Test
    void projectilesFollowAllowProjectileGibbingAndProjectileList() {
        assertEquals(33, arrowChance());
        Config.COMMON.allowProjectileGibbing.set(false);
        assertEquals(0, arrowChance());
        // Only the well-formed minecraft:arrow=70 entry takes effect, and it does so even with
        // allowProjectileGibbing off.
        Config.COMMON.projectileList.set(List.of("arrow", "=5", "minecraft:arrow=lots", "minecraft:arrow=70"));
        assertEquals(70, arrowChance());
        Config.COMMON.projectileList.set(List.of("net.minecraft.world.entity.projectile.arrow.Arrow=150"));
        // 150 cuts at every roll, so the measurement tops out at 100.
        assertEquals(100, arrowChance());
        Config.COMMON.projectileList.set(List.of("arrow=12"));
        // A bare name without a namespace matches too.
        assertEquals(12, arrowChance());
    }

    @Test
    void farmAnimalsDoubleTheChance() {
        // The pickaxe's 33 doubles to 66 for a cow, and the sword's 50 doubles to 100 for a
        // chicken.
        assertEquals(66, chance(EntityTypes.COW, Items.IRON_PICKAXE));
        assertEquals(100, chance(EntityTypes.CHICKEN, Items.IRON_SWORD));
    }
}
