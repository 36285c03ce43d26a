// Stand-in for Minecraft's ServerEntity (Minecraft is not available here).
package net.minecraft.server.level;

public class ServerEntity {
}
