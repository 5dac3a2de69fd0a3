/*
 * Pure functions of time giving orb positions relative to the engine block's corner, centred at
 * 0.5 on x and z. offset traces a circle of radius 1.6 in the horizontal plane set by facing,
 * bobbing around y 2.5. settleOffset blends from a low start onto that circle and then into
 * CORE_CENTER, and scanY gives a stripe height that wraps. Callers supply t and age, so the same
 * inputs always give the same position.
 */
package com.syneza.create_riftborne.content.rift_engine;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Motion of the projector orb around the rift engine core: its orbit, its emerge-and-settle path,
 * and the timing of the scan stripe.
 */
public final class ProjectorOrb {

    /** Orbit angle advanced per tick, in radians. */
    public static final float ORBIT_SPEED = 0.12f;
    public static final double ORBIT_RADIUS = 1.6;
    /** Vertical bob amplitude of the orbit. */
    public static final double ORBIT_BOB = 1.0;
    public static final boolean ORB_ORBITS = false;

    /** Ticks the orb takes to emerge from the core onto its orbit. */
    public static final int EMERGE_TICKS = 14;
    /** Age (in ticks) by which the orb has settled into {@link #CORE_CENTER}. */
    public static final int SETTLE_TICKS = 72;
    /** The orb's settled home in block space. */
    public static final Vec3 CORE_CENTER = new Vec3(0.5, 2.5, 0.5);

    public static final float SCAN_SPEED = 0.05f;
    public static final float SCAN_RANGE = 6.0f;

    /** The scan stripe's position, driven by time alone and wrapping at {@link #SCAN_RANGE}. */
    public static float scanY(float t) {
        // Example: t=100 gives 5.0, and t=130 gives 6.5 % 6 = 0.5. A negative t gives a negative
        // result, since Java's % keeps the sign.
        return (t * SCAN_SPEED) % SCAN_RANGE;
    }

    private ProjectorOrb() {}

    /** Orbit offset around the core, in the plane spanned by {@code facing} and its clockwise side. */
    public static Vec3 offset(Direction facing, float t) {
        Direction sideward = facing.getClockWise();
        float a = t * ORBIT_SPEED;
        // facing and its clockwise side are perpendicular horizontal unit steps, so this traces a
        // circle. Example facing north: at a=0 the orb is at x=2.1, z=0.5, on the east side.
        double sx = sideward.getStepX() * Mth.cos(a) + facing.getStepX() * Mth.sin(a);
        double sz = sideward.getStepZ() * Mth.cos(a) + facing.getStepZ() * Mth.sin(a);
        // The bob runs 1.7 times faster than the orbit, so height does not repeat each lap, and it
        // stays between 1.5 and 3.5.
        double y = 2.5 + Mth.sin(a * 1.7f) * ORBIT_BOB;
        return new Vec3(0.5 + sx * ORBIT_RADIUS, y, 0.5 + sz * ORBIT_RADIUS);
    }

    /**
     * Offset with entry and settle: the orb rises from low in the core onto its orbit over
     * {@link #EMERGE_TICKS}, then eases from the orbit into {@link #CORE_CENTER} by
     * {@link #SETTLE_TICKS}. {@code age} counts up from 0.
     */
    public static Vec3 settleOffset(Direction facing, float age, float t) {
        Vec3 orbit = offset(facing, t);
        if (age < EMERGE_TICKS) {
            // Example: at age 7, e is 0.5, halfway between (0.5, 0.8, 0.5) and the current orbit
            // point.
            float e = age / EMERGE_TICKS;
            return new Vec3(0.5, 0.8, 0.5).lerp(orbit, e);
        }
        // Example: age 43 gives s = 29/58 = 0.5. From age 72 on, s clamps to 1 and the result is
        // exactly CORE_CENTER.
        float s = Mth.clamp((age - EMERGE_TICKS) / (SETTLE_TICKS - (float) EMERGE_TICKS), 0, 1);
        // This smoothstep curve has zero slope at both ends, so the orb leaves the orbit and
        // arrives at the centre without a jump in speed.
        float eased = s * s * (3 - 2 * s);
        return orbit.lerp(CORE_CENTER, eased);
    }
}
