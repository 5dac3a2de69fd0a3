/*
 * Holds two static knobs that the tear handler reads every frame. They are exposed as tuning
 * options with getters, clamping setters and step sizes, and are loaded or saved under a fixed
 * file name.
 */
package com.syneza.create_riftborne.content.phase_sticker;

import com.syneza.create_riftborne.util.TuningFile;
import com.syneza.create_riftborne.util.TuningOption;

import java.util.List;

/** Live-tunable Phase Sticker tear fields, persisted to a tuning file. */
public final class PhaseStickerTuning {

    /** Blend from the interpolated render position (0) to the non-interpolated position (1)
     *  of the locked block, 0..1. Default 0.6. */
    public static double gripStrength = 0.6;

    /** Random tremble of the tear, in blocks per block of distance between the interpolated and
     *  non-interpolated positions. Default 0. */
    public static double trembleAmount = 0.0;

    public static final List<TuningOption> OPTIONS = List.of(
            new TuningOption("gripStrength", "Grip (judder 0..1)",
                    () -> gripStrength, v -> gripStrength = Math.clamp(v, 0.0, 1.0), 0.05),
            new TuningOption("trembleAmount", "Tremble (blocks)",
                    () -> trembleAmount, v -> trembleAmount = Math.max(0.0, v), 0.01)
    );

    private static final String FILE = "create_riftborne_phase_sticker_tuning.json";

    private PhaseStickerTuning() {}

    public static void load() { TuningFile.load(FILE, OPTIONS); }
    public static void save() { TuningFile.save(FILE, OPTIONS); }
}
