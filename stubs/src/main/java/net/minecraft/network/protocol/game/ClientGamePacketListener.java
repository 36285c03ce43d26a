// Stand-in for Minecraft's ClientGamePacketListener (Minecraft is not available here).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
