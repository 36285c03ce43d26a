/*
 * A client particle that is thrown out with randomized speed, falls under its own gravity, and
 * stays where it lands until its lifetime ends. Each Provider carries a sprite set and a colour
 * flag and builds one BloodParticle per spawn request. It passes the spawn velocity to the
 * constructor, which scales that velocity before tick applies gravity and drag.
 */
package com.sybeza.mobamputation.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public class BloodParticle extends SingleQuadParticle {

    private BloodParticle(ClientLevel level, double x, double y, double z,
                          double motionX, double motionY, double motionZ,
                          boolean green,
                          SpriteSet sprites, RandomSource random) {
        // Picks one random sprite at creation; the sprite is not animated afterwards.
        super(level, x, y, z, sprites.get(random));

        this.gravity = 0.06F;

        // The red channel is always full. The flag also sets the green channel to 1, and blue
        // stays 0.
        this.setColor(1.0F, green ? 1.0F : 0.0F, 0.0F);

        this.scale(1.2F);

        this.setSize(0.01F, 0.01F);

        this.xd = motionX * 1.2D;
        this.yd = motionY * 1.2D + this.random.nextFloat() * 0.15F;
        this.zd = motionZ * 1.2D;
        // With r from nextFloat in [0,1), the divisor falls in [0.1,1.0), so horizontal speed is
        // multiplied by somewhere between just over 0.4 and 4.0.
        this.zd *= 0.4D / (this.random.nextFloat() * 0.9F + 0.1F);
        this.xd *= 0.4D / (this.random.nextFloat() * 0.9F + 0.1F);

        // 200 plus 20 over the same divisor: r = 0 gives 400 ticks, and r near 1 gives about 220.
        this.lifetime = (int)(200.0F + 20.0F / (this.random.nextFloat() * 0.9F + 0.1F));
    }

    @Override
    public void tick() {
        if (this.age++ >= this.lifetime) {
            this.remove();
        } else {
            this.xo = this.x;
            this.yo = this.y;
            this.zo = this.z;

            // Moves only while the particle has horizontal speed and is airborne. A particle
            // spawned with zero x and z speed hangs in place. Once landed, it stays frozen for the
            // rest of its life, because onGround is only updated by move.
            if ((this.xd != 0.0D || this.zd != 0.0D) && !this.onGround) {
                this.yd -= this.gravity;
                this.move(this.xd, this.yd, this.zd);
                this.xd *= 0.98F;
                this.yd *= 0.98F;
                this.zd *= 0.98F;

                if (this.onGround) {
                    this.xd *= 0.7F;
                    this.zd *= 0.7F;
                    // Lifts the particle 0.2 on the landing tick. It stays at that height, since
                    // the movement branch no longer runs.
                    this.y += 0.2D;
                }
            }
        }
    }

    @Override
    protected Layer getLayer() {
        return Layer.OPAQUE;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final boolean green;

        public Provider(SpriteSet sprites, boolean green) {
            this.sprites = sprites;
            this.green = green;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed, RandomSource random) {
            return new BloodParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, green, sprites, random);
        }
    }
}
