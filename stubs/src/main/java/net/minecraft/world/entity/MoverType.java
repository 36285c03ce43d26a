// Stand-in for Minecraft's MoverType (Minecraft is not available here).
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
