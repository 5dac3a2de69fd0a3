/*
 * Stand-in for Sable's FloatingBlockController: the lift of a sub-level's floating blocks, applied each physics step.
 * Each floating block holds up its "floating" property's worth of mass against the level's gravity; the lift never
 * exceeds the sub-level's weight, so a ship with enough floating blocks hovers and one with fewer sinks slower.
 */
package dev.ryanhcode.sable.physics.floating_block;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.mixinterface.block_properties.BlockStateExtension;
import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyTypes;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Vector3d;

public class FloatingBlockController {
    private final ServerSubLevel subLevel;

    public FloatingBlockController(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    /** Adds min(held mass, mass) * -gravity / mass * time step as velocity against gravity. */
    public void applyLift(RigidBodyHandle handle, double timeStep) {
        double[] held = {0};
        subLevel.getPlot().forEachBlock((pos, state) -> held[0] += state instanceof BlockStateExtension ext
                ? ext.sable$getProperty(PhysicsBlockPropertyTypes.FLOATING.get()) : PhysicsBlockPropertyTypes.FLOATING.get().defaultValue().apply(state));
        if (held[0] <= 0) return;
        MassData mass = subLevel.getMassTracker();
        if (mass.isInvalid()) return;
        Vector3d lift = DimensionPhysicsData.getGravity(subLevel.getLevel()).mul(-Math.min(held[0], mass.getMass()) / mass.getMass() * timeStep);
        handle.addLinearAndAngularVelocity(lift, new Vector3d());
    }
}
