// Stand-in for Minecraft's TerrainParticle, the block bits of ParticleTypes.BLOCK (Minecraft is not available here).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.BlockParticleOption;

public class TerrainParticle extends SingleQuadParticle {
    public TerrainParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, null);
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        this.gravity = 1.0F;
    }

    @Override
    protected Layer getLayer() {
        return Layer.OPAQUE;
    }

    public static ParticleProvider<BlockParticleOption> provider() {
        // This ignores the block in options, which Minecraft uses to texture the particle.
        return (options, level, x, y, z, xSpeed, ySpeed, zSpeed, random) -> new TerrainParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
    }
}
