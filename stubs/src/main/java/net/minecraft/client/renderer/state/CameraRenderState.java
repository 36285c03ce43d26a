// Stand-in for Minecraft's CameraRenderState (Minecraft is not available here).
package net.minecraft.client.renderer.state;

public class CameraRenderState {
}
