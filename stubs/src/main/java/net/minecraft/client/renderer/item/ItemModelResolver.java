// Stand-in for Minecraft's ItemModelResolver (Minecraft is not available here).
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    /**
     * This stores a copy of the stack instead of resolving Minecraft's item model.
     */
    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext, LivingEntity entity) {
        state.clear();
        if (!stack.isEmpty()) {
            state.stack = stack.copy();
            state.displayContext = displayContext;
        }
    }
}
