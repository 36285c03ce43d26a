/*
 * Drives one gib through its whole life on the shared TestGame server. A head or arm is cut with a
 * seeded roll of 0, the first gib in the level is taken, and the level is ticked while the gib's
 * rotation, landing height, horizontal speed, fade alpha and removal are checked. Each test starts
 * from TestGame.reset, so the level holds only Steve and the new mob, and any config edit from an
 * earlier test is undone. The save test writes a gib into a ValueOutput, loads it into a new
 * GibEntity and compares each field.
 */
package com.sybeza.mobamputation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybeza.mobamputation.common.Limb;
import com.sybeza.mobamputation.common.core.Config;
import com.sybeza.mobamputation.common.entity.GibEntity;
import com.sybeza.mobamputation.common.init.ModEntities;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The gib entity's life: fall, spin, rest, fade, despawn, save and name.
class GibTest {
    @BeforeEach
    void setUp() {
        TestGame.reset();
    }

    /**
     * Takes index 0 because reset leaves no older gibs, so the gib cut here is the only one in the
     * level.
     */
    static GibEntity cutHead(Zombie zombie) {
        TestGame.cutHead(zombie);
        return TestGame.gibs().get(0);
    }

    @Test
    void gibFallsSpinsRestsFadesAndDespawns() {
        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        GibEntity gib = cutHead(zombie);
        assertEquals("Zombie Head", gib.getName().getString());
        assertTrue(gib.headItem().is(Items.IRON_HELMET));

        float pitch = gib.getXRot();
        TestGame.tick(1);
        // One tick must change the pitch, which shows that the gib spins while it is airborne.
        assertNotEquals(pitch, gib.getXRot());
        int airTicks = 1;
        while (!gib.onGround()) {
            TestGame.tick(1);
            // The counter starts at 1 for the tick already run; reaching 40 fails the test instead
            // of looping forever.
            assertTrue(++airTicks < 40, "the gib never lands");
        }
        // The mob stood at y 0, so a gib that has landed rests exactly there.
        assertEquals(0.0D, gib.getY());

        gib.setDeltaMovement(0.3D, gib.getDeltaMovement().y, 0.0D);
        TestGame.tick(1);
        // After one more tick the x speed must be 0.3 × 0.91 × 0.8 = 0.2184, within 1e-9.
        assertEquals(0.3D * 0.91D * 0.8D, gib.getDeltaMovement().x, 1.0E-9D);
        // The asserted alphas place the fade after a rest on the ground. Alpha is still 1 after 98
        // more ticks, 0.5 ten ticks later and 0 after ten more, and the gib is removed on the tick
        // after that.
        TestGame.tick(98);
        assertEquals(1.0F, gib.alpha(0.0F));
        TestGame.tick(10);
        assertEquals(0.5F, gib.alpha(0.0F), 1.0E-6F);
        TestGame.tick(10);
        assertEquals(0.0F, gib.alpha(0.0F));
        assertFalse(gib.isRemoved());
        TestGame.tick(1);
        assertTrue(gib.isRemoved());
    }

    @Test
    void gibTimeDespawnsAGibStillInTheAir() {
        // With gibTime at 5 the gib is removed on its sixth tick even though it has not landed.
        // The zombie is lifted to y 60 before the cut so that the gib is still falling then, which
        // the last assertion checks.
        Config.COMMON.gibTime.set(5);
        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        zombie.setPos(0.0D, 60.0D, 0.0D);
        GibEntity gib = cutHead(zombie);
        TestGame.tick(5);
        assertFalse(gib.isRemoved());
        TestGame.tick(1);
        assertTrue(gib.isRemoved());
        assertFalse(gib.onGround());
    }

    @Test
    void gibSavesAndLoadsItsData() {
        ZombieVillager villager = TestGame.spawn(EntityTypes.ZOMBIE_VILLAGER, 0.0D, 0.0D);
        villager.setVillagerData(new VillagerData(Holder.direct(VillagerType.DESERT), Holder.direct(VillagerProfession.FARMER), 3));
        villager.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.IRON_SHOVEL));
        TestGame.strike(villager, new Vec3(0.45D, 1.33D, 0.0D), 0);
        GibEntity gib = TestGame.gibs().get(0);
        // Three ticks move the gib off its spawn point, so the position check compares a value
        // that has changed.
        TestGame.tick(3);

        ValueOutput output = new ValueOutput();
        // saveWithoutId leaves out the type id, so the copy is built with ModEntities.GIB directly
        // and then filled by load from the saved values.
        gib.saveWithoutId(output);
        GibEntity loaded = new GibEntity(ModEntities.GIB, TestGame.LEVEL);
        loaded.load(new ValueInput(output.values()));

        assertEquals(Limb.LEFT_ARM, loaded.limb());
        assertEquals(GibEntity.Appearance.ZOMBIE_VILLAGER, loaded.appearance());
        assertTrue(loaded.armItem().is(Items.IRON_SHOVEL));
        assertEquals(villager.getUUID(), loaded.ownerUuid().orElseThrow());
        assertEquals(gib.villagerTypeId(), loaded.villagerTypeId());
        assertEquals(gib.villagerProfessionId(), loaded.villagerProfessionId());
        assertEquals(3, loaded.villagerLevel());
        assertTrue(loaded.bleeds());
        // The name is rebuilt from the loaded appearance and limb, so this checks that both
        // survived the round trip.
        assertEquals("Zombie Villager Arm", loaded.getName().getString());
        assertEquals(gib.position(), loaded.position());
    }
}
