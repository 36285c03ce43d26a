// Stand-in for Minecraft's ResourceManager (Minecraft is not available here).
package net.minecraft.server.packs.resources;

public class ResourceManager {
}
