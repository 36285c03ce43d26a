// Stand-in for Minecraft's AbstractClientPlayer (Minecraft is not available here).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    public PlayerSkin getSkin() {
        // This always returns a default skin, whereas Minecraft prefers the player's own skin.
        return DefaultPlayerSkin.get(getUUID());
    }
}
