/*
 * Checks which limb a hit removes and what follows from the cut. TestGame.strike places Steve two
 * blocks south of the mob, aiming at a point. TestGame.shoot sends an arrow north at a given
 * height. Both seed the mob's next roll to 0 first. The tests then inspect the resulting gibs, the
 * held item carried into them, the packet sent to Steve, the client frame and a skeleton's weapon
 * goal.
 */
package com.sybeza.mobamputation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybeza.mobamputation.common.Limb;
import com.sybeza.mobamputation.common.entity.GibEntity;
import com.sybeza.mobamputation.common.packet.PacketDetachLimb;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Hits cut off the limb on the attacker's look ray or the projectile's path.
class HitTest {
    @BeforeEach
    void setUp() {
        TestGame.reset();
    }

    @Test
    void swordStrikeCutsOffTheArmItAims() {
        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        zombie.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.IRON_SHOVEL));

        // As the assertions across these tests show, x 0.45 at height 1.33 hits the mob's left arm
        // and x -0.45 hits its right arm.
        TestGame.strike(zombie, new Vec3(0.45D, 1.33D, 0.0D), 0);
        // One tick runs both the server and the client, so the frame drawn below reflects the cut.
        TestGame.tick(1);

        assertTrue(zombie.getItemBySlot(EquipmentSlot.OFFHAND).isEmpty());
        GibEntity gib = TestGame.gibs().get(0);
        assertEquals(Limb.LEFT_ARM, gib.limb());
        assertTrue(gib.armItem().is(Items.IRON_SHOVEL));
        // reset clears Steve's received list, so the detach packet is the first thing he was sent.
        assertInstanceOf(PacketDetachLimb.class, TestGame.STEVE.received.get(0));
        SubmitNodeCollector frame = TestGame.CLIENT.renderLevel(0.0F);
        // The zombie's body is the first submission, and it lacks only the arm that was cut.
        assertFalse(frame.submissions().get(0).parts().contains("left_arm"));
        assertTrue(frame.submissions().get(0).parts().contains("right_arm"));
    }

    @Test
    void strikesCutTheHeadAndTheLegsTheyAim() {
        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        TestGame.strike(zombie, new Vec3(0.0D, 1.64D, 0.0D), 0);
        TestGame.strike(zombie, new Vec3(-0.3D, 0.4D, 0.0D), 0);
        // Gibs come back in strike order: first the head from the eye-height point, then the right
        // leg from the low point at negative x.
        assertEquals(List.of(Limb.HEAD, Limb.RIGHT_LEG), TestGame.gibs().stream().map(GibEntity::limb).toList());
    }

    @Test
    void arrowCutsOffTheLimbOnItsPath() {
        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        // The arrow starts 1.5 blocks south at height 1.6 and moves 1.8 blocks north per tick, so
        // one tick carries it into the head.
        TestGame.shoot(zombie, 1.6D, 0);

        assertEquals(List.of(Limb.HEAD), TestGame.gibs().stream().map(GibEntity::limb).toList());
    }

    @Test
    void skeletonThatLosesItsBowArmReassessesItsWeapon() {
        Skeleton skeleton = TestGame.spawn(EntityTypes.SKELETON, 0.0D, 0.0D);
        skeleton.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        skeleton.reassessWeaponGoal();
        // With a bow in the main hand, the weapon goal is the bow goal.
        assertTrue(skeleton.bowGoal);

        TestGame.strike(skeleton, new Vec3(-0.45D, 1.35D, 0.0D), 0);

        // Cutting the right arm empties the main hand, and the skeleton drops the bow goal.
        assertTrue(skeleton.getMainHandItem().isEmpty());
        assertFalse(skeleton.bowGoal);
        assertEquals(Limb.RIGHT_ARM, TestGame.gibs().get(0).limb());
    }
}
