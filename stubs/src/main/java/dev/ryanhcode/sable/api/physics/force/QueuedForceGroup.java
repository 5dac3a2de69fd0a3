/* Stand-in for Sable's QueuedForceGroup: the forces of one group recorded on a sub-level during a tick, as point forces in plot coordinates. */
package dev.ryanhcode.sable.api.physics.force;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class QueuedForceGroup {
    public record PointForce(Vector3dc point, Vector3dc force) {
    }

    private final List<PointForce> forces = new ArrayList<>();

    public void recordPointForce(Vector3dc point, Vector3dc force) {
        forces.add(new PointForce(new Vector3d(point), new Vector3d(force)));
    }

    public List<PointForce> getRecordedForces() {
        return Collections.unmodifiableList(forces);
    }
}
