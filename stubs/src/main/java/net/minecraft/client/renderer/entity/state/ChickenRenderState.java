// Stand-in for Minecraft's ChickenRenderState (Minecraft is not available here).
package net.minecraft.client.renderer.entity.state;

public class ChickenRenderState extends LivingEntityRenderState {
}
