// Stand-in for Minecraft's ChatFormatting (Minecraft is not available here).
package net.minecraft;

/**
 * Only GREEN and RED; Minecraft has many more.
 */
public enum ChatFormatting {
    GREEN,
    RED
}
