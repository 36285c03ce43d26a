// Stand-in for Minecraft's ModelFeatureRenderer (Minecraft is not available here).
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    public record CrumblingOverlay() {
    }
}
