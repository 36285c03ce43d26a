// Stand-in for Minecraft's BlockState (Minecraft is not available here).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.RenderShape;

public record BlockState(String name, RenderShape getRenderShape) {
    /**
     * Any invisible shape counts as air here; in the game barriers render invisible yet are not
     * air.
     */
    public boolean isAir() {
        return getRenderShape == RenderShape.INVISIBLE;
    }
}
