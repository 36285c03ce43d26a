// Stand-in for Minecraft's PlayerSkin (Minecraft is not available here).
package net.minecraft.client.resources;

import net.minecraft.resources.Identifier;

public record PlayerSkin(Identifier texture) {
}
