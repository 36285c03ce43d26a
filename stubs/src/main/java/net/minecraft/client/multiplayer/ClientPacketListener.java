// Stand-in for Minecraft's ClientPacketListener (Minecraft is not available here).
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
