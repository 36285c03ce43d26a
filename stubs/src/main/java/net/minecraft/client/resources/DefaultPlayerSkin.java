// Stand-in for Minecraft's DefaultPlayerSkin: one of the default skins, chosen by UUID (Minecraft is not available here).
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.Identifier;

public final class DefaultPlayerSkin {
    private static final String[] SKINS = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    private DefaultPlayerSkin() {
    }

    public static PlayerSkin get(UUID uuid) {
        String name = SKINS[Math.floorMod(uuid.hashCode(), SKINS.length)];
        return new PlayerSkin(Identifier.withDefaultNamespace("textures/entity/player/wide/" + name + ".png"));
    }
}
