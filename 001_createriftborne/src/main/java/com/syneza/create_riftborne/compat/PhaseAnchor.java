/*
 * Pins a Sable ship in place by adding a fixed constraint built from its current logical pose. It
 * removes that constraint later through the handle lock returned. Callers keep the handle between
 * lock and unlock. Any error in either call is caught and logged once, so a caller sees at most a
 * null handle.
 */
package com.syneza.create_riftborne.compat;

import com.syneza.create_riftborne.util.LogOnce;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import net.minecraft.server.level.ServerLevel;

/**
 * Locks a ship in place with a Sable fixed constraint at its current pose, and releases it again.
 * Failures are logged rather than thrown.
 */
public final class PhaseAnchor {
    private PhaseAnchor() {}

    /**
     * Adds a fixed constraint holding {@code ship} at its current pose, or returns {@code null} if
     * it could not be placed.
     */
    public static PhysicsConstraintHandle lock(ServerLevel level, ServerSubLevel ship) {
        // Only a server-side sub-level container gives access to the physics pipeline. Anything
        // else returns null without logging.
        if (!(SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container)) {
            return null;
        }
        try {
            SubLevelPhysicsSystem system = container.physicsSystem();
            PhysicsPipeline pipeline = system.getPipeline();
            Pose3d pose = ship.logicalPose();
            return pipeline.addConstraint(
                null,
                ship,
                new FixedConstraintConfiguration(
                    pose.position(),
                    pose.rotationPoint(),
                    pose.orientation()
                )
            );
        } catch (Throwable t) {
            // Throwable is caught, so linkage errors from a changed Sable API also end as a logged
            // null.
            LogOnce.warn("phase_anchor.lock", "Could not lock a ship in place with a Sable constraint", t);
            return null;
        }
    }

    /**
     * Releases a handle from {@link #lock}. A null or no longer valid handle is a no-op; a failed
     * {@code remove()} is logged rather than thrown.
     */
    public static void unlock(PhysicsConstraintHandle handle) {
        if (handle == null) return;
        try {
            // A handle that is no longer valid is left alone rather than removed again.
            if (handle.isValid()) handle.remove();
        } catch (Throwable t) {
            LogOnce.warn("phase_anchor.unlock", "Could not release a ship's lock constraint", t);
        }
    }
}
