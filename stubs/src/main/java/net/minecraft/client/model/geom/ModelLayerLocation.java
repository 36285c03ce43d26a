// Stand-in for Minecraft's ModelLayerLocation (Minecraft is not available here).
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
}
