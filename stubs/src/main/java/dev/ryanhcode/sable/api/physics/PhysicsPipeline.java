/* Stand-in for Sable's PhysicsPipeline: a level's physics world; moves bodies, clears their velocities and keeps their constraints. */
package dev.ryanhcode.sable.api.physics;

import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniondc;
import org.joml.Vector3dc;

public class PhysicsPipeline {
    private final List<PhysicsConstraintHandle> constraints = new ArrayList<>();

    /** Ties the second sub-level to the first, or to the world when the first is null. */
    public PhysicsConstraintHandle addConstraint(@Nullable ServerSubLevel first, ServerSubLevel second, PhysicsConstraintConfiguration configuration) {
        PhysicsConstraintHandle[] handle = new PhysicsConstraintHandle[1];
        handle[0] = new PhysicsConstraintHandle(first, second, configuration, () -> constraints.remove(handle[0]));
        constraints.add(handle[0]);
        return handle[0];
    }

    public List<PhysicsConstraintHandle> getConstraints() {
        return List.copyOf(constraints);
    }

    public void resetVelocity(ServerSubLevel subLevel) {
        subLevel.linearVelocity.zero();
        subLevel.angularVelocity.zero();
    }

    /** Puts the body at the position and orientation at once. */
    public void teleport(ServerSubLevel subLevel, Vector3dc position, Quaterniondc orientation) {
        subLevel.logicalPose().position().set(position);
        subLevel.logicalPose().orientation().set(orientation);
    }

    /** Bodies never sleep here, so there is nothing to wake. */
    public void wakeUp(ServerSubLevel subLevel) {
    }
}
