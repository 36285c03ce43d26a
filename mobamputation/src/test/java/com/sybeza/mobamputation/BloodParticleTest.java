/*
 * Follows one red blood particle from a head cut tick by tick. While it is above 0.2 its sideways
 * step must shrink every tick, and it must reach that height within 100 ticks. After that it must
 * stay in place, then die on exactly its lifetime and be gone from the particle engine.
 */
package com.sybeza.mobamputation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybeza.mobamputation.client.particle.BloodParticle;
import com.sybeza.mobamputation.common.init.ModParticles;

import net.minecraft.client.particle.Particle;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

// Blood particles from a cut fall, slow down on their way, lie on the ground and expire.
class BloodParticleTest {
    @Test
    void bloodFromACutFallsSlowsAndExpires() {
        TestGame.reset();
        TestGame.strike(TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D), new Vec3(0.0D, 1.64D, 0.0D), 0);
        Particle blood = TestGame.CLIENT.particleEngine.getParticles(ModParticles.RED_BLOOD).get(0);
        assertInstanceOf(BloodParticle.class, blood);

        Vec3 previous = blood.getPos();
        // MAX_VALUE lets the first measured step pass the shrinking check.
        double previousStep = Double.MAX_VALUE;
        int ticks = 0;
        while (blood.getPos().y > 0.2D) {
            TestGame.tick(1);
            ticks++;
            double step = Math.abs(blood.getPos().x - previous.x);
            // The tick that brings it down to 0.2 is not checked, since that step ends on the
            // ground.
            if (blood.getPos().y > 0.2D) {
                assertTrue(step < previousStep, "slows down while it flies");
            }
            previousStep = step;
            previous = blood.getPos();
            assertTrue(ticks < 100, "falls to the ground");
        }
        TestGame.tick(5);
        assertEquals(previous, blood.getPos());

        // Ticks used so far are ticks + 5, so this stops one tick short of the lifetime. For
        // example, a lifetime of 200 after 30 falling ticks runs 165 more.
        TestGame.tick(blood.getLifetime() - ticks - 5);
        assertTrue(blood.isAlive());
        TestGame.tick(1);
        assertFalse(blood.isAlive());
        assertFalse(TestGame.CLIENT.particleEngine.getParticles(ModParticles.RED_BLOOD).contains(blood));
    }
}
