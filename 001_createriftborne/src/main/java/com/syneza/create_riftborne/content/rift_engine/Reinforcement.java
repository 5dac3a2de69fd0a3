/*
 * Turns a count of filled reinforcement slots into a fraction of `FRAME_SLOTS`, clamped to 0–1,
 * which the other methods scale by the configured `REINFORCEMENT_COST_MAX` into a cost multiplier
 * or a tooltip percentage.
 */
package com.syneza.create_riftborne.content.rift_engine;

import com.syneza.create_riftborne.config.RiftborneConfig;

import net.minecraft.util.Mth;

/**
 * Shared maths for the Rift Engine's reinforcement mechanic: each filled
 * reinforcement slot cuts the engine's energy cost by an equal share of
 * {@link com.syneza.create_riftborne.config.RiftborneConfig#REINFORCEMENT_COST_MAX}.
 */
public final class Reinforcement {
    /** Number of reinforcement slots. */
    public static final int FRAME_SLOTS = 9;

    private Reinforcement() {
    }

    /** Share of the reinforcement ceiling earned at {@code reinforced} filled slots. */
    public static double fraction(int reinforced) {
        // Clamping makes negative counts give 0 and counts above 9 give 1; for example, 3 slots
        // give 3 / 9 ≈ 0.333.
        return Mth.clamp(reinforced, 0, FRAME_SLOTS) / (double) FRAME_SLOTS;
    }

    /** Energy-cost multiplier at {@code reinforced} filled slots (1.0 = no discount). */
    public static double costMultiplier(int reinforced) {
        // If the config value were 0.5, then 3 slots would give 1 − 0.333 × 0.5 ≈ 0.833, and 9
        // slots would give 0.5.
        return 1.0 - fraction(reinforced) * RiftborneConfig.REINFORCEMENT_COST_MAX.get();
    }

    /** Whole-number cost reduction (0-{@code REINFORCEMENT_COST_MAX}x100%) for tooltips. */
    public static int costReductionPercent(int reinforced) {
        return (int) Math.round(fraction(reinforced) * RiftborneConfig.REINFORCEMENT_COST_MAX.get() * 100.0);
    }

    /** Whether every reinforcement slot is filled (maximum discount). */
    public static boolean isFull(int reinforced) {
        // Unlike `fraction`, this does not clamp, so any count of 9 or more is full.
        return reinforced >= FRAME_SLOTS;
    }
}
