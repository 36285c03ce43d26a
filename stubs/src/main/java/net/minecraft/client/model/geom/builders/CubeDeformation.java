// Stand-in for Minecraft's CubeDeformation (Minecraft is not available here).
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float grow) {
    public static final CubeDeformation NONE = new CubeDeformation(0.0F);
}
