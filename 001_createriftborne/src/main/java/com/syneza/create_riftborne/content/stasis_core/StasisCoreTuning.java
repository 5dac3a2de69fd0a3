/*
 * Holds ring pivots and orb tint as mutable statics that StasisCoreRenderer reads every frame, so
 * a change shows on the next frame. OPTIONS exposes each value to TuningFile as a key, label,
 * getter, setter and step size, and load and save run the values through that list against a JSON
 * file.
 */
package com.syneza.create_riftborne.content.stasis_core;

import com.syneza.create_riftborne.util.TuningFile;
import com.syneza.create_riftborne.util.TuningOption;

import java.util.List;

/**
 * Live-tunable layout for {@link StasisCoreRenderer}, loaded from and saved to
 * {@code create_riftborne_stasis_tuning.json}.
 */
public final class StasisCoreTuning {

	// Ring pivots, in model pixels (converted to blocks at use).
	public static double innerPivotX = 8;
	/**
	 * The default pivots of 8, 9, 7 px match the orb's pixel position in ORB_PX, so by default
	 * both rings turn about the orb.
	 */
	public static double innerPivotY = 9;
	public static double innerPivotZ = 7;
	public static double outerPivotX = 8;
	public static double outerPivotY = 9;
	public static double outerPivotZ = 7;

	/** Orb hue offset (degrees) applied once the core is frictionless. */
	public static double orbHueTurn = 60.0;

	/**
	 * Orb saturation multiplier applied once the core is frictionless;
	 * {@code <1} desaturates, {@code >1} colours further.
	 */
	public static double orbSaturation = 3.0;

	/**
	 * Each option pairs a lambda getter and setter over the static fields with an edit step. Only
	 * the saturation setter clamps, at 0; the others take any value.
	 */
	public static final List<TuningOption> OPTIONS = List.of(
			new TuningOption("innerPivotX", "Inner ring pivot X", () -> innerPivotX, v -> innerPivotX = v, 0.05),
			new TuningOption("innerPivotY", "Inner ring pivot Y", () -> innerPivotY, v -> innerPivotY = v, 0.05),
			new TuningOption("innerPivotZ", "Inner ring pivot Z", () -> innerPivotZ, v -> innerPivotZ = v, 0.05),
			new TuningOption("outerPivotX", "Outer ring pivot X", () -> outerPivotX, v -> outerPivotX = v, 0.05),
			new TuningOption("outerPivotY", "Outer ring pivot Y", () -> outerPivotY, v -> outerPivotY = v, 0.05),
			new TuningOption("outerPivotZ", "Outer ring pivot Z", () -> outerPivotZ, v -> outerPivotZ = v, 0.05),
			new TuningOption("orbHueTurn", "Orb hue turn, no friction (deg)", () -> orbHueTurn, v -> orbHueTurn = v, 5),
			new TuningOption("orbSaturation", "Orb saturation, no friction (x)", () -> orbSaturation,
					v -> orbSaturation = Math.max(0, v), 0.1)
	);

	private static final String FILE = "create_riftborne_stasis_tuning.json";

	/**
	 * All state is static, so the class is never instantiated.
	 */
	private StasisCoreTuning() {}

	public static void load() {
		// Loading goes through OPTIONS, so only the keys listed there are read.
		TuningFile.load(FILE, OPTIONS);
	}

	public static void save() {
		// Saving writes the current values of every entry in OPTIONS under their keys.
		TuningFile.save(FILE, OPTIONS);
	}
}
