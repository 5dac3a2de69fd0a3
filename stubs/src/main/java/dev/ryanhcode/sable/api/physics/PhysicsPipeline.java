/* Stand-in for Sable's PhysicsPipeline: a level's physics world; moves bodies, clears their velocities, and keeps and holds their constraints. */
package dev.ryanhcode.sable.api.physics;

import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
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

    /**
     * Holds each sub-level a valid fixed constraint ties: its orientation becomes the constraint's (after the first
     * sub-level's, if any), its local point is put on the constraint's position (in the world, or in the first
     * sub-level's frame), and its velocities become the world's (none) or the first sub-level's. Four passes, so that
     * chains of up to four sub-levels tied one to the next settle whatever order their constraints were added in.
     */
    public void solveConstraints() {
        for (int pass = 0; pass < 4; pass++) for (PhysicsConstraintHandle handle : getConstraints()) {
            if (!handle.isValid() || !(handle.getConfiguration() instanceof FixedConstraintConfiguration fixed)) continue;
            ServerSubLevel first = handle.getFirst(), second = handle.getSecond();
            Quaterniond orientation = new Quaterniond(fixed.orientation());
            Vector3d anchor = new Vector3d(fixed.position());
            if (first == null) {
                resetVelocity(second);
            } else {
                first.logicalPose().transformPosition(anchor);
                orientation.premul(first.logicalPose().orientation());
                second.linearVelocity.set(first.linearVelocity);
                second.angularVelocity.set(first.angularVelocity);
            }
            var pose = second.logicalPose();
            Vector3d offset = orientation.transform(new Vector3d(fixed.localPoint()).sub(pose.rotationPoint()).mul(pose.scale()));
            teleport(second, anchor.sub(offset), orientation);
        }
    }
}
