/*
 * Builds the client config spec from one shared builder while the class initialises. The master
 * switch sits at the top level, the other values are defined inside pushed and popped sections,
 * and SPEC is built from the builder afterwards. The wrapper methods at the end combine each
 * effect toggle with the master switch, so callers get a single answer.
 */
package com.syneza.create_riftborne.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-side visual toggles. Everything here only changes what you see, never how the mod behaves.
 * If an effect bothers you, turn it off here or use {@link #DISABLE_ALL}.
 */
public class RiftborneClientConfig {

    /**
     * Shared by every definition below; each define call adds to it, so its content is complete
     * only after the static block has run.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Master switch for the visual effects. Wins over their own toggles. */
    public static final ModConfigSpec.BooleanValue DISABLE_ALL = BUILDER
            .comment("Turns off every visual effect below at once, whatever their own setting says.",
                    "Meant for players with epilepsy, sensitivity to flashing lights or motion sickness. Gameplay stays the same.")
            .define("disableAllEffects", false);

    public static final ModConfigSpec.BooleanValue JUMP_WARP;
    public static final ModConfigSpec.BooleanValue JUMP_TEAR;
    public static final ModConfigSpec.BooleanValue PHASE_BLIGHT_WARP;
    public static final ModConfigSpec.BooleanValue PHASE_STICKER_TEAR;
    public static final ModConfigSpec.BooleanValue ANOMALY_DISTORTION;
    public static final ModConfigSpec.BooleanValue JUMP_FOV_KICK;
    public static final ModConfigSpec.BooleanValue PHASE_BLIGHT_FOV_KICK;
    public static final ModConfigSpec.BooleanValue JUMP_INRUSH_PARTICLES;
    /**
     * This value and the two HUD switches below get no wrapper method, so DISABLE_ALL does not
     * reach them through this class.
     */
    public static final ModConfigSpec.DoubleValue GHOST_PREVIEW_SCALE;
    public static final ModConfigSpec.BooleanValue SKITTER_INFO_HUD;
    public static final ModConfigSpec.BooleanValue FPS_HUD;

    static {
        // --- effects ---
        BUILDER.push("effects");
        // Keys defined between a push and its pop belong to that section, here effects; without
        // the pop, every later section would nest inside it.
        JUMP_WARP = BUILDER
                .comment("The full-screen effect while riding a ship through a Rift Engine jump.")
                .define("jumpWarp", true);

        JUMP_TEAR = BUILDER
                .comment("The effect around the ship during a jump, as seen from outside.")
                .define("jumpTear", true);

        PHASE_BLIGHT_WARP = BUILDER
                .comment("The full-screen shimmer that grows with phase blight.")
                .define("phaseBlightWarp", true);

        PHASE_STICKER_TEAR = BUILDER
                .comment("The small effect at a Phase Sticker while it holds a ship.")
                .define("phaseStickerTear", true);

        ANOMALY_DISTORTION = BUILDER
                .comment("The distortion around Rift anomalies. Turning it off does not make them harmless, only harder to see.")
                .define("anomalyDistortion", true);
        BUILDER.pop();

        // --- camera ---
        BUILDER.push("camera");
        JUMP_FOV_KICK = BUILDER
                .comment("The quick camera zoom-out when a jump fires. Separate from jumpWarp, so you can keep one and turn off the other.")
                .define("jumpFovKick", true);

        PHASE_BLIGHT_FOV_KICK = BUILDER
                .comment("A slight camera zoom-out that grows with phase blight.")
                .define("phaseBlightFovKick", true);
        BUILDER.pop();

        // --- particles ---
        BUILDER.push("particles");
        JUMP_INRUSH_PARTICLES = BUILDER
                .comment("The particles that rush in around a ship while a jump charges.")
                .define("jumpInrushParticles", true);
        BUILDER.pop();

        // --- ghost preview ---
        BUILDER.push("preview");
        // Unlike the toggles, this value has a range of 0.5 to 1.5 and a default of 1.01, just
        // above normal block size.
        GHOST_PREVIEW_SCALE = BUILDER
                .comment("Size of the ghost blocks that preview the Rift Engine and A.P.E.X. Unit (1.0 = normal block size).",
                        "Slightly above 1.0 makes wrongly placed blocks easier to spot.")
                .defineInRange("ghostPreviewScale", 1.01, 0.5, 1.5);
        BUILDER.pop();

        // --- debug display ---
        BUILDER.push("debug");
        SKITTER_INFO_HUD = BUILDER
                .comment("While you ride a Skitter, shows its fuel, fuel use, speed and heat at the top of the screen.")
                .define("skitterInfoHud", false);

        FPS_HUD = BUILDER
                .comment("Shows your FPS, frame time and the slowest frame of the last second in the top right corner.")
                .define("fpsHud", false);
        BUILDER.pop();
    }

    /**
     * Declared after the static block so that the builder already holds every value when build
     * runs; declared above it, build would run before the sectioned values exist.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private RiftborneClientConfig() {}

    // Each effect check also honours DISABLE_ALL.

    public static boolean jumpWarp() { return !DISABLE_ALL.get() && JUMP_WARP.get(); }
    /**
     * DISABLE_ALL is checked first and short-circuits: while it is true, every wrapper returns
     * false, so jumpWarp yields false even with JUMP_WARP on.
     */
    public static boolean jumpTear() { return !DISABLE_ALL.get() && JUMP_TEAR.get(); }
    public static boolean phaseBlightWarp() { return !DISABLE_ALL.get() && PHASE_BLIGHT_WARP.get(); }
    public static boolean phaseStickerTear() { return !DISABLE_ALL.get() && PHASE_STICKER_TEAR.get(); }
    public static boolean anomalyDistortion() { return !DISABLE_ALL.get() && ANOMALY_DISTORTION.get(); }
    public static boolean jumpFovKick() { return !DISABLE_ALL.get() && JUMP_FOV_KICK.get(); }
    public static boolean phaseBlightFovKick() { return !DISABLE_ALL.get() && PHASE_BLIGHT_FOV_KICK.get(); }
    /**
     * All eight effect toggles follow this pattern; a new effect toggle needs a wrapper like these
     * to obey the master switch.
     */
    public static boolean jumpInrushParticles() { return !DISABLE_ALL.get() && JUMP_INRUSH_PARTICLES.get(); }
}
