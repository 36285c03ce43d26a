// Stand-in for Minecraft's HumanoidArm (Minecraft is not available here).
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT
}
