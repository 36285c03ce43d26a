// Stand-in for Minecraft's RandomSource (Minecraft is not available here).
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    // Unseeded sources draw their seeds from here, so a run of the game repeats itself.
    private static final Random SEEDS = new Random(0L);

    private final Random random;

    private RandomSource(long seed) {
        this.random = new Random(seed);
    }

    public static RandomSource create() {
        return new RandomSource(SEEDS.nextLong());
    }

    public static RandomSource create(long seed) {
        return new RandomSource(seed);
    }

    public void setSeed(long seed) {
        random.setSeed(seed);
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    public long nextLong() {
        return random.nextLong();
    }

    public float nextFloat() {
        return random.nextFloat();
    }

    public double nextDouble() {
        return random.nextDouble();
    }

    public boolean nextBoolean() {
        return random.nextBoolean();
    }
}
