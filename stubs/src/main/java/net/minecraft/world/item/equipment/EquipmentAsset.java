// Stand-in for Minecraft's EquipmentAsset (Minecraft is not available here).
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
