/*
 * Supplies easing functions as Curve lambdas that Ponder animations apply to a normalized time.
 * Each factory returns a new stateless lambda, and none clamps its input, so a t outside [0,1]
 * gives a value outside that range.
 */
package com.syneza.create_riftborne.ponder;

/**
 * Easing curves for Ponder animations. Each maps t in [0,1] -> [0,1].
 */
public final class PonderEase {

    private PonderEase() {
    }

    /** A 1-D easing curve: t in [0,1] -> eased value. */
    @FunctionalInterface
    public interface Curve {
        float apply(float t);
    }

    public static Curve linear() {
        return t -> t;
    }

    /** Smooth ease in-out (smoothstep). */
    public static Curve smooth() {
        // At t = 0.5 this gives 0.25 * (3 - 1) = 0.5, so the curve passes through the midpoint and
        // has zero slope at both ends.
        return t -> t * t * (3.0f - 2.0f * t);
    }

    /** Smoother ease in-out (quintic smoothstep). */
    public static Curve smoother() {
        return t -> t * t * t * (10.0f - 3.0f * t * (5.0f - 2.0f * t));
    }

    /** Parabolic arc: rises to 1 at t = 0.5 and falls back to 0 at t = 1. */
    public static Curve jump() {
        return t -> 4.0f * t * (1.0f - t);
    }

    /** Quadratic ease in. */
    public static Curve easeIn() {
        return t -> t * t;
    }

    /** Quadratic ease out. */
    public static Curve easeOut() {
        // At t = 0.5 this gives 0.5 * 1.5 = 0.75, against 0.25 for easeIn at the same point.
        return t -> t * (2.0f - t);
    }
}
