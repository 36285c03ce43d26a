/*
 * Checks which mobs and limbs can be cut, using a seeded roll of 0 on each hit. Zombies and
 * skeletons are cut by default, players and farm animals only when their settings are on. Babies,
 * blacklisted mobs, self-hits and zero-damage hits are spared. headCut reports a cut by looking
 * for a gib whose owner UUID matches the target. Its type form clears the level first, so earlier
 * gibs cannot match.
 */
package com.sybeza.mobamputation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybeza.mobamputation.common.core.Config;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Who can be cut, and which limbs.
class TargetTest {
    @BeforeEach
    void setUp() {
        TestGame.reset();
    }

    static boolean headCut(LivingEntity target) {
        TestGame.cutHead(target);
        // Every gib is expected to carry an owner; a gib without one throws here.
        return TestGame.gibs().stream().anyMatch(gib -> gib.ownerUuid().orElseThrow().equals(target.getUUID()));
    }

    static boolean headCut(EntityType<? extends LivingEntity> type) {
        TestGame.clear();
        return headCut(TestGame.spawn(type, 0.0D, 0.0D));
    }

    @Test
    void zombiesAndSkeletonsAreCutPlayersAndFarmAnimalsWhenAllowed() {
        assertTrue(headCut(EntityTypes.ZOMBIE));
        assertTrue(headCut(EntityTypes.SKELETON));
        // Alex joins as a second player, and the next clear removes him along with everything else
        // but Steve.
        ServerPlayer alex = new ServerPlayer(TestGame.LEVEL, "Alex");
        TestGame.LEVEL.addNewPlayer(alex);
        // Players are spared until playerGibs is turned on.
        assertFalse(headCut(alex));
        Config.COMMON.playerGibs.set(true);
        assertTrue(headCut(alex));

        // Cows are spared while animal decapitation is off.
        assertFalse(headCut(EntityTypes.COW));
        Config.COMMON.enableAnimalDecapitation.set(true);
        for (EntityType<? extends LivingEntity> type : List.of(EntityTypes.COW, EntityTypes.PIG, EntityTypes.CHICKEN)) {
            assertTrue(headCut(type), type.toString());
        }
    }

    @Test
    void babiesBlacklistedMobsSelfHitsAndHarmlessHitsAreSpared() {
        Zombie baby = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        baby.setBaby(true);
        // A baby zombie is spared even with a roll of 0.
        assertFalse(headCut(baby));

        // Blacklist entries are entity type ids, so only the listed zombie is spared.
        Config.COMMON.mobBlacklist.set(List.of("minecraft:zombie"));
        assertFalse(headCut(EntityTypes.ZOMBIE));
        assertTrue(headCut(EntityTypes.SKELETON));
        Config.COMMON.mobBlacklist.set(List.of());

        TestGame.clear();
        Config.COMMON.playerGibs.set(true);
        TestGame.nextRoll(TestGame.STEVE, 0);
        // Even with player gibs on, Steve hitting himself cuts nothing.
        TestGame.STEVE.attack(TestGame.STEVE);
        assertTrue(TestGame.gibs().isEmpty());

        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        TestGame.aimAt(TestGame.STEVE, new Vec3(0.0D, 1.64D, 0.0D));
        TestGame.nextRoll(zombie, 0);
        // Steve aims at the zombie's head, yet a zero-damage hit from him leaves no gib.
        zombie.hurtServer(TestGame.LEVEL, TestGame.LEVEL.damageSources().playerAttack(TestGame.STEVE), 0.0F);
        assertTrue(TestGame.gibs().isEmpty());
    }

    @Test
    void eachLimbKindCanBeSwitchedOff() {
        Config.COMMON.enableHeadAmputation.set(false);
        Config.COMMON.enableArmAmputation.set(false);
        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        // With head and arm cuts off, both the head strike and the arm strike cut nothing.
        TestGame.strike(zombie, new Vec3(0.0D, 1.64D, 0.0D), 0);
        TestGame.strike(zombie, new Vec3(0.45D, 1.33D, 0.0D), 0);
        assertTrue(TestGame.gibs().isEmpty());

        Config.COMMON.enableLegAmputation.set(false);
        Config.COMMON.enableArmAmputation.set(true);
        // With legs off, the strike at the left leg cuts nothing, while the re-enabled arm strike
        // gives the single gib.
        TestGame.strike(zombie, new Vec3(0.3D, 0.4D, 0.0D), 0);
        assertTrue(TestGame.gibs().isEmpty());
        TestGame.strike(zombie, new Vec3(0.45D, 1.33D, 0.0D), 0);
        assertEquals(1, TestGame.gibs().size());
    }
}
