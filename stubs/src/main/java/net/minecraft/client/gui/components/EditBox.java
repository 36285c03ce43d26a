// Stand-in for Minecraft's EditBox: a text field typed into at its end (Minecraft is not available here).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;

    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xE0E0E0;
    private @Nullable Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        onValueChange();
    }

    public void insertText(String text) {
        String inserted = value + text;
        this.value = inserted.length() > maxLength ? inserted.substring(0, maxLength) : inserted;
        onValueChange();
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    public boolean charTyped(char character) {
        // Every character is appended at the end; Minecraft's EditBox inserts at the cursor and
        // drops characters not allowed in chat.
        insertText(Character.toString(character));
        return true;
    }

    public boolean keyPressed(int keyCode) {
        if (keyCode == KEY_BACKSPACE && !value.isEmpty()) {
            this.value = value.substring(0, value.length() - 1);
            onValueChange();
            return true;
        }
        return false;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
}
