/* Stand-in for Sable's RigidBodyHandle: the physics body of a sub-level, here its stored velocities. */
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class RigidBodyHandle {
    private final ServerSubLevel subLevel;

    public RigidBodyHandle(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    /** The body of the sub-level, from its level's physics system. */
    public static RigidBodyHandle of(ServerSubLevel subLevel) {
        return SubLevelPhysicsSystem.get(subLevel.getLevel()).getPhysicsHandle(subLevel);
    }

    public boolean isValid() {
        return !subLevel.isRemoved();
    }

    public Vector3d getLinearVelocity(Vector3d dest) {
        return dest.set(subLevel.linearVelocity);
    }

    public Vector3d getAngularVelocity(Vector3d dest) {
        return dest.set(subLevel.angularVelocity);
    }

    public void setLinearVelocity(Vector3dc v) {
        subLevel.linearVelocity.set(v);
    }

    public void setAngularVelocity(Vector3dc v) {
        subLevel.angularVelocity.set(v);
    }

    /** Adds world-frame velocities. */
    public void addLinearAndAngularVelocity(Vector3dc linear, Vector3dc angular) {
        subLevel.linearVelocity.add(linear);
        subLevel.angularVelocity.add(angular);
    }

    /** An impulse in the sub-level's frame through its centre of mass: the world velocity changes by impulse / mass. */
    public void applyLinearImpulse(Vector3dc localImpulse) {
        MassData mass = subLevel.getMassTracker();
        if (mass.isInvalid()) return;
        Vector3d world = subLevel.logicalPose().orientation().transform(new Vector3d(localImpulse));
        subLevel.linearVelocity.add(world.div(mass.getMass()));
    }
}
