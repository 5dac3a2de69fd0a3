/*
 * Holds the needle track as mutable static fields that the renderer reads every frame. It also
 * exposes each field as a TuningOption whose getter and setter lambdas bind an id and a label to
 * that field, and load and save pass the same file name and option list to TuningFile.
 */
package com.syneza.create_riftborne.content.rift_engine.stabilizer;

import com.syneza.create_riftborne.util.TuningFile;
import com.syneza.create_riftborne.util.TuningOption;

import java.util.List;

/**
 * Tunable placement of the stabiliser's gauge needle.
 *
 * <p>Every value is in pixels; load and save go through {@code create_riftborne_stabilizer_tuning.json}.
 */
public final class StabilizerGaugeTuning {

    private StabilizerGaugeTuning() {}

    /** Marker track in pixels (block model units). The only per-frame change is marker height. */
    public static double restY = -0.75;    // anchor offset
    /**
     * The needle's height is restY + travelY times the clamped charge, so travelY is the full span
     * from empty to full.
     */
    public static double travelY = 8.5;    // climb distance at full charge

    public static final List<TuningOption> OPTIONS = List.of(
            new TuningOption("restY", "Rest offset Y", () -> restY, v -> restY = v, 0.25),
            new TuningOption("travelY", "Climb at full", () -> travelY, v -> travelY = v, 0.25)
    );

    private static final String FILE = "create_riftborne_stabilizer_tuning.json";

    public static void load() { TuningFile.load(FILE, OPTIONS); }

    public static void save() { TuningFile.save(FILE, OPTIONS); }
}
