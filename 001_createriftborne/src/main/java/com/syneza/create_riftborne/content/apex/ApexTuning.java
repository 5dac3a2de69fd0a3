/*
 * Keeps mutable static layout values for the tap's gauges and tier value box, and exposes them as
 * named options that can be saved and reloaded. Each TuningOption binds one field through a getter
 * and a setter lambda, so changing an option writes straight into the field that readers use. load
 * and save pass the whole OPTIONS list to TuningFile under one file name. Until load runs, the
 * fields keep the defaults written here.
 */
package com.syneza.create_riftborne.content.apex;

import com.syneza.create_riftborne.util.TuningFile;
import com.syneza.create_riftborne.util.TuningOption;

import java.util.List;

/**
 * Adjustable tuning values for the Apex tap's gauges and its
 * {@link ApexTierValueBox} panel, exposed as {@link #OPTIONS} and persisted
 * through {@link TuningFile}.
 */
public final class ApexTuning {

    /** Gauge dial positions in block pixels (0–16), and the needle depth offset. */
    public static double gaugeLeftX = 2.75, gaugeLeftY = 11.75;
    /**
     * The right dial sits 9 pixels to the right of the left dial, at the same height.
     */
    public static double gaugeRightX = 11.75, gaugeRightY = 11.75;
    /**
     * The needle's depth offset from the face, in the same block-pixel units.
     */
    public static double gaugeZ = -0.30;

    /**
     * The needle's angles at empty and at full, in degrees, and its hinge
     * position as fractions of the needle texture.
     */
    public static double needleEmptyDeg = 0, needleFullDeg = 90;
    /**
     * 0.5 on both axes puts the hinge at the centre of the needle texture.
     */
    public static double needleHingeX = 0.5, needleHingeY = 0.5;

    /** Gauge background offset from the face. */
    public static double gaugeBgX = 0, gaugeBgY = 0, gaugeBgZ = 0.05;

    /** Value box offset: out from the face, and along its X/Y. */
    public static double valueBoxOut = 1.1, valueBoxX = 0.0, valueBoxY = -4.0;

    /**
     * Each option's first string is its key and the second its label; the trailing number is
     * larger for the angles than for the pixel offsets, matching their units.
     */
    public static final List<TuningOption> OPTIONS = List.of(
            new TuningOption("leftX", "Left dial X", () -> gaugeLeftX, v -> gaugeLeftX = v, 0.05),
            new TuningOption("leftY", "Left dial Y", () -> gaugeLeftY, v -> gaugeLeftY = v, 0.05),
            new TuningOption("rightX", "Right dial X", () -> gaugeRightX, v -> gaugeRightX = v, 0.05),
            new TuningOption("rightY", "Right dial Y", () -> gaugeRightY, v -> gaugeRightY = v, 0.05),
            new TuningOption("pivotX", "Needle pivot X", () -> needleHingeX, v -> needleHingeX = v, 0.05),
            new TuningOption("pivotY", "Needle pivot Y", () -> needleHingeY, v -> needleHingeY = v, 0.05),
            new TuningOption("z", "Needle depth Z", () -> gaugeZ, v -> gaugeZ = v, 0.05),
            new TuningOption("emptyDeg", "Rest angle (0)", () -> needleEmptyDeg, v -> needleEmptyDeg = v, 5),
            new TuningOption("fullDeg", "Full angle (max)", () -> needleFullDeg, v -> needleFullDeg = v, 5),
            new TuningOption("bgX", "Gauge bg X", () -> gaugeBgX, v -> gaugeBgX = v, 0.05),
            new TuningOption("bgY", "Gauge bg Y", () -> gaugeBgY, v -> gaugeBgY = v, 0.05),
            new TuningOption("bgZ", "Gauge bg Z", () -> gaugeBgZ, v -> gaugeBgZ = v, 0.05),
            new TuningOption("valueBoxOut", "Value box out", () -> valueBoxOut, v -> valueBoxOut = v, 0.1),
            new TuningOption("valueBoxX", "Value box X", () -> valueBoxX, v -> valueBoxX = v, 0.1),
            new TuningOption("valueBoxY", "Value box Y", () -> valueBoxY, v -> valueBoxY = v, 0.1));

    /**
     * load and save share this name, so saved values come back from the same file.
     */
    private static final String FILE = "create_riftborne_apex_tuning.json";

    private ApexTuning() {}

    /** Loads the saved values into the options. */
    public static void load() {
        // Fields not covered by the file keep their current values.
        TuningFile.load(FILE, OPTIONS);
    }

    /** Writes the current values to the tuning file. */
    public static void save() {
        TuningFile.save(FILE, OPTIONS);
    }
}
