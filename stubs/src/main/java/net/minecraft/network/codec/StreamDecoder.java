// Stand-in for Minecraft's StreamDecoder (Minecraft is not available here).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
