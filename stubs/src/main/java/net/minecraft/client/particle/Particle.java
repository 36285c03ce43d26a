// Stand-in for Minecraft's Particle: moves, falls onto the flat ground and expires (Minecraft is not available here).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected int age;
    protected int lifetime;
    protected float gravity;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04D * gravity;
        move(xd, yd, zd);
        xd *= 0.98D;
        yd *= 0.98D;
        zd *= 0.98D;
        if (onGround) {
            xd *= 0.7D;
            zd *= 0.7D;
        }
    }

    // The ground is flat at y = 0.
    public void move(double dx, double dy, double dz) {
        double movedY = dy < 0.0D && y >= 0.0D && y + dy < 0.0D ? -y : dy;
        x += dx;
        y += movedY;
        z += dz;
        onGround = movedY != dy && dy < 0.0D;
    }

    /**
     * Ignores the scale and returns the particle unchanged; Minecraft's Particle scales its size
     * by it.
     */
    public Particle scale(float scale) {
        return this;
    }

    /**
     * Empty here; Minecraft's Particle resizes its bounding box.
     */
    public void setSize(float width, float height) {
    }

    public void remove() {
        this.removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public int getLifetime() {
        return lifetime;
    }

    public Vec3 getPos() {
        return new Vec3(x, y, z);
    }
}
