/*
 * Adjustable number holding a file key, a display label, a getter and setter pair, and a step
 * size. The record stores no value itself and reads and writes only through get and set.
 */
package com.syneza.create_riftborne.util;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

public record TuningOption(String key, String label, DoubleSupplier get, DoubleConsumer set, double step) {

    public double value() {
        return get.getAsDouble();
    }

    /** Moves the value one {@link #step} in the given direction (+1 up, -1 down). */
    public void nudge(double sign) {
        // No clamping is applied. Value 1.0 with step 0.25 and sign −1 becomes 0.75.
        set.accept(get.getAsDouble() + sign * step);
    }
}
