/*
 * Names the five body parts a mob can lose, each with a distinct power-of-two bit so any set of
 * lost limbs fits in one int mask.
 */
package com.sybeza.mobamputation.common;

import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public enum Limb {
    /**
     * For example LEFT_ARM plus RIGHT_LEG gives mask 18; all five give 31.
     */
    HEAD(1),
    LEFT_ARM(2),
    RIGHT_ARM(4),
    LEFT_LEG(8),
    RIGHT_LEG(16);

    private final int bit;

    Limb(int bit) {
        this.bit = bit;
    }

    public int bit() {
        return this.bit;
    }

    public boolean isArm() {
        return this == LEFT_ARM || this == RIGHT_ARM;
    }

    public boolean isLeg() {
        return this == LEFT_LEG || this == RIGHT_LEG;
    }

    /**
     * Both arms share one translation key and both legs another, so the side is not shown.
     */
    public Component displayName() {
        if (this == HEAD) {
            return Component.translatable("mobamputation.limb.head");
        }
        return this.isArm() ? Component.translatable("mobamputation.limb.arm") : Component.translatable("mobamputation.limb.leg");
    }

    /**
     * Index is the declaration order, not the bit: 0 gives HEAD, 4 gives RIGHT_LEG, and -1 or 5
     * give null.
     */
    public static @Nullable Limb fromIndex(int index) {
        return index >= 0 && index < values().length ? values()[index] : null;
    }
}
