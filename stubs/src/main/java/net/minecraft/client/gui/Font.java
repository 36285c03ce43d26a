// Stand-in for Minecraft's Font (Minecraft is not available here).
package net.minecraft.client.gui;

public class Font {
}
