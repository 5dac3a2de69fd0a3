/*
 * Inverse kinematics for the Anomaly Manipulator arm, matching the joint layout the renderer
 * draws: a base that yaws about Y with its shoulder pivot 0.875 above the block's floor, a lower
 * body of 0.875 and an upper body of 0.9375 that both tilt about X, and a claw whose grips sit
 * 0.375 along it. solve turns the base toward the target, points the claw straight at it from the
 * shoulder, and places the wrist that far back along the claw, bending the two bodies elbow-up to
 * reach it. A target out of reach is aimed at with the arm stretched straight.
 */
package com.syneza.create_riftborne.content.apex.manipulator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Closed-form two-bone solver for the manipulator arm. */
public final class AnomalyArmIK {

    private AnomalyArmIK() {}

    /** Shoulder pivot above the block's floor, from the renderer's 0.5 + 0.25 + 0.125. */
    private static final double SHOULDER_Y = 0.875;
    private static final double LOWER = 0.875;
    private static final double UPPER = 0.9375;
    /** Wrist pivot to the grips. */
    private static final double CLAW = 0.375;

    /**
     * Joint angles in degrees, in the renderer's order: base yaw, lower body, upper body and
     * claw. A tilt of {@code a} points a segment {@code cos a} forward and {@code sin a} up; the
     * upper body's angle is relative with 180 meaning straight on, the claw's with 45.
     */
    public static float[] solve(BlockPos pos, Vec3 target) {
        double dx = target.x - (pos.getX() + 0.5);
        double dy = target.y - (pos.getY() + SHOULDER_Y);
        double dz = target.z - (pos.getZ() + 0.5);

        // The renderer's forward after a yaw of b is (-sin b, 0, -cos b).
        double yaw = Math.atan2(-dx, -dz);
        // Target in the arm's vertical plane: f forward, u up from the shoulder.
        double f = Math.sqrt(dx * dx + dz * dz);
        double u = dy;

        // The claw points at the target from the shoulder, and the wrist sits CLAW behind it.
        double claw = Math.atan2(u, f);
        double wf = f - CLAW * Math.cos(claw);
        double wu = u - CLAW * Math.sin(claw);
        double d = Math.sqrt(wf * wf + wu * wu);
        double toWrist = Math.atan2(wu, wf);
        // Out of reach is stretched straight toward the wrist; too close is folded up.
        double reach = Math.clamp(d, Math.abs(LOWER - UPPER) + 1e-3, LOWER + UPPER - 1e-6);
        wf = Math.cos(toWrist) * reach;
        wu = Math.sin(toWrist) * reach;

        // Law of cosines for the angle between the lower body and the shoulder-wrist line;
        // adding it puts the elbow above that line.
        double cosBend = (LOWER * LOWER + reach * reach - UPPER * UPPER) / (2 * LOWER * reach);
        double lower = toWrist + Math.acos(Math.clamp(cosBend, -1.0, 1.0));
        double upper = Math.atan2(wu - LOWER * Math.sin(lower), wf - LOWER * Math.cos(lower));

        return new float[] {
                (float) Math.toDegrees(yaw),
                (float) Math.toDegrees(lower),
                (float) (Math.toDegrees(upper - lower) + 180.0),
                (float) (Math.toDegrees(claw - upper) + 45.0)
        };
    }
}
