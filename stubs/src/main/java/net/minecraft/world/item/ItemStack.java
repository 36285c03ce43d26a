// Stand-in for Minecraft's ItemStack (Minecraft is not available here).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    public static final Codec<ItemStack> CODEC = Codec.of(
            stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()) + "*" + stack.count,
            encoded -> {
                String[] parts = encoded.toString().split("\\*");
                return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.tryParse(parts[0])), Integer.parseInt(parts[1]));
            });

    private final @Nullable Item item;
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(@Nullable Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().tags.contains(tag);
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<T> type) {
        return (T) components.getOrDefault(type, isEmpty() ? null : item.components.get(type));
    }

    /**
     * Returns nothing here, unlike Minecraft, whose set returns the component's previous value.
     */
    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    /**
     * Always false here, while Minecraft's ItemStack shows foil for enchanted stacks.
     */
    public boolean hasFoil() {
        return false;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @Override
    public String toString() {
        return count + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }
}
