/* Stand-in for Flywheel's Rotate: chainable rotations, all derived from rotate(Quaternionfc). */
package dev.engine_room.flywheel.lib.transform;

import com.mojang.math.Axis;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;

public interface Rotate<Self extends Rotate<Self>> {
    Self rotate(Quaternionfc quaternion);

    default Self rotate(float radians, Axis axis) { return rotate(axis.rotation(radians)); }

    default Self rotateDegrees(float degrees, Axis axis) { return rotate(axis.rotationDegrees(degrees)); }

    default Self rotateX(float radians) { return rotate(new Quaternionf().rotationX(radians)); }

    default Self rotateY(float radians) { return rotate(new Quaternionf().rotationY(radians)); }

    default Self rotateZ(float radians) { return rotate(new Quaternionf().rotationZ(radians)); }

    default Self rotateXDegrees(float degrees) { return rotateX((float) Math.toRadians(degrees)); }

    default Self rotateYDegrees(float degrees) { return rotateY((float) Math.toRadians(degrees)); }

    default Self rotateZDegrees(float degrees) { return rotateZ((float) Math.toRadians(degrees)); }
}
