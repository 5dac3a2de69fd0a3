/* Stand-in for Sable's FloatingBlockController: the lift of a sub-level's floating blocks, applied as upward velocity each physics step. */
package dev.ryanhcode.sable.physics.floating_block;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

import org.joml.Vector3d;

public class FloatingBlockController {
    private final ServerSubLevel subLevel;
    /** Lift force of each floating block, by plot position. */
    private final Map<BlockPos, Double> lifts = new HashMap<>();

    public FloatingBlockController(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    public void setLift(BlockPos pos, double lift) {
        if (lift == 0) lifts.remove(pos);
        else lifts.put(pos.immutable(), lift);
    }

    /** Adds the summed lift over the step as world-up velocity: total lift / mass * time step. */
    public void applyLift(RigidBodyHandle handle, double timeStep) {
        double total = 0;
        for (double lift : lifts.values()) total += lift;
        MassData mass = subLevel.getMassTracker();
        if (total == 0 || mass.isInvalid()) return;
        handle.addLinearAndAngularVelocity(new Vector3d(0, total / mass.getMass() * timeStep, 0), new Vector3d());
    }
}
