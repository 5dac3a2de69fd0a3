/*
 * Holds adjustable render values for the rift engine base's corners and lamp as public static
 * fields that are read directly. Each field has one TuningOption that exposes a key, a label, a
 * getter and a setter. load and save hand OPTIONS to TuningFile under a fixed file name, so the
 * options in that list are exactly the values that are read and written. Every setter enforces its
 * own range, so values are snapped, clamped or wrapped whenever they are set through an option.
 */
package com.syneza.create_riftborne.content.rift_engine.base;

import com.syneza.create_riftborne.util.TuningFile;
import com.syneza.create_riftborne.util.TuningOption;

import java.util.List;

/**
 * Tuning values for the rift engine base (the inner corners and the lamp), loaded from and
 * saved to {@code create_riftborne_rift_engine_base_tuning.json} through {@link TuningFile}.
 */
public final class RiftEngineBaseTuning {

	/**
	 * Used as a flag: its setter only ever stores 1.0 or 0.0, switching at 0.5.
	 */
	public static double innerShow = 1.0;
	public static double innerX = 0.0;
	public static double innerY = 0.0;
	public static double innerZ = 0.0;
	public static double innerRotX = 0.0;
	public static double innerRotY = 0.0;
	public static double innerRotZ = 0.0;
	/**
	 * The scale setters raise anything below 0.05 to 0.05, so a zero or negative scale cannot be
	 * stored through OPTIONS.
	 */
	public static double innerScale = 1.0;
	public static double innerScaleX = 1.0;
	public static double innerScaleY = 1.0;
	public static double innerScaleZ = 1.0;

	// Lamp test: 0 = live, 1 = off, 2 = orange, 3 = red, 4 = white.
	public static double lampTest = 0.0;
	public static double lampRedDark = 0.45;    // pulse trough
	public static double lampRedBright = 0.75;  // pulse peak
	/**
	 * The seconds setters raise any value below 0.2 to 0.2.
	 */
	public static double lampRedSeconds = 1.0;  // seconds per pulse
	public static double lampOrangeDark = 0.45;
	public static double lampOrangeBright = 0.75;
	public static double lampOrangeSeconds = 2.0;
	public static double lampWhiteDark = 0.45;
	public static double lampWhiteBright = 1.0;
	public static double lampWhiteSeconds = 3.0;
	/**
	 * The glow setter clamps to 0..1. lampShade is snapped to 0 or 1 like innerShow.
	 */
	public static double lampGlow = 1.0;   // 1 = full-bright
	public static double lampShade = 0.0;  // 0 = no side shading

	/**
	 * The setters shape incoming values: flags snap at 0.5, dark and bright ends clamp to 0..1,
	 * scales and seconds get lower bounds, and lampTest rounds and wraps into 0..4. Example: 5.4
	 * rounds to 5 and wraps to 0, and -1 wraps to 4.
	 */
	public static final List<TuningOption> OPTIONS = List.of(
			new TuningOption("innerShow", "corner: show", () -> innerShow, v -> innerShow = v > 0.5 ? 1.0 : 0.0, 1.0),
			new TuningOption("innerX", "corner: offset X", () -> innerX, v -> innerX = v, 0.25),
			new TuningOption("innerY", "corner: offset Y", () -> innerY, v -> innerY = v, 0.25),
			new TuningOption("innerZ", "corner: offset Z (depth)", () -> innerZ, v -> innerZ = v, 0.25),
			new TuningOption("innerRotX", "corner: turn X", () -> innerRotX, v -> innerRotX = v, 5.0),
			new TuningOption("innerRotY", "corner: turn Y", () -> innerRotY, v -> innerRotY = v, 5.0),
			new TuningOption("innerRotZ", "corner: turn Z", () -> innerRotZ, v -> innerRotZ = v, 5.0),
			new TuningOption("innerScale", "corner: scale", () -> innerScale, v -> innerScale = Math.max(0.05, v), 0.05),
			new TuningOption("innerScaleX", "corner: scale X", () -> innerScaleX, v -> innerScaleX = Math.max(0.05, v), 0.05),
			new TuningOption("innerScaleY", "corner: scale Y", () -> innerScaleY, v -> innerScaleY = Math.max(0.05, v), 0.05),
			new TuningOption("innerScaleZ", "corner: scale Z", () -> innerScaleZ, v -> innerScaleZ = Math.max(0.05, v), 0.05),
			new TuningOption("lampTest", "lamp test (0 live, 1 off, 2 orange, 3 red, 4 white)",
					() -> lampTest, v -> lampTest = Math.floorMod(Math.round(v), 5), 1.0),
			new TuningOption("lampRedDark", "lamp red: dark end", () -> lampRedDark,
					v -> lampRedDark = Math.clamp(v, 0.0, 1.0), 0.05),
			new TuningOption("lampRedBright", "lamp red: bright end", () -> lampRedBright,
					v -> lampRedBright = Math.clamp(v, 0.0, 1.0), 0.05),
			new TuningOption("lampRedSeconds", "lamp red: seconds per pulse", () -> lampRedSeconds,
					v -> lampRedSeconds = Math.max(0.2, v), 0.1),
			new TuningOption("lampOrangeDark", "lamp orange: dark end", () -> lampOrangeDark,
					v -> lampOrangeDark = Math.clamp(v, 0.0, 1.0), 0.05),
			new TuningOption("lampOrangeBright", "lamp orange: bright end", () -> lampOrangeBright,
					v -> lampOrangeBright = Math.clamp(v, 0.0, 1.0), 0.05),
			new TuningOption("lampOrangeSeconds", "lamp orange: seconds per pulse", () -> lampOrangeSeconds,
					v -> lampOrangeSeconds = Math.max(0.2, v), 0.1),
			new TuningOption("lampGlow", "lamp lit: glow (1 = full-bright)", () -> lampGlow,
					v -> lampGlow = Math.clamp(v, 0.0, 1.0), 0.1),
			new TuningOption("lampShade", "lamp lit: side shading", () -> lampShade,
					v -> lampShade = v > 0.5 ? 1.0 : 0.0, 1.0),
			new TuningOption("lampWhiteDark", "lamp white: dark end", () -> lampWhiteDark,
					v -> lampWhiteDark = Math.clamp(v, 0.0, 1.0), 0.05),
			new TuningOption("lampWhiteBright", "lamp white: bright end", () -> lampWhiteBright,
					v -> lampWhiteBright = Math.clamp(v, 0.0, 1.0), 0.05),
			new TuningOption("lampWhiteSeconds", "lamp white: seconds per pulse", () -> lampWhiteSeconds,
					v -> lampWhiteSeconds = Math.max(0.2, v), 0.1)
	);

	/**
	 * Both load and save pass this name unchanged to TuningFile.
	 */
	private static final String FILE = "create_riftborne_rift_engine_base_tuning.json";

	/**
	 * The class only holds static state, so it cannot be instantiated.
	 */
	private RiftEngineBaseTuning() {}

	/**
	 * Until this runs, the fields keep the defaults given above.
	 */
	public static void load() { TuningFile.load(FILE, OPTIONS); }

	/**
	 * Writes the current values of every entry in OPTIONS.
	 */
	public static void save() { TuningFile.save(FILE, OPTIONS); }
}
