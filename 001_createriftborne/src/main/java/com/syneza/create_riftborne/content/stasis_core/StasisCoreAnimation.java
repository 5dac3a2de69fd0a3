/*
 * Holds the stasis core model's client-side animation state. tick is called once per fixed-rate
 * tick with the core's current state. It advances three linear chasers (wake, unrest, calm),
 * detects the hold reaching full to start a flash, and steps damped springs for the plume's lean
 * and sag. The first call seeds every value from the state it is given, so nothing animates in
 * from defaults. The getters blend the previous and current tick values by partialTick for smooth
 * per-frame rendering.
 */
package com.syneza.create_riftborne.content.stasis_core;

import net.createmod.catnip.animation.LerpedFloat;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

/** Client-only visual state for the stasis core model. */
public final class StasisCoreAnimation {

    /** Remaining fuel, in seconds, counted as low. */
    public static final int LOW_FUEL_SECONDS = 10;

    /**
     * The wake chaser moves 1/10 per tick, so a full change takes 10 ticks.
     */
    private static final int WAKE_TICKS = 10;           // rise/fall time
    private static final float MAX_UNREST = 0.5f;       // at 0% hold
    /**
     * Unrest falling from its 0.5 maximum to zero takes 25 ticks at 0.02 per tick.
     */
    private static final float UNREST_STEP = 0.02f;     // per tick
    private static final int FLASH_TICKS = 20;          // one flash
    private static final int CALM_TICKS = 10;           // rise/fall time

    // The plume's damped spring: stiffness toward level, damping bleeding off bounce.
    private static final float SWING_SPRING = 0.12f;
    /**
     * Each tick the spring velocity keeps 80% of itself and is pulled back by 0.12 times the
     * offset.
     */
    private static final float SWING_DAMPING = 0.2f;

    /** The farthest (radians) we ever lean. */
    private static final float MAX_LEAN = 0.6f;

    /** Sag per unit change in vertical speed per tick. */
    private static final float SAG_GAIN = 1.5f;

    /** The farthest the end gives in (units). */
    private static final float MAX_SAG = 0.09375f;

    // Smoothed by chasers, ticked at a fixed rate and eased every frame.
    private final LerpedFloat wake = LerpedFloat.linear();
    private final LerpedFloat unrest = LerpedFloat.linear();
    private final LerpedFloat calm = LerpedFloat.linear();

    /**
     * False until the first tick, which seeds the chasers, orientation and height.
     */
    private boolean started = false;
    private int ticks = 0;
    private boolean active = false;
    private boolean full = false;
    /**
     * Set far in the past so getFlash returns 0 before any flash: the age is at least 1000 ticks,
     * well over FLASH_TICKS.
     */
    private int flashTick = -1000;
    private boolean lowFuel = false;

    // The plume's lean (radians) and its spring's velocity, sampled on the fixed tick and eased every
    // frame. The orientation the turn is measured against is kept alongside.
    private final Vector3f lean = new Vector3f();
    private final Vector3f lastLean = new Vector3f();
    private final Vector3f leanSpeed = new Vector3f();

    // How far the plume is pushed in (units) and its spring's velocity, driven by changes in the
    // core's vertical speed and eased every frame just like the lean.
    private float sag = 0.0f;
    private float lastSag = 0.0f;
    private float sagSpeed = 0.0f;

    private final Quaternionf lastOrientation = new Quaternionf();

    // The core's height on the last fixed tick and how far it moved over that tick.
    private double lastHeight = 0.0;
    private double lastVerticalSpeed = 0.0;

    /** Samples the core's state and moves every visual toward it, once a fixed-rate tick. Returns
     *  {@code true} on the tick the hold reaches full, which also starts the flash. */
    public boolean tick(boolean active, int holdPercent, boolean lowFuel, boolean friction, Quaternionfc orientation, double height) {
        ticks++;

        // Full needs the core to be active. The unrest target is 0.5 × (1 − hold/100), so a 60%
        // hold gives 0.2, and holds over 100 are capped to give 0.
        boolean nowFull = active && holdPercent >= 100;

        // Unrest scales with how far the hold is from full, and is zero while inactive.
        float unrestTarget = active ? MAX_UNREST * (1f - Math.min(holdPercent, 100) / 100f) : 0f;

        // Seeding lastOrientation and lastHeight from this call makes the first swing see no turn
        // and zero vertical speed.
        if (!started) {
            started = true;
            wake.startWithValue(active ? 1 : 0);
            unrest.startWithValue(unrestTarget);
            calm.startWithValue(friction ? 1 : 0);
            full = nowFull;
            lastOrientation.set(orientation).normalize();
            lastHeight = height;
        }

        // chase only sets the target and speed; tickChaser takes the single step for this tick.
        wake.chase(active ? 1 : 0, 1.0 / WAKE_TICKS, LerpedFloat.Chaser.LINEAR);
        wake.tickChaser();

        unrest.chase(unrestTarget, UNREST_STEP, LerpedFloat.Chaser.LINEAR);
        unrest.tickChaser();

        // Steps 0 <-> 1 as friction toggles, whichever way it goes.
        calm.chase(friction ? 1 : 0, 1.0 / CALM_TICKS, LerpedFloat.Chaser.LINEAR);
        calm.tickChaser();

        this.active = active;
        this.lowFuel = lowFuel;

        // A flash only fires on the tick the hold rises to full. On the first tick full was seeded
        // from nowFull, so a core that is already full does not flash.
        boolean flashed = nowFull && !full;
        if (flashed)
            flashTick = ticks;

        full = nowFull;

        swing(orientation, height);
        return flashed;
    }

    /** Steps the plume's damped springs against the core's rotation and vertical motion. */
    private void swing(Quaternionfc orientation, double height) {
        Quaternionf now = new Quaternionf(orientation).normalize();
        // The rotation since the last tick, taken as the conjugate of the last orientation times
        // the current one. The conjugate is the inverse only for unit quaternions, hence the
        // normalize calls.
        Quaternionf turn = new Quaternionf(lastOrientation).conjugate().mul(now);
        lastOrientation.set(now);

        // q and -q are the same rotation; keep the short way round.
        float sign = turn.w < 0 ? -1 : 1;
        float vx = turn.x * sign, vy = turn.y * sign, vz = turn.z * sign;
        float vectorLength = (float) Math.sqrt(vx * vx + vy * vy + vz * vz);
        // Converts the quaternion to a rotation vector of angle × axis, where the angle is
        // 2·atan2(|v|, w). For a 90° turn about y, v = (0, 0.7071, 0) and w = 0.7071, so scale ≈
        // 2.221 and vy·scale ≈ 1.571 rad. Near zero the ratio tends to 2.
        float scale = vectorLength < 1.0e-7f ? 2f : 2f * (float) Math.atan2(vectorLength, turn.w * sign) / vectorLength;

        lastLean.set(lean);
        // The lean is pushed opposite to the turn, so the plume trails behind the rotation.
        lean.sub(vx * scale, vy * scale, vz * scale);

        // The velocity is updated first, damped and then pulled toward zero lean, and the lean
        // then moves by that velocity.
        leanSpeed.mul(1 - SWING_DAMPING).sub(lean.x * SWING_SPRING, lean.y * SWING_SPRING, lean.z * SWING_SPRING);
        lean.add(leanSpeed);
        // Clamps the lean's size to 0.6 rad while keeping its direction.
        if (lean.length() > MAX_LEAN)
            lean.normalize(MAX_LEAN);

        // Sag follows the change in vertical speed between fixed ticks.
        double velocity = height - lastHeight;
        // Stored immediately so the next tick measures its own motion.
        lastHeight = height;

        lastSag = sag;
        // Only a change in per-tick vertical speed pushes sag. A steady climb adds nothing, while
        // going from rest to 0.1 per tick subtracts 0.15, which the clamp below limits to
        // −0.09375.
        sag -= (float) (velocity - lastVerticalSpeed) * SAG_GAIN;
        lastVerticalSpeed = velocity;

        sagSpeed = sagSpeed * (1 - SWING_DAMPING) - sag * SWING_SPRING;
        // The sag spring uses the same gains as the lean, and its result is clamped to ±MAX_SAG.
        sag = Math.clamp(sag + sagSpeed, -MAX_SAG, MAX_SAG);

        // A non-finite lean would poison every frame after it, so drop the history with it.
        // The sway and sag belong to the same history.
        // We drop them as well.
        if (!lean.isFinite() || !leanSpeed.isFinite() || !Float.isFinite(sag) || !Float.isFinite(sagSpeed)) {
            // lastLean and lastSag are cleared too, so the per-frame blend does not reach back to
            // a non-finite value.
            lean.zero();
            lastLean.zero();
            leanSpeed.zero();
            sag = 0f;
            lastSag = 0f;
            sagSpeed = 0f;
            lastVerticalSpeed = 0.0;
        }
    }

    /** 0 inactive, 1 awake. */
    public float getWake(float partialTick) {
        return wake.getValue(partialTick);
    }

    /** 0 settled, MAX_UNREST at 0% hold. */
    public float getUnrest(float partialTick) {
        return unrest.getValue(partialTick);
    }

    /** 0 free / 1 frictioned. */
    public float getCalm(float partialTick) {
        return calm.getValue(partialTick);
    }

    /** The plume's lean (radians) written into {@code dest}, eased between fixed ticks; zero at rest. */
    public Vector3f getLean(float partialTick, Vector3f dest) {
        // Blends from the previous tick's lean to the current one; dest receives the result.
        return lastLean.lerp(lean, partialTick, dest);
    }

    /** How far (units) the plume is pushed in, eased between fixed ticks. */
    public float getSag(float partialTick) {
        // Linear blend between the previous and current tick's sag.
        return lastSag + (sag - lastSag) * partialTick;
    }

    /** 1 on the flash tick, falling to 0 over FLASH_TICKS; squared so it lingers near full
     *  strength rather than fading out in a line. */
    public float getFlash(float partialTick) {
        // With a flash at tick 100, reading at tick 105 with partialTick 0.5 gives age 5.5, left
        // 0.725 and a result of about 0.526.
        float age = ticks - flashTick + partialTick;
        if (age >= FLASH_TICKS)
            return 0f;

        float left = 1f - age / FLASH_TICKS;
        return left * left;
    }

    /** How many fixed ticks have passed. */
    public int getTicks() {
        return ticks;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isLowFuel() {
        return lowFuel;
    }
}
