// Stand-in for Minecraft's TextureAtlasSprite (Minecraft is not available here).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier name) {
}
