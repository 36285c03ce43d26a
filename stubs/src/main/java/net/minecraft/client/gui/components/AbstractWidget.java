// Stand-in for Minecraft's AbstractWidget (Minecraft is not available here).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps bounds, message and tooltip; rendering only records the message text at x, y, with no
 * hover, focus or visibility handling.
 */
public abstract class AbstractWidget {
    private static final Font FONT = new Font();

    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private Component message;
    private @Nullable Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void setTooltip(@Nullable Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public @Nullable Tooltip getTooltip() {
        return tooltip;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(FONT, message, x, y, 0xFFFFFF, false);
    }
}
