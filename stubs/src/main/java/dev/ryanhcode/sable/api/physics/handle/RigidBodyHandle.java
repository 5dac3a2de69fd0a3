/* Stand-in for Sable's RigidBodyHandle: the physics body of a sub-level, here its stored velocities. */
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class RigidBodyHandle {
    private final ServerSubLevel subLevel;

    public RigidBodyHandle(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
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
}
