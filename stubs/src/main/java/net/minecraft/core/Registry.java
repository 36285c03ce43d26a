// Stand-in for Minecraft's Registry (Minecraft is not available here).
package net.minecraft.core;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T> {
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }

    @Nullable Identifier getKey(T value);

    int getId(@Nullable T value);

    @Nullable T byId(int id);

    @Nullable T getValue(@Nullable Identifier id);
}
