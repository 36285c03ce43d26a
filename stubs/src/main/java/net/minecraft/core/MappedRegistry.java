// Stand-in for Minecraft's MappedRegistry (Minecraft is not available here).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final List<T> byId = new ArrayList<>();
    private final Map<Identifier, T> byKey = new HashMap<>();
    private final Map<T, Identifier> keys = new IdentityHashMap<>();

    /**
     * There is no freeze check here. Minecraft refuses registrations once its registries are
     * frozen after bootstrap, but this registry takes them at any time.
     */
    void register(Identifier id, T value) {
        if (byKey.containsKey(id) || keys.containsKey(value)) {
            throw new IllegalStateException("Duplicate registration of " + id);
        }
        byId.add(value);
        byKey.put(id, value);
        keys.put(value, id);
    }

    @Override
    public @Nullable Identifier getKey(T value) {
        return keys.get(value);
    }

    @Override
    public int getId(@Nullable T value) {
        return value == null ? -1 : byId.indexOf(value);
    }

    @Override
    public @Nullable T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    @Override
    public @Nullable T getValue(@Nullable Identifier id) {
        return byKey.get(id);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.iterator();
    }
}
