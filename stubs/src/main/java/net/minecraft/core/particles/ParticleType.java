// Stand-in for Minecraft's ParticleType (Minecraft is not available here).
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {
    }
}
