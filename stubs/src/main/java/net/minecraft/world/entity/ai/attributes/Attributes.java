// Stand-in for Minecraft's Attributes (Minecraft is not available here).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MOVEMENT_SPEED = Holder.direct(new Attribute(0.7D));

    private Attributes() {
    }
}
