/* Stand-in for Sable's MassData: a sub-level's mass, centre of mass and inverse inertia, computed from its blocks' point masses (plot coordinates). */
package dev.ryanhcode.sable.api.physics.mass;

import java.util.Collection;

import org.joml.Matrix3d;
import org.joml.Matrix3dc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class MassData {
    /** A block's mass at its centre. */
    public record PointMass(Vector3dc position, double mass) {
    }

    private final double mass;
    private final Vector3d centerOfMass = new Vector3d();
    private final Matrix3d inverseInertia = new Matrix3d().zero();

    public MassData(Collection<PointMass> points) {
        double total = 0;
        for (PointMass p : points) {
            total += p.mass();
            centerOfMass.fma(p.mass(), p.position());
        }
        mass = total;
        if (!(total > 0)) return;
        centerOfMass.div(total);
        Matrix3d inertia = new Matrix3d().zero();
        for (PointMass p : points) {
            Vector3d r = new Vector3d(p.position()).sub(centerOfMass);
            double m = p.mass();
            // A unit cube's own inertia (m/6 about each axis) plus the parallel-axis term.
            inertia.m00 += m / 6 + m * (r.y * r.y + r.z * r.z);
            inertia.m11 += m / 6 + m * (r.x * r.x + r.z * r.z);
            inertia.m22 += m / 6 + m * (r.x * r.x + r.y * r.y);
            inertia.m01 -= m * r.x * r.y;
            inertia.m02 -= m * r.x * r.z;
            inertia.m12 -= m * r.y * r.z;
        }
        inertia.m10 = inertia.m01;
        inertia.m20 = inertia.m02;
        inertia.m21 = inertia.m12;
        inertia.invert(inverseInertia);
    }

    public boolean isInvalid() {
        return !(mass > 0) || !Double.isFinite(mass);
    }

    public double getMass() {
        return mass;
    }

    public Vector3dc getCenterOfMass() {
        return centerOfMass;
    }

    public Matrix3dc getInverseInertiaTensor() {
        return inverseInertia;
    }
}
