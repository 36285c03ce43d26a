// Stand-in for Minecraft's Pose (Minecraft is not available here).
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
