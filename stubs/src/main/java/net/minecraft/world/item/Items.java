// Stand-in for Minecraft's Items: the vanilla items the stand-in game uses (Minecraft is not available here).
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.Equippable;

public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().tag(ItemTags.SWORDS));
    public static final Item IRON_AXE = register("iron_axe", new Item.Properties().tag(ItemTags.AXES));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item.Properties().tag(ItemTags.PICKAXES));
    public static final Item IRON_SHOVEL = register("iron_shovel", new Item.Properties().tag(ItemTags.SHOVELS));
    public static final Item STICK = register("stick", new Item.Properties());
    public static final Item BOW = register("bow", new Item.Properties());
    public static final Item CARVED_PUMPKIN = register("carved_pumpkin", new Item.Properties());
    public static final Item IRON_HELMET = register("iron_helmet", armor(EquipmentSlot.HEAD, "iron"));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", armor(EquipmentSlot.CHEST, "iron"));
    public static final Item LEATHER_HELMET = register("leather_helmet", armor(EquipmentSlot.HEAD, "leather"));

    private Items() {
    }

    /**
     * Unlike the game's armor, these items carry only an Equippable component, without durability
     * or armor attributes.
     */
    private static Item.Properties armor(EquipmentSlot slot, String asset) {
        ResourceKey<EquipmentAsset> assetId = new ResourceKey<>(Identifier.withDefaultNamespace("equipment_asset"),
                Identifier.withDefaultNamespace(asset));
        return new Item.Properties().component(DataComponents.EQUIPPABLE, new Equippable(slot, Optional.of(assetId)));
    }

    private static Item register(String name, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item(properties));
    }
}
