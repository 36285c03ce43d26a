// Stand-in for Minecraft's ValueInput: reads values saved by ValueOutput (Minecraft is not available here).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Optional;

public class ValueInput {
    private final Map<String, Object> values;

    public ValueInput(Map<String, Object> values) {
        this.values = values;
    }

    private <T> T get(String key, Class<T> type, T fallback) {
        Object value = values.get(key);
        // Needs an exact boxed type match, so a float read by getIntOr gives the fallback, whereas
        // Minecraft's tag-backed input converts between numeric tags.
        return type.isInstance(value) ? type.cast(value) : fallback;
    }

    public int getIntOr(String key, int fallback) {
        return get(key, Integer.class, fallback);
    }

    public float getFloatOr(String key, float fallback) {
        return get(key, Float.class, fallback);
    }

    public double getDoubleOr(String key, double fallback) {
        return get(key, Double.class, fallback);
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return get(key, Boolean.class, fallback);
    }

    public String getStringOr(String key, String fallback) {
        return get(key, String.class, fallback);
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        return values.containsKey(key) ? Optional.ofNullable(codec.decode(values.get(key))) : Optional.empty();
    }
}
