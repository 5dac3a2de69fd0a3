/* Stand-in for Catnip's VecHelper: vector helpers in block space. */
package net.createmod.catnip.math;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class VecHelper {
    private static final Vec3 CENTER = new Vec3(0.5, 0.5, 0.5);

    private VecHelper() {}

    /** Pixel coordinates (0..16) to block space. */
    public static Vec3 voxelSpace(double x, double y, double z) { return new Vec3(x, y, z).scale(1 / 16.0); }

    public static Vec3 rotateCentered(Vec3 vec, double deg, Direction.Axis axis) {
        return rotate(vec.subtract(CENTER), deg, axis).add(CENTER);
    }

    public static Vec3 rotate(Vec3 vec, double deg, Direction.Axis axis) {
        if (deg == 0) return vec;
        // Computes sin and cos with exact Math functions, while Catnip uses Minecraft's
        // table-based Mth.sin and Mth.cos, so results can differ slightly.
        double rad = Math.toRadians(deg), sin = Math.sin(rad), cos = Math.cos(rad);
        double x = vec.x, y = vec.y, z = vec.z;
        return switch (axis) {
            case X -> new Vec3(x, y * cos - z * sin, z * cos + y * sin);
            case Y -> new Vec3(x * cos + z * sin, y, z * cos - x * sin);
            case Z -> new Vec3(x * cos - y * sin, y * cos + x * sin, z);
        };
    }
}
