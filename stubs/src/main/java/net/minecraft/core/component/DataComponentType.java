// Stand-in for Minecraft's DataComponentType (Minecraft is not available here).
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
