// Stand-in for Minecraft's UUIDUtil (Minecraft is not available here).
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.UUID;

public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.of(UUID::toString, encoded -> UUID.fromString(encoded.toString()));

    private UUIDUtil() {
    }
}
