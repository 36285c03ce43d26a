// Stand-in for Minecraft's GuiGraphicsExtractor: keeps the texts drawn (Minecraft is not available here).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    public final List<String> texts = new ArrayList<>();

    /**
     * This records only the string and ignores font, position and colour.
     */
    public void centeredText(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString());
    }

    public void text(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        texts.add(text.getString());
    }
}
