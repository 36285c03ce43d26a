// Stand-in for Minecraft's AABB (Minecraft is not available here).
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB inflate(double x, double y, double z) {
        return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB inflate(double amount) {
        return inflate(amount, amount, amount);
    }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }

    public boolean contains(Vec3 point) {
        return point.x >= minX && point.x < maxX && point.y >= minY && point.y < maxY && point.z >= minZ && point.z < maxZ;
    }

    public double getYsize() {
        return maxY - minY;
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2.0D, (minY + maxY) / 2.0D, (minZ + maxZ) / 2.0D);
    }

    // Where the segment from start to end first enters this box, if it does (slab method).
    public Optional<Vec3> clip(Vec3 start, Vec3 end) {
        double[] range = {0.0D, 1.0D};
        if (!slab(start.x, end.x - start.x, minX, maxX, range)
                || !slab(start.y, end.y - start.y, minY, maxY, range)
                || !slab(start.z, end.z - start.z, minZ, maxZ, range)) {
            return Optional.empty();
        }
        // A start inside the box yields the start itself here, whereas Minecraft's clip reports no
        // hit for it.
        double t = range[0];
        return Optional.of(new Vec3(start.x + (end.x - start.x) * t, start.y + (end.y - start.y) * t,
                start.z + (end.z - start.z) * t));
    }

    private static boolean slab(double origin, double delta, double min, double max, double[] range) {
        if (Math.abs(delta) < 1.0E-9D) {
            return origin >= min && origin <= max;
        }
        double t1 = (min - origin) / delta;
        double t2 = (max - origin) / delta;
        range[0] = Math.max(range[0], Math.min(t1, t2));
        range[1] = Math.min(range[1], Math.max(t1, t2));
        return range[0] <= range[1];
    }
}
