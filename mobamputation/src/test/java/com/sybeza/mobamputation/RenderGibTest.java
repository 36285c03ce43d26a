/*
 * Renders gibs on their own and checks what the client submits for them: textures in draw order,
 * the cube sizes of the limb model, render type names, packed ARGB colours, and items with their
 * display context. gibFrame cuts at a point, discards the owner and returns one frame.
 * headGibFrame clears the level first, so gibs from earlier cuts in the same test drop out. In
 * each frame the first submission is the limb; later ones are armour layers, overlays or held
 * items. The fade check ticks a gib that has landed, with gibGroundTime at 0, and reads its alpha
 * byte.
 */
package com.sybeza.mobamputation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybeza.mobamputation.common.core.Config;
import com.sybeza.mobamputation.common.entity.GibEntity;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector.Submission;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// RenderGib draws the limb for the gib's appearance, its head or held item, villager overlays, and fades.
class RenderGibTest {
    @BeforeEach
    void setUp() {
        TestGame.reset();
    }

    // Cuts the limb at the aimed point and draws a frame with only the gib in it.
    static List<Submission> gibFrame(LivingEntity owner, Vec3 aim) {
        TestGame.strike(owner, aim, 0);
        owner.discard();
        return TestGame.CLIENT.renderLevel(0.0F).submissions();
    }

    static List<Submission> headGibFrame(EntityType<? extends LivingEntity> type) {
        // Without this clear, gibs from earlier calls would stay in the frame and shift the
        // submission indices.
        TestGame.clear();
        LivingEntity owner = TestGame.spawn(type, 0.0D, 0.0D);
        return gibFrame(owner, TestGame.headAim(owner));
    }

    static List<String> textures(List<Submission> frame) {
        // Only submissions with a render type are counted; the rest are left out of the texture
        // list.
        return frame.stream().filter(s -> s.renderType() != null).map(s -> s.renderType().texture().getPath()).toList();
    }

    static List<String> sizes(Submission submission) {
        // Each cube becomes width x height x depth with any fraction cut off; for example, a
        // zombie head reads 8x8x8.
        return submission.cubes().stream().map(c -> (int) c.width() + "x" + (int) c.height() + "x" + (int) c.depth()).toList();
    }

    @Test
    void gibDrawsItsLimbWithItsItemsAndFades() {
        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        List<Submission> frame = gibFrame(zombie, new Vec3(0.0D, 1.64D, 0.0D));
        assertEquals(List.of("textures/entity/zombie/zombie.png", "textures/entity/equipment/humanoid/iron.png"), textures(frame));
        // The head gib is a single 8x8x8 cube, drawn as opaque cutout in untinted white at full
        // alpha.
        assertEquals(List.of("8x8x8"), sizes(frame.get(0)));
        assertEquals("entity_cutout_no_cull", frame.get(0).renderType().name());
        assertEquals(0xFFFFFFFF, frame.get(0).color());
        // The iron helmet is drawn as armour over the head and its hat part.
        assertEquals(List.of("head", "head/hat"), frame.get(1).parts());

        TestGame.clear();
        Zombie pumpkinHead = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        pumpkinHead.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
        frame = gibFrame(pumpkinHead, new Vec3(0.0D, 1.64D, 0.0D));
        assertTrue(frame.get(1).item().is(Items.CARVED_PUMPKIN));
        // A carved pumpkin is drawn as an item in the head display context rather than as armour.
        assertEquals(ItemDisplayContext.HEAD, frame.get(1).displayContext());

        TestGame.clear();
        Zombie armed = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        armed.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.IRON_SHOVEL));
        frame = gibFrame(armed, new Vec3(0.45D, 1.33D, 0.0D));
        // The arm gib is one 4x12x4 cube, and the offhand shovel goes with it in the left-hand
        // display context.
        assertEquals(List.of("4x12x4"), sizes(frame.get(0)));
        assertTrue(frame.get(1).item().is(Items.IRON_SHOVEL));
        assertEquals(ItemDisplayContext.THIRD_PERSON_LEFT_HAND, frame.get(1).displayContext());

        GibEntity gib = TestGame.gibs().get(0);
        // A ground time of 0 lets the fade begin as soon as the gib lands.
        Config.COMMON.gibGroundTime.set(0);
        while (!gib.onGround()) {
            TestGame.tick(1);
        }
        TestGame.tick(9);
        Submission fading = TestGame.CLIENT.renderLevel(0.0F).submissions().get(0);
        assertEquals("entity_translucent", fading.renderType().name());
        // After nine ticks on the ground the draw switches to translucent. The alpha byte, read
        // with an unsigned shift, is 127 of 255, about half.
        assertEquals(127, fading.color() >>> 24);
    }

    @Test
    void eachBodyHasItsOwnLimbAndTexture() {
        // Farm animals can only be cut while animal decapitation is on.
        Config.COMMON.enableAnimalDecapitation.set(true);
        // Each body's head gib has its own cube list. The cow head adds two 1x3x1 cubes, the pig
        // head adds one 4x3x1 cube, and the sheep head is a single 6x6x8 cube.
        assertEquals(List.of("8x8x6", "1x3x1", "1x3x1"), sizes(headGibFrame(EntityTypes.COW).get(0)));
        assertEquals(List.of("8x8x8", "4x3x1"), sizes(headGibFrame(EntityTypes.PIG).get(0)));
        assertEquals(List.of("6x6x8"), sizes(headGibFrame(EntityTypes.SHEEP).get(0)));
        List<Submission> chicken = headGibFrame(EntityTypes.CHICKEN);
        // The chicken head is three cubes, drawn with the chicken texture alone.
        assertEquals(List.of("4x6x3", "4x2x2", "2x2x2"), sizes(chicken.get(0)));
        assertEquals(List.of("textures/entity/chicken.png"), textures(chicken));

        TestGame.clear();
        List<Submission> skeletonArm = gibFrame(TestGame.spawn(EntityTypes.STRAY, 0.0D, 0.0D), new Vec3(0.45D, 1.35D, 0.0D));
        // A stray's arm is 2x12x2, thinner than a zombie's 4x12x4, and it uses the stray's own
        // texture.
        assertEquals(List.of("2x12x2"), sizes(skeletonArm.get(0)));
        assertEquals(List.of("textures/entity/skeleton/stray.png"), textures(skeletonArm));
    }

    @Test
    void zombieVillagerHeadsWearTheirOverlaysAndDyedHelmetsTheirColour() {
        ZombieVillager villager = TestGame.spawn(EntityTypes.ZOMBIE_VILLAGER, 0.0D, 0.0D);
        // A desert farmer at level 3, which the asserted list draws with the gold level texture.
        villager.setVillagerData(new VillagerData(Holder.direct(VillagerType.DESERT), Holder.direct(VillagerProfession.FARMER), 3));
        ItemStack helmet = new ItemStack(Items.LEATHER_HELMET);
        // 0x336699 is an RGB dye. The tinted leather layer gets it with full alpha as 0xFF336699,
        // while the overlay layer stays white.
        helmet.set(DataComponents.DYED_COLOR, new DyedItemColor(0x336699));
        villager.setItemSlot(EquipmentSlot.HEAD, helmet);
        List<Submission> frame = gibFrame(villager, new Vec3(0.0D, 1.64D, 0.0D));
        // The draw order is base skin, biome type, profession, profession level, then the helmet
        // and its overlay.
        assertEquals(List.of("textures/entity/zombie_villager/zombie_villager.png", "textures/entity/zombie_villager/type/desert.png",
                "textures/entity/zombie_villager/profession/farmer.png", "textures/entity/zombie_villager/profession_level/gold.png",
                "textures/entity/equipment/humanoid/leather.png", "textures/entity/equipment/humanoid/leather_overlay.png"), textures(frame));
        assertEquals(List.of("head", "head/hat"), frame.get(0).parts());
        assertEquals(0xFF336699, frame.get(4).color());
        assertEquals(0xFFFFFFFF, frame.get(5).color());

        TestGame.clear();
        ZombieVillager nitwit = TestGame.spawn(EntityTypes.ZOMBIE_VILLAGER, 0.0D, 0.0D);
        nitwit.setVillagerData(new VillagerData(Holder.direct(VillagerType.PLAINS), Holder.direct(VillagerProfession.NITWIT), 5));
        // A nitwit at level 5 still gets no profession level overlay.
        assertTrue(textures(gibFrame(nitwit, new Vec3(0.0D, 1.64D, 0.0D))).stream().noneMatch(path -> path.contains("profession_level")));
    }
}
