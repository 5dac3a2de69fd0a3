/* Stand-in for Sable's FixedConstraintConfiguration: holds a sub-level at a position and orientation about a point. */
package dev.ryanhcode.sable.api.physics.constraint;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public record FixedConstraintConfiguration(Vector3dc position, Vector3dc localPoint, Quaterniondc orientation) implements PhysicsConstraintConfiguration {
    public FixedConstraintConfiguration {
        position = new Vector3d(position);
        localPoint = new Vector3d(localPoint);
        orientation = new Quaterniond(orientation);
    }
}
