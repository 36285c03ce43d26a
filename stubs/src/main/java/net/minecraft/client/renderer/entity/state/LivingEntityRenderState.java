// Stand-in for Minecraft's LivingEntityRenderState (Minecraft is not available here).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public boolean isBaby;
    public final ItemStackRenderState headItem = new ItemStackRenderState();
}
