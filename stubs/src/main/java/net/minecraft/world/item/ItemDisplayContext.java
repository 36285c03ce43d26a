// Stand-in for Minecraft's ItemDisplayContext (Minecraft is not available here).
package net.minecraft.world.item;

/**
 * Holds only four of the game's contexts; GUI, GROUND, FIXED and first-person ones are absent.
 */
public enum ItemDisplayContext {
    NONE,
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND,
    HEAD
}
