// Stand-in for Minecraft's Item (Minecraft is not available here).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.tags.TagKey;

public class Item {
    final Set<TagKey<Item>> tags;
    final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        this.tags = Set.copyOf(properties.tags);
        this.components = Map.copyOf(properties.components);
    }

    public static class Properties {
        private final Set<TagKey<Item>> tags = new HashSet<>();
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();

        // Tags come from data packs in the game; the stand-in gives them to the item directly.
        public Properties tag(TagKey<Item> tag) {
            tags.add(tag);
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
