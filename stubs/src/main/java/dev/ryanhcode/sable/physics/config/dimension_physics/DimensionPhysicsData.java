/* Stand-in for Sable's DimensionPhysicsData: a dimension's gravity, the same standard pull everywhere here. */
package dev.ryanhcode.sable.physics.config.dimension_physics;

import net.minecraft.world.level.Level;

import org.joml.Vector3d;

public final class DimensionPhysicsData {
    private DimensionPhysicsData() {
    }

    /** Gravity in blocks per second squared; a fresh vector each call. */
    public static Vector3d getGravity(Level level) {
        return new Vector3d(0, -9.81, 0);
    }
}
