// Stand-in for Minecraft's LocalPlayer: the client's side of its server player, with the same id and UUID (Minecraft is not available here).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getName().getString());
        setId(serverPlayer.getId());
        this.uuid = serverPlayer.getUUID();
        setPos(serverPlayer.position());
    }
}
