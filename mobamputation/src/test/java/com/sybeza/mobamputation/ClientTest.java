/*
 * Checks what TestGame's client shows after a cut. It covers blood particle counts by colour,
 * which model parts are submitted, how far the model drops, block particles left while dragging,
 * and the reset after rejoining. body() renders a frame at partial tick 0 and reads the first
 * submission, so each check looks at the mob drawn first.
 */
package com.sybeza.mobamputation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybeza.mobamputation.common.core.Config;
import com.sybeza.mobamputation.common.init.ModParticles;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// What the client does with a detach packet: blood, collapse, spurts, drag marks, and what it ignores or forgets.
class ClientTest {
    @BeforeEach
    void setUp() {
        TestGame.reset();
    }

    static int blood(boolean green) {
        return TestGame.CLIENT.particleEngine.getParticles(green ? ModParticles.GREEN_BLOOD : ModParticles.RED_BLOOD).size();
    }

    // The model of the only mob in the frame: its drawn parts and how high its model sits.
    static SubmitNodeCollector.Submission body() {
        return TestGame.CLIENT.renderLevel(0.0F).submissions().get(0);
    }

    @Test
    void clientBleedsCollapsesDragsAndForgetsOnLogout() {
        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        // m31 is the translation row of the pose matrix for y. It is read here as the standing
        // height so the drop can be compared after the legs are cut.
        float standing = body().pose().m31();
        TestGame.cutHead(zombie);
        // A head cut alone produces 20 red particles at once.
        assertEquals(20, blood(false));
        assertFalse(body().parts().contains("head"));

        TestGame.strike(zombie, new Vec3(0.3D, 0.4D, 0.0D), 0);
        TestGame.strike(zombie, new Vec3(-0.3D, 0.4D, 0.0D), 0);
        TestGame.tick(10);
        // Losing both legs lowers the model by 0.84375, which is 13.5/16 of a block.
        assertEquals(standing - 0.84375F, body().pose().m31(), 1.0E-4F);
        assertTrue(blood(false) > 60, "the wounds spurt while gibs lie nearby");

        // There are no block particles while the mob is still. Once it moves at 0.3 per tick they
        // appear, all at or above its feet.
        assertTrue(TestGame.CLIENT.particleEngine.getParticles(ParticleTypes.BLOCK).isEmpty());
        zombie.setDeltaMovement(0.3D, 0.0D, 0.0D);
        TestGame.tick(1);
        assertFalse(TestGame.CLIENT.particleEngine.getParticles(ParticleTypes.BLOCK).isEmpty());
        assertTrue(TestGame.CLIENT.particleEngine.getParticles(ParticleTypes.BLOCK).stream()
                .allMatch(particle -> particle.getPos().y >= zombie.getY()), "drag marks start on the ground's top face");

        // Disconnecting and rejoining drops all cut state on the client, so the head is drawn
        // again and the model stands at its old height.
        TestGame.CLIENT.disconnect();
        TestGame.CLIENT.joinServer(TestGame.STEVE);
        assertTrue(body().parts().contains("head"));
        assertEquals(standing, body().pose().m31(), 1.0E-4F);
    }

    @Test
    void bloodIsGreenWhenAskedRedOnPlayersAndNoneFromSkeletonsOrWithBloodOff() {
        Config.CLIENT.greenBlood.set(true);
        TestGame.cutHead(TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D));
        // With greenBlood on, all 20 particles are green and none are red.
        assertEquals(20, blood(true));
        assertEquals(0, blood(false));

        TestGame.clear();
        Config.COMMON.playerGibs.set(true);
        ServerPlayer alex = new ServerPlayer(TestGame.LEVEL, "Alex");
        TestGame.LEVEL.addNewPlayer(alex);
        TestGame.cutHead(alex);
        // A cut player bleeds 20 red particles.
        assertEquals(20, blood(false));

        // The last two cases start over from TestGame.reset().
        setUp();
        TestGame.cutHead(TestGame.spawn(EntityTypes.SKELETON, 0.0D, 0.0D));
        Config.CLIENT.blood.set(false);
        TestGame.cutHead(TestGame.spawn(EntityTypes.ZOMBIE, 5.0D, 0.0D));
        TestGame.tick(20);
        // Neither the skeleton cut nor the zombie cut made with blood off leaves any particle
        // after 20 ticks, yet both gibs exist.
        assertEquals(0, blood(false) + blood(true));
        assertEquals(2, TestGame.gibs().size());
    }

    @Test
    void localPlayerIsIgnoredAndOtherPlayersFollowShowPlayerGibs() {
        Config.COMMON.playerGibs.set(true);
        ServerPlayer alex = new ServerPlayer(TestGame.LEVEL, "Alex");
        TestGame.LEVEL.addNewPlayer(alex);
        alex.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        alex.setPos(0.0D, 0.0D, 5.0D);
        // Alex aims just below Steve's eyes, so the forced roll cuts the local player's head.
        // Steve receives the packet, but the client shows no blood for itself.
        TestGame.aimAt(alex, TestGame.STEVE.getEyePosition().add(0.0D, -0.02D, 0.0D));
        TestGame.nextRoll(TestGame.STEVE, 0);
        alex.attack(TestGame.STEVE);
        assertEquals(1, TestGame.STEVE.received.size());
        assertEquals(0, blood(false));

        // With showPlayerGibs off, another player's cut shows no blood and the head is still
        // drawn.
        Config.CLIENT.showPlayerGibs.set(false);
        TestGame.cutHead(alex);
        assertEquals(0, blood(false));
        assertTrue(body().parts().contains("head"));
    }

    @Test
    void woundsSpurtOnlyNearTheirGibsUnlessBloodIsInfinite() {
        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        TestGame.cutHead(zombie);
        // With the gibs removed the wound stops spurting: 30 more ticks add nothing past the first
        // 20 particles.
        TestGame.gibs().forEach(gib -> gib.discard());
        TestGame.tick(30);
        assertEquals(20, blood(false));

        // infiniteBloodParticles keeps the wound spurting without gibs nearby, until the mob's
        // health drops to 0.
        Config.CLIENT.infiniteBloodParticles.set(true);
        TestGame.tick(30);
        assertTrue(blood(false) > 20);
        zombie.setHealth(0.0F);
        int count = blood(false);
        TestGame.tick(30);
        assertEquals(count, blood(false), "the dead don't bleed");
    }
}
