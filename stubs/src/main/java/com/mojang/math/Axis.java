// Stand-in for Mojang's Axis (com.mojang.math is not available here).
package com.mojang.math;

import org.joml.Quaternionf;

/**
 * Turns angles into axis quaternions; lacks Mojang's YN and ZN.
 */
@FunctionalInterface
public interface Axis {
    Axis XN = radians -> new Quaternionf().rotationX(-radians);
    Axis XP = radians -> new Quaternionf().rotationX(radians);
    Axis YP = radians -> new Quaternionf().rotationY(radians);
    Axis ZP = radians -> new Quaternionf().rotationZ(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation(degrees * ((float) Math.PI / 180F));
    }
}
