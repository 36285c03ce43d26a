// Stand-in for Minecraft's Packet (Minecraft is not available here).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
