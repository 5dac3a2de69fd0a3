/*
 * Holds every tunable for the winch rope, drum and HUD as public static fields that other code
 * reads directly. OPTIONS pairs each field with a key, a label, a getter, a clamping setter and a
 * step size. load and save hand that list to TuningFile under one fixed file name, so a field only
 * persists once it has an entry in OPTIONS. The renderer divides the drum's Px values by 16 to get
 * blocks.
 */
package com.syneza.create_riftborne.content.tether_winch;

import com.syneza.create_riftborne.util.TuningFile;
import com.syneza.create_riftborne.util.TuningOption;

import java.util.List;

/** Live-tunable rope, drum and HUD settings, saved to and loaded from a JSON file. */
public final class TetherWinchTuning {

    /**
     * Fields with no clamp in their setter accept any value, including negative ones.
     */
    public static double ropeAxialPx = 0.0;     // start: along the shaft axis
    public static double ropeRadialPx = 7.0;    // start: out toward the player
    public static double ropeNoCollide = 4.0;
    public static double ropeClearancePx = 1.0;
    /**
     * Whole-number counts (segments, iterations, substeps, no-collide, drum sides) are stored as
     * doubles so they fit the same getter and setter shape; their setters round them.
     */
    public static double ropeSegments = 20.0;
    public static double ropeSlackBase = 0.1;
    public static double ropeSlackPerDist = 0.03;
    /**
     * Its setter clamps it to the range 0 to 0.99.
     */
    public static double ropeTautStart = 0.75;
    public static double ropeGravity = 0.014;
    public static double ropeDamping = 0.9;
    public static double ropeIterations = 14.0;
    public static double ropeSubsteps = 3.0;
    public static double playerEndHeightPx = 3.5;
    public static double playerEndForwardPx = 1.0;

    /**
     * Its setter rounds it and clamps it to 3..24; the renderer also holds it to at least 3.
     */
    public static double drumSides = 4.0;
    public static double drumRadiusPx = 6.0;
    public static double drumWidthPx = 7.0;
    /** Drum offset along the shaft axis, in pixels. */
    public static double drumCenterPx = -1.5;
    public static double drumWindPerBlock = 1.5;

    public static double hudX = 0.0;
    public static double hudY = 62.0;
    public static double hudArrowMinPx = 0.0;
    public static double hudArrowMaxPx = 123.0;
    public static double hudTopArrowYPx = -3.0;
    public static double hudBotArrowYPx = 3.0;

    /**
     * Each setter enforces its own range. For example, ropeSegments set to 1.4 rounds to 1 and is
     * then raised to 2, drumSides set to 30 becomes 24, and ropeSubsteps set to 0 becomes 1.
     * Offsets and HUD values are stored as given.
     */
    public static final List<TuningOption> OPTIONS = List.of(
        new TuningOption("ropeAxialPx", "Rope start along axis", () -> ropeAxialPx, v -> ropeAxialPx = v, 0.25),
        new TuningOption("ropeRadialPx", "Rope out toward player", () -> ropeRadialPx, v -> ropeRadialPx = v, 0.25),
        new TuningOption("ropeNoCollide", "No-collide segments", () -> ropeNoCollide, v -> ropeNoCollide = Math.max(0, Math.round(v)), 1),
        new TuningOption("ropeClearancePx", "Rope ground clearance", () -> ropeClearancePx, v -> ropeClearancePx = Math.max(0, v), 0.25),
        new TuningOption("ropeSegments", "Segments", () -> ropeSegments, v -> ropeSegments = Math.max(2, Math.round(v)), 1),
        new TuningOption("ropeSlackBase", "Slack base", () -> ropeSlackBase, v -> ropeSlackBase = Math.max(0, v), 0.05),
        new TuningOption("ropeSlackPerDist", "Slack per distance", () -> ropeSlackPerDist, v -> ropeSlackPerDist = Math.max(0, v), 0.01),
        new TuningOption("ropeTautStart", "Taut start fraction", () -> ropeTautStart, v -> ropeTautStart = Math.clamp(v, 0, 0.99), 0.05),
        new TuningOption("ropeGravity", "Gravity", () -> ropeGravity, v -> ropeGravity = Math.max(0, v), 0.002),
        new TuningOption("ropeDamping", "Damping", () -> ropeDamping, v -> ropeDamping = Math.clamp(v, 0, 1), 0.01),
        new TuningOption("ropeIterations", "Solver iterations", () -> ropeIterations, v -> ropeIterations = Math.max(1, Math.round(v)), 1),
        new TuningOption("playerEndHeightPx", "Player end height", () -> playerEndHeightPx, v -> playerEndHeightPx = v, 0.5),
        new TuningOption("playerEndForwardPx", "Player end toward winch", () -> playerEndForwardPx, v -> playerEndForwardPx = v, 0.5),
        new TuningOption("ropeSubsteps", "Substeps per tick", () -> ropeSubsteps, v -> ropeSubsteps = Math.clamp(Math.round(v), 1, 6), 1),
        new TuningOption("drumSides", "Drum sides", () -> drumSides, v -> drumSides = Math.clamp(Math.round(v), 3, 24), 1),
        new TuningOption("drumRadiusPx", "Drum radius", () -> drumRadiusPx, v -> drumRadiusPx = Math.max(0.5, v), 0.25),
        new TuningOption("drumWidthPx", "Drum width", () -> drumWidthPx, v -> drumWidthPx = Math.max(0.5, v), 0.25),
        new TuningOption("drumCenterPx", "Drum center (axis)", () -> drumCenterPx, v -> drumCenterPx = v, 0.25),
        new TuningOption("drumWindPerBlock", "Drum wind speed", () -> drumWindPerBlock, v -> drumWindPerBlock = v, 0.25),
        new TuningOption("hudX", "HUD x offset", () -> hudX, v -> hudX = v, 1),
        new TuningOption("hudY", "HUD height from bottom", () -> hudY, v -> hudY = v, 1),
        new TuningOption("hudArrowMinPx", "Arrow travel min px", () -> hudArrowMinPx, v -> hudArrowMinPx = v, 1),
        new TuningOption("hudArrowMaxPx", "Arrow travel max px", () -> hudArrowMaxPx, v -> hudArrowMaxPx = v, 1),
        new TuningOption("hudTopArrowYPx", "Top arrow Y (length)", () -> hudTopArrowYPx, v -> hudTopArrowYPx = v, 1),
        new TuningOption("hudBotArrowYPx", "Bottom arrow Y (distance)", () -> hudBotArrowYPx, v -> hudBotArrowYPx = v, 1)
    );

    /**
     * load and save both use this name, so saved values come back through the same OPTIONS list.
     */
    private static final String FILE = "create_riftborne_tether_tuning.json";

    /**
     * A static holder only, so it is never instantiated.
     */
    private TetherWinchTuning() {}

    /**
     * Lets stored values overwrite any field that has an entry in OPTIONS; the fields keep their
     * initializer defaults until this runs.
     */
    public static void load() {
        TuningFile.load(FILE, OPTIONS);
    }

    /**
     * Writes the current value of every OPTIONS field.
     */
    public static void save() {
        TuningFile.save(FILE, OPTIONS);
    }
}
