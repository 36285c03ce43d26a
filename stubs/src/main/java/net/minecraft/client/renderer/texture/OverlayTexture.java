// Stand-in for Minecraft's OverlayTexture (Minecraft is not available here).
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 655360;

    private OverlayTexture() {
    }
}
