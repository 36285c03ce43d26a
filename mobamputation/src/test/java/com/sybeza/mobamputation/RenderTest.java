/*
 * Renders whole scenes on Steve's client after cuts and checks which model parts, armour parts and
 * held items are still submitted. frame discards every gib first, so only the mobs are drawn.
 * drawn picks the submissions whose texture path ends with a given name. Each test cuts some mobs
 * and checks the frame, then clears the level and spawns fresh mobs to check that they are drawn
 * whole. Part names are listed in the order the renderer submits them.
 */
package com.sybeza.mobamputation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybeza.mobamputation.common.core.Config;
import com.sybeza.mobamputation.common.entity.GibEntity;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector.Submission;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// A cut mob is drawn without its lost parts, their items and their armour, and the next mob is drawn whole.
class RenderTest {
    /**
     * Parts of a whole humanoid in submission order, with the hat nested under the head.
     */
    static final List<String> HUMANOID = List.of("head", "head/hat", "body", "right_arm", "left_arm", "right_leg", "left_leg");
    /**
     * Parts of a whole quadruped; the headless list is built by dropping the first entry.
     */
    static final List<String> QUADRUPED = List.of("head", "body", "right_hind_leg", "left_hind_leg", "right_front_leg", "left_front_leg");

    @BeforeEach
    void setUp() {
        TestGame.reset();
    }

    // One frame of the level, without the gibs lying around.
    static List<Submission> frame() {
        TestGame.gibs().forEach(GibEntity::discard);
        return TestGame.CLIENT.renderLevel(0.0F).submissions();
    }

    // What is drawn with the given texture, by the texture path's last part.
    static List<Submission> drawn(List<Submission> frame, String texture) {
        return frame.stream().filter(s -> s.renderType() != null && s.renderType().texture().getPath().endsWith(texture)).toList();
    }

    /**
     * Gear that touches the head, the body and the left arm: an iron helmet, an iron chestplate
     * and an axe in the offhand.
     */
    static Zombie geared() {
        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        zombie.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        zombie.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.IRON_AXE));
        return zombie;
    }

    @Test
    void cutZombieIsDrawnWithoutItsLostPartsAndTheNextZombieWhole() {
        Zombie zombie = geared();
        TestGame.cutHead(zombie);
        // The second strike removes the left arm, which holds the offhand axe.
        TestGame.strike(zombie, new Vec3(0.45D, 1.33D, 0.0D), 0);
        // An offhand item given after the cut must still not be drawn, since no left arm is left
        // to hold it.
        zombie.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.IRON_SHOVEL));

        List<Submission> frame = frame();
        // The skin draw loses the head, the hat and the left arm.
        assertEquals(List.of("body", "right_arm", "right_leg", "left_leg"), drawn(frame, "zombie.png").get(0).parts());
        // Only the chestplate's remaining body and right arm are drawn, and the helmet draw
        // disappears along with the head.
        assertEquals(List.of(List.of("body", "right_arm")), drawn(frame, "iron.png").stream().map(Submission::parts).toList());
        assertTrue(frame.stream().noneMatch(s -> s.displayContext() == ItemDisplayContext.THIRD_PERSON_LEFT_HAND));

        TestGame.clear();
        // A new mob after clear has no cut parts, so its skin, both armour pieces and the axe are
        // all drawn in full.
        geared();
        frame = frame();
        assertEquals(HUMANOID, drawn(frame, "zombie.png").get(0).parts());
        // The chestplate is submitted before the helmet.
        assertEquals(List.of(List.of("body", "right_arm", "left_arm"), List.of("head", "head/hat")),
                drawn(frame, "iron.png").stream().map(Submission::parts).toList());
        assertTrue(frame.stream().anyMatch(s -> s.displayContext() == ItemDisplayContext.THIRD_PERSON_LEFT_HAND && s.item().is(Items.IRON_AXE)));
    }

    @Test
    void quadrupedsWithTheirWoolAndChickensHideTheLostHead() {
        Config.COMMON.enableAnimalDecapitation.set(true);
        TestGame.cutHead(TestGame.spawn(EntityTypes.SHEEP, 0.0D, 0.0D));
        TestGame.cutHead(TestGame.spawn(EntityTypes.COW, 20.0D, 0.0D));
        TestGame.cutHead(TestGame.spawn(EntityTypes.CHICKEN, 40.0D, 0.0D));
        List<Submission> frame = frame();
        // Drops head, the first entry.
        List<String> headless = QUADRUPED.subList(1, QUADRUPED.size());
        assertEquals(headless, drawn(frame, "sheep.png").get(0).parts());
        // The sheep's wool layer hides the head too, not only the skin.
        assertEquals(headless, drawn(frame, "sheep_wool.png").get(0).parts());
        assertEquals(headless, drawn(frame, "cow.png").get(0).parts());
        // The chicken keeps its body, legs and wings, while its head and the head's children are
        // gone.
        assertEquals(List.of("body", "right_leg", "left_leg", "right_wing", "left_wing"), drawn(frame, "chicken.png").get(0).parts());

        TestGame.clear();
        TestGame.spawn(EntityTypes.SHEEP, 0.0D, 0.0D);
        TestGame.spawn(EntityTypes.CHICKEN, 40.0D, 0.0D);
        frame = frame();
        assertEquals(QUADRUPED, drawn(frame, "sheep_wool.png").get(0).parts());
        // A whole chicken draws its head together with the beak and red_thing child parts.
        assertTrue(drawn(frame, "chicken.png").get(0).parts().containsAll(List.of("head", "head/beak", "head/red_thing")));
    }

    @Test
    void headlessZombieVillagerShowsNoProfessionHat() {
        ZombieVillager villager = TestGame.spawn(EntityTypes.ZOMBIE_VILLAGER, 0.0D, 0.0D);
        villager.setVillagerData(new VillagerData(Holder.direct(VillagerType.PLAINS), Holder.direct(VillagerProfession.FARMER), 2));
        // frame renders anew on each call. There is one farmer profession draw before the cut and
        // none after it, while the body is still drawn.
        assertEquals(1, drawn(frame(), "profession/farmer.png").size());
        TestGame.cutHead(villager);
        assertTrue(drawn(frame(), "profession/farmer.png").isEmpty());
        assertFalse(drawn(frame(), "zombie_villager.png").isEmpty());
    }
}
