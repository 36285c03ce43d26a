/*
 * Tests what follows a cut on TestGame's simulated server. A headless mob dies after a delay, leg
 * cuts lower movement speed, and a player who comes into range receives the existing cuts as
 * packets. Death, unloading and stopping the server each drop the cut state. Each test starts from
 * TestGame.reset().
 */
package com.sybeza.mobamputation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybeza.mobamputation.common.Limb;
import com.sybeza.mobamputation.common.core.Config;
import com.sybeza.mobamputation.common.packet.PacketDetachLimb;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// What follows a cut: headless death, slower legs, forgetting and replaying the cuts.
class AfterCutTest {
    /**
     * Points aimed at a mob spawned at the origin. The left and right points differ only in the
     * sign of x.
     */
    static final Vec3 HEAD = new Vec3(0.0D, 1.64D, 0.0D);
    static final Vec3 LEFT_ARM = new Vec3(0.45D, 1.33D, 0.0D);
    static final Vec3 LEFT_LEG = new Vec3(0.3D, 0.4D, 0.0D);
    static final Vec3 RIGHT_LEG = new Vec3(-0.3D, 0.4D, 0.0D);

    @BeforeEach
    void setUp() {
        TestGame.reset();
    }

    static double speed(LivingEntity living) {
        return living.getAttribute(Attributes.MOVEMENT_SPEED).getValue();
    }

    @Test
    void headlessMobsDieLeglessOnesSlowDownAndNewWatchersAreTold() {
        Zombie headless = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        TestGame.strike(headless, HEAD, 0);
        TestGame.strike(headless, LEFT_ARM, 0);
        // With the default 5-second delay, 5 s x 20 ticks = 100 ticks: the mob is alive after 99
        // ticks and dead on the 100th.
        TestGame.tick(99);
        assertTrue(headless.isAlive());
        TestGame.tick(1);
        assertFalse(headless.isAlive());

        TestGame.clear();
        Zombie legless = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        double speed = speed(legless);
        TestGame.strike(legless, LEFT_LEG, 0);
        TestGame.tick(1);
        // One leg cut leaves 75% of the base speed. The second leaves 65%, so it takes a further
        // 10 points, not another quarter.
        assertEquals(speed * 0.75D, speed(legless), 1.0E-9D);
        TestGame.strike(legless, RIGHT_LEG, 0);
        TestGame.tick(1);
        assertEquals(speed * 0.65D, speed(legless), 1.0E-9D);

        ServerPlayer alex = new ServerPlayer(TestGame.LEVEL, "Alex");
        // At 5000 blocks away Alex receives nothing. Moved to 10 blocks, Alex gets the zombie's
        // two leg cuts as two PacketDetachLimb packets.
        alex.setPos(5000.0D, 0.0D, 0.0D);
        TestGame.LEVEL.addNewPlayer(alex);
        TestGame.tick(1);
        assertTrue(alex.received.isEmpty());
        alex.setPos(10.0D, 0.0D, 0.0D);
        TestGame.tick(1);
        assertEquals(2, alex.received.size());
        assertTrue(alex.received.stream().allMatch(PacketDetachLimb.class::isInstance));

        // After death the speed is back at its base, so the cut's slowdown is gone.
        legless.hurt(TestGame.LEVEL.damageSources().genericKill(), 100.0F);
        TestGame.tick(1);
        assertEquals(speed, speed(legless), 1.0E-9D);
    }

    @Test
    void headlessAnimalsLiveHalfAsLong() {
        Config.COMMON.enableAnimalDecapitation.set(true);
        // 2 seconds is 40 ticks, and the cow dies after 20 of them, half the delay.
        Config.setHeadlessDeathDelaySeconds(2.0D);
        Cow cow = TestGame.spawn(EntityTypes.COW, 0.0D, 0.0D);
        TestGame.strike(cow, new Vec3(0.0D, 1.06D, 0.0D), 0);
        assertEquals(Limb.HEAD, TestGame.gibs().get(0).limb());
        TestGame.tick(19);
        assertTrue(cow.isAlive());
        TestGame.tick(1);
        assertFalse(cow.isAlive());
    }

    @Test
    void unloadingAndStoppingTheServerForgetTheCuts() {
        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        double speed = speed(zombie);
        TestGame.strike(zombie, LEFT_LEG, 0);
        zombie.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        // Unloading restores the speed at once, before any tick runs.
        assertEquals(speed, speed(zombie), 1.0E-9D);

        Zombie headless = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        TestGame.strike(headless, HEAD, 0);
        TestGame.SERVER.stopServer();
        // 200 ticks, twice the default delay, pass after the server stops without the headless
        // zombie dying.
        TestGame.tick(200);
        assertTrue(headless.isAlive());
    }
}
