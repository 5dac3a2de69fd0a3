/* Stand-in for Sable's Pose3dc: a read-only pose mapping a sub-level's plot space to world space. */
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3dc position();

    Quaterniondc orientation();

    Vector3dc rotationPoint();

    Vector3dc scale();

    /** world = position + orientation * ((local - rotationPoint) * scale) */
    default Vector3d transformPosition(Vector3d local) {
        return orientation().transform(local.sub(rotationPoint()).mul(scale())).add(position());
    }

    default Vector3d transformPositionInverse(Vector3d world) {
        return orientation().transformInverse(world.sub(position())).div(scale()).add(rotationPoint());
    }

    default Vec3 transformPosition(Vec3 local) {
        Vector3d v = transformPosition(new Vector3d(local.x, local.y, local.z));
        return new Vec3(v.x, v.y, v.z);
    }

    default Vec3 transformPositionInverse(Vec3 world) {
        Vector3d v = transformPositionInverse(new Vector3d(world.x, world.y, world.z));
        return new Vec3(v.x, v.y, v.z);
    }
}
