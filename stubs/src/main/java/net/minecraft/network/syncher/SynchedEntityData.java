// Stand-in for Minecraft's SynchedEntityData (Minecraft is not available here).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stores synched values by accessor id; defineId ignores its owner and draws ids from one counter
 * shared by all classes, unlike Minecraft's numbering per class hierarchy.
 */
public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Map<Integer, Object> items;

    private SynchedEntityData(Map<Integer, Object> items) {
        this.items = items;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!items.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Unknown synched data " + accessor.id());
        }
        return (T) items.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        get(accessor);
        items.put(accessor.id(), value);
    }

    public static class Builder {
        private final Map<Integer, Object> items = new HashMap<>();

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items.putIfAbsent(accessor.id(), value) != null) {
                throw new IllegalArgumentException("Duplicate synched data " + accessor.id());
            }
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(items);
        }
    }
}
