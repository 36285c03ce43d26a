// Stand-in for Minecraft's ArmorModelSet (Minecraft is not available here).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.EquipmentSlot;

public record ArmorModelSet<T>(T head, T chest, T legs, T feet) {
    public T get(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> head;
            case CHEST -> chest;
            case LEGS -> legs;
            case FEET -> feet;
            default -> throw new IllegalArgumentException("No armor model for " + slot);
        };
    }
}
