/* Stand-in for Catnip's AngleHelper: degree/radian conversions and facing angles. */
package net.createmod.catnip.math;

import net.minecraft.core.Direction;

public final class AngleHelper {
    private AngleHelper() {}

    /** The turn about +Y (right-handed, degrees) that takes south to the facing: south 0, east 90, north 180, west 270. */
    public static float horizontalAngle(Direction facing) {
        return facing.getAxis().isVertical() ? 0 : (360 - facing.toYRot()) % 360;
    }

    /** Pitch of a facing: up -90, down 90, horizontal 0. */
    public static float verticalAngle(Direction facing) {
        return facing == Direction.UP ? -90 : facing == Direction.DOWN ? 90 : 0;
    }

    public static float rad(double angle) { return (float) Math.toRadians(angle); }

    public static float deg(double angle) { return (float) Math.toDegrees(angle); }

    public static float getShortestAngleDiff(double current, double target) {
        double diff = (target - current) % 360;
        if (diff < -180) diff += 360;
        if (diff >= 180) diff -= 360;
        return (float) diff;
    }
}
