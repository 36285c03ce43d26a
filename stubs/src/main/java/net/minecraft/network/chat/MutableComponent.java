// Stand-in for Minecraft's MutableComponent: literal or translated text (Minecraft is not available here).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import org.jetbrains.annotations.Nullable;

/**
 * Holds literal text or a translation key with arguments; withStyle keeps only the last
 * formatting, where Minecraft merges each one into the component's Style.
 */
public class MutableComponent implements Component {
    private final @Nullable String text;
    private final @Nullable String key;
    private final Object[] args;
    private @Nullable ChatFormatting style;

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting style) {
        this.style = style;
        return this;
    }

    public @Nullable ChatFormatting getStyle() {
        return style;
    }

    @Override
    public String getString() {
        if (text != null) {
            return text;
        }
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            resolved[i] = args[i] instanceof Component component ? component.getString() : args[i];
        }
        return String.format(Language.getInstance().getOrDefault(key), resolved);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        return copy;
    }

    @Override
    public String toString() {
        return getString();
    }
}
