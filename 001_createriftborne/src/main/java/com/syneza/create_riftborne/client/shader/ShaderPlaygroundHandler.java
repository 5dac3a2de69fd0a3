/*
 * Runs a full-screen post-processing pipeline that stylises the view and draws a sky void or rift
 * that can open on its own, together with its impact, lightning and falling-star effects. Each
 * client tick, onClientTick advances the test replay, feeds the rift sound level, and adds or
 * removes the pipeline. Each frame, onRenderLevel first advances the open, sound and impact clocks
 * through updateSkyOpen, then captures the anchor, camera basis and projection into static fields.
 * The callback registered by init copies those fields and the ShaderTuning values into shader
 * uniforms, so the shader always sees whatever onRenderLevel last captured. toScreen and
 * riftPlanePoint give the effect classes that same camera frame and rift plane.
 */
package com.syneza.create_riftborne.client.shader;

import foundry.veil.api.client.render.VeilRenderSystem;
import foundry.veil.api.client.render.post.PostPipeline;
import foundry.veil.api.client.render.post.PostProcessingManager;
import foundry.veil.api.client.render.shader.uniform.ShaderUniformAccess;
import foundry.veil.platform.VeilEventPlatform;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * All state is static and shared between the tick, render and post-processing callbacks, so the
 * class has no instances and a single rift exists per client.
 */
public final class ShaderPlaygroundHandler {

    /**
     * Both the uniform callback in init and the add/remove logic in onClientTick key on this id,
     * so they must stay in step.
     */
    private static final ResourceLocation PIPELINE = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "shader_playground");

    /**
     * True once onClientTick has added the pipeline and false once it has removed it; only
     * onClientTick changes it. A pending PLAY IMPACT also waits on it.
     */
    private static boolean active = false;
    /**
     * The test replay is counted in client ticks by onClientTick, and replayProgress drives both
     * WarpProgress and SkyProgress.
     */
    private static boolean replayActive = false;
    private static int replayTick = 0;
    private static float replayProgress = 0f;
    /**
     * Set by onRenderLevel only when the sky check passes, so when the void is hidden it keeps the
     * last captured camera position, and ZERO before the first capture.
     */
    private static Vec3 camPos = Vec3.ZERO;
    /**
     * These starting values stay in use until onRenderLevel first reads the real projection
     * matrix.
     */
    private static float projA = -1f, projB = -0.1f;       // projection m22 / m32, for view-depth reconstruction
    /**
     * Uniform names per strike, indexed 0..2. The loop in init reads exactly three entries from
     * each table, so every table must hold at least three.
     */
    private static final String[] BOLT_A = {"Bolt0A", "Bolt1A", "Bolt2A"};
    private static final String[] BOLT_B = {"Bolt0B", "Bolt1B", "Bolt2B"};
    private static final String[] BOLT_W = {"Bolt0W", "Bolt1W", "Bolt2W"};
    private static final String[] FALL_A = {"Fall0A", "Fall1A", "Fall2A"};
    private static final String[] FALL_B = {"Fall0B", "Fall1B", "Fall2B"};
    private static final String[] FALL_W = {"Fall0W", "Fall1W", "Fall2W"};

    private ShaderPlaygroundHandler() {
    }

    /** Lead-in time before the rift opens (rift shape with the lead-in enabled); 0 otherwise. Sent as RiftAntTime. */
    static float antTime() {
        // Only when the lead-in toggle and the rift shape are both on (a value of 0.5 or more
        // counts as on) does the lead-in last riftAntTime seconds; for example riftAntTime 1.5
        // gives 1.5, and the round shape gives 0.
        if (ShaderTuning.riftAntOn < 0.5 || ShaderTuning.skyShape < 0.5) return 0f;
        return (float) ShaderTuning.riftAntTime;
    }
    /** Progress through the lead-in, skyOpenWall / antTime, while a reveal is running; -1 otherwise. */
    private static float antK() {
        final float at = antTime();
        // Returns -1 when no open is running, when there is no lead-in, or once the wall clock has
        // passed the lead-in. The shader can therefore treat any negative value as no lead-in.
        if (!skyOpenActive || at <= 0f || skyOpenWall >= at) return -1f;
        // Example: a lead-in of 2 s with 0.5 s on the wall clock gives 0.25.
        return skyOpenWall / at;
    }

    /** On-screen rift amount, 0..1: the strongest open driver (manual, replay, auto open) scaled by SkyStrength. */
    private static float riftOpenness() {
        // The largest of the three drivers wins, and they are never added. Example: manual 0,
        // replay 0.4, auto 0.8 and strength 0.5 give 0.8 × 0.5 = 0.4. Because SkyStrength is
        // clamped to 0..1, a strength above 1 cannot push the result past the driver value.
        final float open = Math.max(Math.max((float) ShaderTuning.skyManual, replayProgress), skyOpenProgress);
        return open * (float) Math.clamp(ShaderTuning.skyStrength, 0.0, 1.0);
    }

    /** Live camera position (captured in onRenderLevel). */
    static Vec3 cameraPos() { return camPos; }

    /** The rift's world-space plane normal (unit). */
    static Vec3 riftFace() { return new Vec3(riftFaceX, riftFaceY, riftFaceZ).normalize(); }

    /** World point → {screenU, screenV, viewDepth}; 0.5,0.5 = screen centre, right/top = +U/+V.
     *  null when the point is behind or too close to the camera (depth < 0.1). */
    static float[] toScreen(final Vec3 world) {
        // Offset from the camera position captured in the last onRenderLevel, so the result
        // follows that frame's camera.
        final double rx = world.x - camPos.x, ry = world.y - camPos.y, rz = world.z - camPos.z;
        // Depth is the projection onto the captured forward vector. It is also the divisor for the
        // perspective divide below.
        final double z = rx * camFwdX + ry * camFwdY + rz * camFwdZ;
        // The 0.1 cut-off also prevents division by a depth near zero in the next two lines.
        if (z < 0.1) return null;
        // Dividing by depth times tan of the half field of view maps the visible range to -1..1.
        // Example: a point one unit to the right at depth 1 with tanFovX 1 gives nx 1, which lands
        // on the right edge at U 1.0.
        final double nx = (rx * camRightX + ry * camRightY + rz * camRightZ) / (z * tanFovX);
        final double ny = (rx * camUpX + ry * camUpY + rz * camUpZ) / (z * tanFovY);
        // Moves -1..1 into 0..1 screen space, and returns depth as the third element for sorting
        // or fading.
        return new float[] {(float) (nx * 0.5 + 0.5), (float) (ny * 0.5 + 0.5), (float) z};
    }

    /** Map a point of the rift's local plane ((0,0) = centre, ±1 = ± the hole half-extent) to its
     *  world point on the rift's plane. null when there is no anchor. */
    static Vec3 riftPlanePoint(final double lx, final double ly) {
        // riftAnchor returns the stored anchor once set, otherwise a point in front of the player,
        // and null only when there is no player.
        final Vec3 a = riftAnchor();
        if (a == null) return null;
        // riftFace normalises its stored components, so the basis built below is unit length.
        final Vec3 face = riftFace();
        // The in-plane horizontal axis is perpendicular to the normal. The 1e-4 keeps it from
        // collapsing to zero when the normal points straight up or down: (0,±1,0) gives
        // (1e-4,0,0), which normalises to (1,0,0).
        final Vec3 bx = (new Vec3(-face.z + 1e-4, 0, face.x)).normalize();
        // The second in-plane axis is the normal crossed with the first, so bx, by and face are
        // mutually perpendicular.
        final Vec3 by = face.cross(bx);
        final boolean rift = ShaderTuning.skyShape >= 0.5;
        // The half-extent follows the active shape's hole size, the same choice the SkyHole
        // uniform makes. The 1e-4 floor keeps the plane from collapsing to a point at size 0.
        final double full = Math.max((rift ? ShaderTuning.riftHole : ShaderTuning.skyHole) * 0.5, 1e-4);
        final double ang = Math.toRadians(ShaderTuning.riftAngle), c = Math.cos(ang), s = Math.sin(ang);
        // Rotates the local point by riftAngle, then scales by the half-extent. Example: at 90°,
        // (1,0) becomes (0,1)·full.
        final double px = (c * lx - s * ly) * full, py = (s * lx + c * ly) * full;
        // Hole sizes are relative to the distance captured when the anchor was placed. Example:
        // riftHole 0.4 gives full 0.2, and with riftRefDist 30 the point lx=1 lies 6 blocks along
        // bx at angle 0.
        return a.add(bx.scale(px * riftRefDist)).add(by.scale(py * riftRefDist));
    }

    /** One-shot fan-out: an impact fires both lightning and falling stars. */
    private static void onImpactFx() {
        // Uses the same openness the FX receive each frame, so both effect classes see one
        // consistent threshold.
        if (riftOpenness() <= 0.1f) return;   // no impact effects over a barely open rift
        RiftLightningFx.onImpact();
        RiftFallingStarsFx.onImpact();
    }

    /** Start the auto open from closed, restarting any open already in flight. */
    public static void startSkyOpen() {
        // Only the clocks and one-shot latches are cleared here. The anchor, replay and
        // skyOpenProgress are left alone, and progress is recomputed from elapsed 0 on the next
        // frame.
        skyOpenActive = true;
        skyOpenElapsed = 0f;
        skyOpenWall = 0f;
        riftImpactT = -1f;
        impactFiredThisOpen = false;
        snapAtElapsed = -1f;
        impactFrame = 0f;
        impactAfter = 0f;
        impactZoom = 0f;
        tearSounded = false;
        openSounded = false;     // re-arm the opening sound for this run
        // The sound sequence and video mode are started after the flags are cleared, so their
        // first frame callbacks see the new open as active.
        ShaderRiftSounds.startSequence();
        RiftVideoMode.onOpenStart();
    }

    /** RESET: snap the rift back to closed and stop the replay, sounds and all rift effects. */
    public static void resetSkyRift() {
        // Clears every clock, latch and the replay. Unlike startSkyOpen it also zeroes progress,
        // so the void disappears at once instead of staying at its last value.
        skyOpenActive = false;
        skyOpenElapsed = 0f;
        skyOpenWall = 0f;
        skyOpenProgress = 0f;
        riftImpactT = -1f;
        impactFiredThisOpen = false;
        impactPlayPending = false;
        impactFrame = 0f;
        impactAfter = 0f;
        impactZoom = 0f;
        snapAtElapsed = -1f;
        tearSounded = false;
        openSounded = false;
        replayActive = false;
        replayTick = 0;
        replayProgress = 0f;
        // With anchorSet false, the next onRenderLevel that draws places the anchor again from the
        // player's position and fixes a new rift plane.
        anchorSet = false;       // re-anchor the void fresh in front of the player next open
        ShaderRiftSounds.stopAll();
        RiftLightningFx.reset();
        RiftFallingStarsFx.reset();
        RiftVideoMode.reset();
    }

    /** Delay before the open clock starts: the lead-in, plus the tear lead when the tear flash is on. */
    static float openStartDelay() {
        // A positive tear lead delays the open clock so the flash comes first; a negative lead
        // delays the flash instead, as tearFlashStart shows. Example: lead-in 1 and riftTearLead
        // 0.3 delay the open by 1.3 s with the flash at 1 s; riftTearLead -0.3 delays the open by
        // 1 s and the flash to 1.3 s.
        final float lead = ShaderTuning.riftTearFlash > 0.001 ? (float) Math.max(0.0, ShaderTuning.riftTearLead) : 0f;
        return antTime() + lead;
    }

    /** Wall-clock time into the open at which the tear flash starts. */
    static float tearFlashStart() {
        return antTime() + (float) Math.max(0.0, -ShaderTuning.riftTearLead);
    }

    /** True while a rift-shape effect (tear flash, crack snap or lead-in) needs drawing before the void shows. */
    private static boolean riftEarlyActive() {
        // Only the rift shape has early effects, so the round void returns false here.
        if (ShaderTuning.skyShape < 0.5) return false;
        // The tear counts as active while its hold preview is on even without an open, so the
        // preview can render on its own.
        final boolean tear = ShaderTuning.riftTearFlash > 0.001
                && (ShaderTuning.riftTearHold >= 0.5 || skyOpenActive);
        final boolean snap = ShaderTuning.riftCrackSnap >= 0.5 && skyOpenActive;
        // antK is 0 or more only during the lead-in, so that term covers the time before the void
        // shows.
        return tear || snap || antK() >= 0f;
    }

    /** Invert the open curve: seconds into the open at which progress first reaches {@code target}; -1 if never. */
    static float openTimeForProgress(final double target) {
        // Same floor as updateSkyOpen, so the inverse lines up with the forward curve.
        final float openTime = Math.max((float) ShaderTuning.skyOpenTime, 0.01f);
        final int mode = (int) Math.round(ShaderTuning.skyOpenEasing);
        // The curve is sampled at 401 evenly spaced points, so the answer is accurate to
        // openTime/400. Example: linear easing, openTime 2 and target 0.5 stop at i=200 and return
        // 1.0 s.
        for (int i = 0; i <= 400; i++) {
            final float t = i / 400f;
            // The first sample to reach the target wins. For an overshooting curve such as mode 4
            // this is the first crossing, not a later one.
            if (ease(mode, t) >= target) return t * openTime;
        }
        return -1f;
    }

    /** Anchor point: the stored anchor once set, else the point in front of the player
     *  (azimuth/height/distance). null only without a player. */
    static Vec3 riftAnchor() {
        // Once placed, the anchor comes from the fields onRenderLevel wrote. In follow mode those
        // are rewritten every drawn frame.
        if (anchorSet) return new Vec3(ax, ay, az);
        final Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return null;
        // Same placement formula as onRenderLevel but using the player's tick position without the
        // partial tick. Azimuth 0 puts the point along +Z and 90 along +X, at skyDistance
        // horizontally and skyHeight above.
        final double azi = Math.toRadians(ShaderTuning.skyAzimuth);
        return mc.player.position().add(
                Math.sin(azi) * ShaderTuning.skyDistance, ShaderTuning.skyHeight,
                Math.cos(azi) * ShaderTuning.skyDistance);
    }

    /** Auto open progress, 0..1, advanced by updateSkyOpen(). */
    public static double skyOpenProgress() { return skyOpenProgress; }

    /** Seconds since the tear flash started on the open's wall clock; 0.1 while the hold preview is on,
     *  -1 when not running. */
    private static float tearFlashT() {
        // The hold preview returns a fixed 0.1 s, freezing the flash just after its start.
        if (ShaderTuning.riftTearHold >= 0.5) return 0.1f;
        if (!skyOpenActive) return -1f;
        // Runs on the wall clock, so a hit-stop that pauses the open clock does not freeze the
        // flash.
        final float t = skyOpenWall - tearFlashStart();
        return t >= 0f ? t : -1f;
    }

    /**
     * Only sets a flag. updateSkyOpen consumes it once the pipeline is active, and while it is
     * pending onClientTick wants the pipeline, so the impact fires on the first frame after the
     * pipeline is added.
     */
    public static void playImpact() { impactPlayPending = true; }
    public static double impactPlayProgress() {
        // Idle reads as 0, not as finished.
        if (riftImpactT < 0f) return 0.0;
        // The same three phase lengths updateSkyOpen uses, with negatives treated as 0.
        final double total = Math.max(ShaderTuning.riftImpactNegTime, 0.0)
                + Math.max(ShaderTuning.riftImpactPosTime, 0.0)
                + Math.max(ShaderTuning.riftImpactAfterTime, 0.0);
        // Example: neg 0.1, pos 0.1 and after 0.8 give a total of 1, so 0.25 s in reports 0.25. A
        // zero total reports complete instead of dividing by zero.
        return total <= 0.0 ? 1.0 : Math.min(riftImpactT / total, 1.0);
    }

    private static float ease(final int mode, float t) {
        // Clamping first keeps every mode on its 0..1 domain, so the open can never run past its
        // end value.
        t = Math.clamp(t, 0f, 1f);
        return switch (mode) {
            case 1 -> t * t * t;                                       // ease-in  cubic
            case 2 -> { float u = 1f - t; yield 1f - u * u * u; }       // ease-out cubic
            // Example: t 0.25 gives 4 × 0.015625 = 0.0625; the two halves meet at t 0.5 with value
            // 0.5.
            case 3 -> t < 0.5f ? 4f * t * t * t                         // ease-in-out cubic
                    : 1f - (float) Math.pow(-2f * t + 2f, 3) / 2f;
            // With u = t-1 the result is exactly 1 at t=1 and rises above 1 before that, so
            // progress briefly overshoots.
            case 4 -> { float c1 = 1.70158f, c3 = c1 + 1f, u = t - 1f;   // ease-out back (overshoot)
                yield 1f + c3 * u * u * u + c1 * u * u; }
            // The endpoints are returned exactly, since the formula would not hit 0 and 1
            // precisely.
            case 5 -> (t == 0f || t == 1f) ? t                          // ease-out elastic
                    : (float) (Math.pow(2, -10.0 * t) * Math.sin((t * 10.0 - 0.75) * (float) (2 * Math.PI / 3)) + 1);
            // Forces an exact 1 at t=1, because 2^-10 leaves the formula just short of 1.
            case 6 -> t == 1f ? 1f : 1f - (float) Math.pow(2, -10.0 * t);  // ease-out expo
            default -> t;                                               // linear
        };
    }

    /** "TEST REPLAY": play the reveal → dwell → conceal arc. */
    public static void startReplay() {
        // replayProgress is not touched here; the next onClientTick sets it from tick 1, and a
        // running replay restarts from the beginning.
        replayActive = true;
        replayTick = 0;
    }

    private static float smooth(final float x) {
        // Example: x 0.25 gives 0.0625 × 2.5 = 0.15625. Input outside 0..1 is clamped, so the
        // output stays in 0..1.
        final float c = Math.clamp(x, 0f, 1f);
        return c * c * (3f - 2f * c);   // smoothstep
    }

    private static float skyOpenElapsed = 0f;   // open-clock seconds (paused during the start delay and hit-stop)
    private static float skyOpenWall = 0f;      // wall-clock since open start — the tear flash runs its own timeline
                                                // off this (skyOpenElapsed freezes during the hit-stop hold)
    private static long lastFrameNanos = 0L;    // last render frame time, for the real-time frame dt
    private static boolean skyOpenActive = false;
    private static float skyOpenProgress = 0f;  // auto open drive 0..1
    /**
     * Meaningful only while anchorSet is true; otherwise riftAnchor computes a point from the
     * player.
     */
    private static double ax, ay, az;                    // void world anchor
    private static boolean anchorSet = false;
    /**
     * 1 only after onRenderLevel has placed the anchor and found it within the forward cone; it is
     * reset to 0 at the start of every frame at the chosen stage.
     */
    private static float skyOnScreen = 0f;
    private static float skyCenterX = 0.5f, skyCenterY = 0.5f;  // screen-space centre of the void
    // World anchor → screen-space mapping, captured each frame in onRenderLevel:
    private static float camFwdX, camFwdY, camFwdZ;       // camera forward in world space
    private static float camRightX, camRightY, camRightZ; // world direction of screen +U
    private static float camUpX, camUpY, camUpZ;          // world direction of screen +V
    private static float tanFovX = 1f, tanFovY = 1f;      // 1/P[0][0], 1/P[1][1]
    private static float skyDirX, skyDirY, skyDirZ;       // unit camera→anchor direction
    private static float skyDist = 1f;            // distance to the void anchor
    // Rift plane normal and reference distance, captured whenever the anchor is (re)placed.
    private static float riftFaceX = 0f, riftFaceY = 0f, riftFaceZ = -1f, riftRefDist = 1f;

    // Rift impact sequence — fired when the open progress crosses riftImpactAt (or by PLAY IMPACT).
    private static float riftImpactT = -1f;     // seconds since the impact fired; -1 = idle
    /**
     * Limits the automatic impact to one per open. startSkyOpen and resetSkyRift clear it.
     */
    private static boolean impactFiredThisOpen = false;
    /**
     * Set by playImpact and cleared either when the impact fires or on reset.
     */
    private static boolean impactPlayPending = false;
    private static float impactFrame = 0f;      // render-only tone driver: 1 = neg, 2 = pos
    /**
     * Aftermath weight in 0..1: 1 when the aftermath starts and easing to 0. The shake uniform is
     * scaled by it.
     */
    private static float impactAfter = 0f;
    private static float impactZoom = 0f;
    /**
     * Measured on the open clock, so SnapSinceSnap also pauses during the hit-stop.
     */
    private static float snapAtElapsed = -1f;   // open-clock time the crack snapped; -1 = not yet
    /**
     * One-shot latches so the tear and opening sounds play once per open; startSkyOpen re-arms
     * both.
     */
    private static boolean tearSounded = false;
    private static boolean openSounded = false;

    /**
     * Registers one callback that Veil calls before post-processing. It pushes the uniforms every
     * frame, so tuning changes take effect without restarting the pipeline.
     */
    public static void init() {
        // The callback also fires for other pipelines, so the name check keeps these uniforms from
        // being written elsewhere.
        VeilEventPlatform.INSTANCE.preVeilPostProcessing((name, pipeline, ctx) -> {
            if (!PIPELINE.equals(name)) return;
            set(pipeline, "StyleMode", Math.round(ShaderTuning.styleMode));
            set(pipeline, "StyleStrength", (float) ShaderTuning.styleStrength);
            set(pipeline, "AccentR", (float) (ShaderTuning.accentR / 255.0));
            set(pipeline, "AccentG", (float) (ShaderTuning.accentG / 255.0));
            set(pipeline, "AccentB", (float) (ShaderTuning.accentB / 255.0));
            set(pipeline, "BgDark", (float) ShaderTuning.bgDark);
            set(pipeline, "DotSize", (float) ShaderTuning.dotSize);
            set(pipeline, "DotAngle", (float) ShaderTuning.dotAngle);
            set(pipeline, "Aberration", (float) ShaderTuning.aberration);
            set(pipeline, "Bloom", (float) ShaderTuning.bloom);
            set(pipeline, "Desaturate", (float) ShaderTuning.desaturate);
            set(pipeline, "ZoomBlur", (float) ShaderTuning.zoomBlur);
            set(pipeline, "Shake", (float) ShaderTuning.shake);
            set(pipeline, "Vignette", (float) ShaderTuning.vignette);
            set(pipeline, "VigR", (float) (ShaderTuning.vigR / 255.0));
            set(pipeline, "VigG", (float) (ShaderTuning.vigG / 255.0));
            set(pipeline, "VigB", (float) (ShaderTuning.vigB / 255.0));
            set(pipeline, "Grain", (float) ShaderTuning.grain);
            set(pipeline, "Contrast", (float) ShaderTuning.contrast);
            set(pipeline, "Flash", (float) ShaderTuning.flash);
            set(pipeline, "FlashR", (float) (ShaderTuning.flashR / 255.0));
            set(pipeline, "FlashG", (float) (ShaderTuning.flashG / 255.0));
            set(pipeline, "FlashB", (float) (ShaderTuning.flashB / 255.0));
            set(pipeline, "Exposure", (float) ShaderTuning.exposure);
            set(pipeline, "Saturation", (float) ShaderTuning.saturation);
            set(pipeline, "HueShift", (float) ShaderTuning.hueShift);
            set(pipeline, "Posterize", (float) ShaderTuning.posterize);
            set(pipeline, "Pixelate", (float) ShaderTuning.pixelate);
            set(pipeline, "Scanlines", (float) ShaderTuning.scanlines);
            set(pipeline, "Warp", (float) ShaderTuning.warp);
            set(pipeline, "Invert", (float) ShaderTuning.invert);
            set(pipeline, "HalftoneContrast", (float) ShaderTuning.halftoneContrast);
            set(pipeline, "InkAmount", (float) ShaderTuning.inkAmount);
            set(pipeline, "HotThreshold", (float) ShaderTuning.hotThreshold);
            set(pipeline, "WarpProgress", (float) Math.max(ShaderTuning.warpManual, replayProgress));
            set(pipeline, "WarpSeed", (float) ShaderTuning.warpSeed);
            set(pipeline, "WarpTearAmount", (float) ShaderTuning.warpTearAmount);
            set(pipeline, "WarpTearCount", Math.round(ShaderTuning.warpTearCount));
            set(pipeline, "WarpChromatic", (float) ShaderTuning.warpChromatic);
            set(pipeline, "WarpWobble", (float) ShaderTuning.warpWobble);
            set(pipeline, "LinkToWarp", (float) ShaderTuning.linkToWarp);
            set(pipeline, "SkyProgress", (float) Math.max(Math.max(ShaderTuning.skyManual, replayProgress), skyOpenProgress));
            set(pipeline, "SkyStrength", (float) ShaderTuning.skyStrength);
            set(pipeline, "SkyShape", (float) ShaderTuning.skyShape);
            // With the rift shape on, the shared Sky* uniforms take the rift-specific values, so
            // the shader reads one set of names for both shapes.
            final boolean rift = ShaderTuning.skyShape >= 0.5;
            set(pipeline, "SkyHole", (float) (rift ? ShaderTuning.riftHole : ShaderTuning.skyHole));
            set(pipeline, "SkyRimR", (float) ((rift ? ShaderTuning.riftRimR : ShaderTuning.skyRimR) / 255.0));
            set(pipeline, "SkyRimG", (float) ((rift ? ShaderTuning.riftRimG : ShaderTuning.skyRimG) / 255.0));
            set(pipeline, "SkyRimB", (float) ((rift ? ShaderTuning.riftRimB : ShaderTuning.skyRimB) / 255.0));
            set(pipeline, "SkyVoidDark", (float) (rift ? ShaderTuning.riftVoidDark : ShaderTuning.skyVoidDark));
            set(pipeline, "SkyStars", (float) (rift ? ShaderTuning.riftStars : ShaderTuning.skyStars));
            set(pipeline, "SkyRimIntensity", (float) (rift ? ShaderTuning.riftRimIntensity : ShaderTuning.skyRimIntensity));
            set(pipeline, "SkyRimWidth", (float) (rift ? ShaderTuning.riftRimWidth : ShaderTuning.skyRimWidth));
            set(pipeline, "SkyEdgeChaos", (float) (rift ? ShaderTuning.riftEdgeChaos : ShaderTuning.skyEdgeChaos));
            set(pipeline, "SkyEdgeDetail", (float) ShaderTuning.skyEdgeDetail);
            set(pipeline, "SkyWobbleSpeed", (float) ShaderTuning.skyWobbleSpeed);
            set(pipeline, "SkyStarSize", (float) (rift ? ShaderTuning.riftStarSize : ShaderTuning.skyStarSize));
            set(pipeline, "SkyStarDensity", (float) (rift ? ShaderTuning.riftStarDensity : ShaderTuning.skyStarDensity));
            set(pipeline, "SkyStarTwinkle", (float) (rift ? ShaderTuning.riftStarTwinkle : ShaderTuning.skyStarTwinkle));
            set(pipeline, "SkyGlow", (float) (rift ? ShaderTuning.riftGlow : ShaderTuning.skyGlow));
            set(pipeline, "SkyRotate", (float) (rift ? ShaderTuning.riftRotate : ShaderTuning.skyRotate));
            set(pipeline, "RiftVoidCamLock", (float) ShaderTuning.riftVoidCamLock);
            set(pipeline, "RiftMeteors", (float) ShaderTuning.riftMeteors);
            set(pipeline, "RiftMeteorAmount", (float) ShaderTuning.riftMeteorAmount);
            set(pipeline, "RiftMeteorSpeed", (float) ShaderTuning.riftMeteorSpeed);
            set(pipeline, "RiftMeteorLength", (float) ShaderTuning.riftMeteorLength);
            set(pipeline, "RiftMeteorWidth", (float) ShaderTuning.riftMeteorWidth);
            set(pipeline, "RiftMeteorBright", (float) ShaderTuning.riftMeteorBright);
            set(pipeline, "RiftMeteorAngle", (float) ShaderTuning.riftMeteorAngle);
            set(pipeline, "RiftMeteorSpread", (float) ShaderTuning.riftMeteorSpread);
            set(pipeline, "RiftMeteorLife", (float) ShaderTuning.riftMeteorLife);
            set(pipeline, "RiftMeteorTint", (float) ShaderTuning.riftMeteorTint);
            set(pipeline, "RiftMeteorGlow", (float) ShaderTuning.riftMeteorGlow);
            set(pipeline, "RiftMeteorGlint", (float) ShaderTuning.riftMeteorGlint);
            set(pipeline, "RiftMeteorFlare", (float) ShaderTuning.riftMeteorFlare);
            set(pipeline, "RiftMeteorSparks", (float) ShaderTuning.riftMeteorSparks);
            set(pipeline, "RiftMeteorLayers", (float) ShaderTuning.riftMeteorLayers);
            set(pipeline, "RiftMeteorVariety", (float) ShaderTuning.riftMeteorVariety);
            set(pipeline, "RiftMeteorShower", (float) ShaderTuning.riftMeteorShower);
            set(pipeline, "RiftSeed", (float) ShaderTuning.riftSeed);
            set(pipeline, "RiftStretch", (float) ShaderTuning.riftStretch);
            set(pipeline, "RiftAngle", (float) ShaderTuning.riftAngle);
            set(pipeline, "RiftVerts", (float) ShaderTuning.riftVerts);
            set(pipeline, "RiftHairline", (float) ShaderTuning.riftHairline);
            set(pipeline, "RiftCrackAmount", (float) ShaderTuning.riftCrackAmount);
            set(pipeline, "RiftCrackLength", (float) ShaderTuning.riftCrackLength);
            set(pipeline, "RiftCrackWidth", (float) ShaderTuning.riftCrackWidth);
            set(pipeline, "RiftCrackJag", (float) ShaderTuning.riftCrackJag);
            set(pipeline, "RiftCrackBranch", (float) ShaderTuning.riftCrackBranch);
            set(pipeline, "RiftCrackGlow", (float) ShaderTuning.riftCrackGlow);
            set(pipeline, "RiftCrackCore", (float) ShaderTuning.riftCrackCore);
            set(pipeline, "RiftCrackle", (float) ShaderTuning.riftCrackle);
            set(pipeline, "RiftFlicker", (float) ShaderTuning.riftFlicker);
            set(pipeline, "RiftAura", (float) ShaderTuning.riftAura);
            set(pipeline, "RiftWidth", (float) ShaderTuning.riftWidth);
            set(pipeline, "RiftTeeth", (float) ShaderTuning.riftTeeth);
            set(pipeline, "RiftDistort", (float) ShaderTuning.riftDistort);
            set(pipeline, "RiftNebula", (float) ShaderTuning.riftNebula);
            set(pipeline, "RiftAuraSize", (float) ShaderTuning.riftAuraSize);
            set(pipeline, "RiftAuraDark", (float) ShaderTuning.riftAuraDark);
            set(pipeline, "RiftAuraTint", (float) ShaderTuning.riftAuraTint);
            set(pipeline, "RiftBoltStyle", (float) ShaderTuning.riftBoltStyle);
            set(pipeline, "RiftCrackSpark", (float) ShaderTuning.riftCrackSpark);
            set(pipeline, "RiftCrackPinch", (float) ShaderTuning.riftCrackPinch);
            set(pipeline, "RiftCrackGlint", (float) ShaderTuning.riftCrackGlint);
            set(pipeline, "RiftCrackHaze", (float) ShaderTuning.riftCrackHaze);
            set(pipeline, "RiftMood", (float) ShaderTuning.riftMood);
            // Snap timing: seconds since the open started and since the crack snapped (-1 = not yet);
            // 1000 when no open is running.
            final float snapSinceOpen = skyOpenActive ? skyOpenElapsed : 1000f;
            // Three states reach the shader: 1000 while idle, -1 while an open runs but the crack
            // has not snapped yet, and otherwise seconds since the snap on the open clock.
            final float snapSinceCrack = !skyOpenActive ? 1000f : (snapAtElapsed >= 0f ? skyOpenElapsed - snapAtElapsed : -1f);
            set(pipeline, "RiftCrackSnap", (float) ShaderTuning.riftCrackSnap);
            set(pipeline, "RiftSnapAt", (float) ShaderTuning.riftSnapAt);
            set(pipeline, "RiftSnapTime", (float) ShaderTuning.riftSnapTime);
            set(pipeline, "RiftSnapSteps", (float) ShaderTuning.riftSnapSteps);
            set(pipeline, "RiftSeamSnapTime", (float) ShaderTuning.riftSeamSnapTime);
            set(pipeline, "SnapSinceOpen", snapSinceOpen);
            set(pipeline, "SnapSinceSnap", snapSinceCrack);
            set(pipeline, "RiftTearFlash", (float) ShaderTuning.riftTearFlash);
            set(pipeline, "RiftTearWhite", (float) ShaderTuning.riftTearWhite);
            set(pipeline, "RiftTearGlintSize", (float) ShaderTuning.riftTearGlintSize);
            set(pipeline, "RiftTearRing", (float) ShaderTuning.riftTearRing);
            set(pipeline, "RiftTearTime", (float) ShaderTuning.riftTearTime);
            set(pipeline, "TearFlashT", tearFlashT());
            set(pipeline, "ImpactFrame", impactFrame);
            set(pipeline, "ImpactAfter", impactAfter);
            set(pipeline, "ImpactZoom", impactZoom);
            set(pipeline, "ImpactShake", (float) (ShaderTuning.riftImpactShake * impactAfter));
            set(pipeline, "ImpactBlur", (float) ShaderTuning.riftImpactBlur);
            set(pipeline, "ImpactFlash", (float) ShaderTuning.riftImpactFlash);
            set(pipeline, "ImpactThreshold", (float) ShaderTuning.riftImpactThreshold);
            set(pipeline, "ImpactTint", (float) ShaderTuning.riftImpactTint);
            set(pipeline, "SkyCenterX", skyCenterX);
            set(pipeline, "SkyCenterY", skyCenterY);
            set(pipeline, "SkyOpenFade", (float) ShaderTuning.skyOpenFade);
            set(pipeline, "SkyOnScreen", skyOnScreen);
            set(pipeline, "CamFwdX", camFwdX);
            set(pipeline, "CamFwdY", camFwdY);
            set(pipeline, "CamFwdZ", camFwdZ);
            set(pipeline, "CamRightX", camRightX);
            set(pipeline, "CamRightY", camRightY);
            set(pipeline, "CamRightZ", camRightZ);
            set(pipeline, "CamUpX", camUpX);
            set(pipeline, "CamUpY", camUpY);
            set(pipeline, "CamUpZ", camUpZ);
            set(pipeline, "TanFovX", tanFovX);
            set(pipeline, "TanFovY", tanFovY);
            set(pipeline, "SkyDirX", skyDirX);
            set(pipeline, "SkyDirY", skyDirY);
            set(pipeline, "SkyDirZ", skyDirZ);
            set(pipeline, "SkyDist", skyDist);
            set(pipeline, "RiftFaceX", riftFaceX);   // the rift's camera→anchor normal (world frame)
            set(pipeline, "RiftFaceY", riftFaceY);
            set(pipeline, "RiftFaceZ", riftFaceZ);
            set(pipeline, "RiftRefDist", riftRefDist);
            set(pipeline, "ProjA", projA);
            set(pipeline, "ProjB", projB);
            // Each effect class supplies three vec4s per strike, and the loop writes them under
            // the matching A, B and W names for indices 0..2.
            for (int idx = 0; idx < 3; idx++) {   // per-bolt vectors (A/B/W) for the shader's 3 strike lines
                final float[][] v = RiftLightningFx.uniforms(idx);
                set4(pipeline, BOLT_A[idx], v[0]);
                set4(pipeline, BOLT_B[idx], v[1]);
                set4(pipeline, BOLT_W[idx], v[2]);
                final float[][] f = RiftFallingStarsFx.uniforms(idx);   // falling-stars vectors
                set4(pipeline, FALL_A[idx], f[0]);
                set4(pipeline, FALL_B[idx], f[1]);
                set4(pipeline, FALL_W[idx], f[2]);
            }
            set(pipeline, "RiftBoltWidth", (float) ShaderTuning.riftBoltWidth);
            set(pipeline, "RiftBoltGlow", (float) ShaderTuning.riftBoltGlow);
            set(pipeline, "RiftBoltBranch", (float) ShaderTuning.riftBoltBranch);
            set(pipeline, "RiftBoltJag", (float) ShaderTuning.riftBoltJag);
            set(pipeline, "RiftBoltStrokes", (float) ShaderTuning.riftBoltStrokes);
            set(pipeline, "RiftBoltWhite", (float) ShaderTuning.riftBoltWhite);
            set(pipeline, "RiftBoltGround", (float) ShaderTuning.riftBoltGround);
            set(pipeline, "RiftBoltSky", (float) ShaderTuning.riftBoltSky);
            set(pipeline, "RiftFallSize", (float) ShaderTuning.riftFallSize);
            set(pipeline, "RiftFallFlash", (float) ShaderTuning.riftFallFlash);
            set(pipeline, "AntK", antK());
            set(pipeline, "RiftAntTime", antTime());
            set(pipeline, "RiftAntShimmer", (float) ShaderTuning.riftAntShimmer);
            set(pipeline, "RiftAntSize", (float) ShaderTuning.riftAntSize);
            set(pipeline, "RiftAntSparks", (float) ShaderTuning.riftAntSparks);
            set(pipeline, "RiftAntGlow", (float) ShaderTuning.riftAntGlow);
            set(pipeline, "RiftAntDim", (float) ShaderTuning.riftAntDim);
            set(pipeline, "RiftDepth", (float) ShaderTuning.riftDepthOn);
            set(pipeline, "RiftDepthSpread", (float) ShaderTuning.riftDepthSpread);
            set(pipeline, "RiftDepthLayers", (float) ShaderTuning.riftDepthLayers);
            set(pipeline, "RiftDepthNear", (float) ShaderTuning.riftDepthNear);
            set(pipeline, "RiftDepthFog", (float) ShaderTuning.riftDepthFog);
            set(pipeline, "RiftDepthMeteors", (float) ShaderTuning.riftDepthMeteors);
            set(pipeline, "Letterbox", RiftVideoMode.letterbox());
        });
    }

    /** Push a vec4 uniform by name (skipped when the pipeline lacks it). */
    private static void set4(final PostPipeline pipeline, final String name, final float x, final float y, final float z, final float w) {
        // A missing uniform is skipped, so the shader may leave out any of these names without
        // errors.
        final ShaderUniformAccess u = pipeline.getUniform(name);
        if (u != null) u.setVector(x, y, z, w);
    }

    /**
     * The array must hold at least four entries, and only the first four are sent.
     */
    private static void set4(final PostPipeline pipeline, final String name, final float[] v) {
        set4(pipeline, name, v[0], v[1], v[2], v[3]);
    }

    /** Advance the auto open, then snapshot the world↔screen frame (anchor, sky direction, camera basis). */
    public static void onRenderLevel(final RenderLevelStageEvent event) {
        // Only one stage is handled, so the clocks below advance once per frame even though the
        // event fires for several stages.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        // Runs before any early return, so clocks, sounds and effects keep advancing with no
        // player or while the void is hidden.
        updateSkyOpen();
        // Cleared first so every early return below leaves the void hidden for this frame.
        skyOnScreen = 0f;
        final Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        final float skyP = Math.max(Math.max((float) ShaderTuning.skyManual, replayProgress), skyOpenProgress);
        // Nothing is captured while the void is at zero with no early rift effect, or when
        // strength is at zero, so the anchor is not placed until something must be drawn.
        if ((skyP <= 0.001f && !riftEarlyActive()) || ShaderTuning.skyStrength <= 0.001) return;

        // The partial tick smooths the player position between ticks, so a following anchor does
        // not jitter.
        final float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        final Vec3 pl = mc.player.getPosition(partial);

        // Place the anchor relative to the player while following, or once when none is set yet.
        boolean anchorFresh = false;
        // In follow mode the anchor moves with the player every frame; otherwise it is placed once
        // and then fixed in the world.
        if (ShaderTuning.skyFollow >= 0.5 || !anchorSet) {
            final double azi = Math.toRadians(ShaderTuning.skyAzimuth);
            final double dist = ShaderTuning.skyDistance;
            ax = pl.x + Math.sin(azi) * dist;
            ay = pl.y + ShaderTuning.skyHeight;
            az = pl.z + Math.cos(azi) * dist;
            anchorSet = true;
            anchorFresh = true;
        }
        // Camera→anchor unit direction + distance.
        final Camera camera = event.getCamera();
        final Vec3 cam = camera.getPosition();
        // Captured before the distance check, so toScreen and the effects share this frame's
        // camera.
        camPos = cam;                      // world-frame camera for lightning↔screen mapping
        final double dx = ax - cam.x, dy = ay - cam.y, dz = az - cam.z;
        final double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // With the camera on top of the anchor there is no direction, so the previous frame's
        // direction, basis and centre are kept.
        if (len < 1e-3) return;
        skyDirX = (float) (dx / len); skyDirY = (float) (dy / len); skyDirZ = (float) (dz / len);
        skyDist = (float) len;
        // A freshly placed anchor also fixes the rift's plane normal and reference distance.
        if (anchorFresh) {
            // The rift plane faces the camera as it was when the anchor was placed. In follow mode
            // that is every frame, so the plane keeps turning toward the camera.
            riftFaceX = skyDirX; riftFaceY = skyDirY; riftFaceZ = skyDirZ;
            riftRefDist = skyDist;
        }

        // Camera basis from the inverse of Proj*MV.
        final Matrix4f mv = event.getModelViewMatrix();
        final Matrix4f proj = event.getProjectionMatrix();
        // Two depth terms of the projection matrix are sent to the shader as ProjA and ProjB for
        // view-depth reconstruction.
        projA = proj.m22();
        projB = proj.m32();
        // The projection scales x by 1/tan of the half field of view, so the reciprocal of m00
        // recovers it; the same holds for m11 and y.
        tanFovX = 1f / proj.m00();
        tanFovY = 1f / proj.m11();
        // The inverse of projection times model-view maps clip-space axes back to world directions
        // relative to the camera.
        final Matrix4f vi = new Matrix4f(proj).mul(mv).invert();
        // The first two columns are the world images of clip x and y, scaled by the field of view.
        // Dividing by tanFov removes that scale to give the right and up vectors.
        camRightX = vi.m00() / tanFovX; camRightY = vi.m01() / tanFovX; camRightZ = vi.m02() / tanFovX;
        camUpX = vi.m10() / tanFovY;    camUpY = vi.m11() / tanFovY;    camUpZ = vi.m12() / tanFovY;
        // The sum of the third and fourth columns is the inverse applied to clip (0,0,1,1). It is
        // used as the forward vector, but its length is not 1, which is why fwdLen is measured
        // next.
        camFwdX = vi.m20() + vi.m30(); camFwdY = vi.m21() + vi.m31(); camFwdZ = vi.m22() + vi.m32();
        final float fwdLen = (float) Math.sqrt(camFwdX * camFwdX + camFwdY * camFwdY + camFwdZ * camFwdZ);

        // Void roughly in front of the camera?
        if (fwdLen < 1e-6f || (camFwdX * skyDirX + camFwdY * skyDirY + camFwdZ * skyDirZ) / fwdLen < -0.2f) return;

        skyOnScreen = 1f;
        // Project the anchor to screen; the NDC radius is clamped to 3 so far off-screen centres stay bounded.
        final Vector4f cp = new Vector4f((float) dx, (float) dy, (float) dz, 1f);
        mv.transform(cp);
        proj.transform(cp);
        // A positive w means the anchor is in front of the camera, so the divide below is well
        // defined.
        if (cp.w > 1e-4f) {
            float nx = cp.x / cp.w, ny = cp.y / cp.w;
            final float nLen = (float) Math.sqrt(nx * nx + ny * ny);
            // Example: NDC (6,0) has length 6, is scaled to (3,0), and gives a centre at U 2.0,
            // off-screen but bounded.
            if (nLen > 3f) { nx *= 3f / nLen; ny *= 3f / nLen; }
            skyCenterX = nx * 0.5f + 0.5f;
            skyCenterY = ny * 0.5f + 0.5f;
        } else {
            skyCenterX = 0.5f;    // degenerate projection: fall back to the screen centre
            skyCenterY = 0.5f;
        }
    }

    private static void set(final PostPipeline pipeline, final String name, final float value) {
        // A missing uniform is skipped silently, as in set4.
        final ShaderUniformAccess u = pipeline.getUniform(name);
        if (u != null) u.setFloat(value);
    }

    /** Advance the auto open (eased by skyOpenEasing over skyOpenTime), its sounds, the impact sequence and the FX. */
    private static void updateSkyOpen() {
        // Real-time frame dt from the render loop, capped at 0.1 s.
        final long now = System.nanoTime();
        // Capped at 0.1 s so a stall or pause advances every clock by at most 0.1 s. Example: a 2
        // s hitch counts as 0.1 s.
        final float dt = lastFrameNanos == 0L ? 0f : Math.min((now - lastFrameNanos) / 1e9f, 0.1f);
        lastFrameNanos = now;
        // Negative phase lengths count as 0, matching impactPlayProgress.
        final float neg = (float) Math.max(ShaderTuning.riftImpactNegTime, 0.0);
        final float pos = (float) Math.max(ShaderTuning.riftImpactPosTime, 0.0);
        final float after = (float) Math.max(ShaderTuning.riftImpactAfterTime, 0.0);
        final float frames = neg + pos;
        final boolean impactOn = ShaderTuning.riftImpactEnable >= 0.5;
        // The sound and FX frame hooks run on every frame whether or not an open is running, so
        // their own fades finish after an open or a reset.
        ShaderRiftSounds.onFrame();
        final float openNow = riftOpenness();
        RiftLightningFx.onFrame(dt, openNow);
        RiftFallingStarsFx.onFrame(dt, openNow);
        RiftVideoMode.onFrame(dt, skyOpenActive);
        // PLAY IMPACT: replay the impact once the pipeline is active.
        if (impactPlayPending && active) {
            impactPlayPending = false;
            riftImpactT = 0f;
            // The sound gets the tone-frame length so it can line up with the negative/positive
            // flashes.
            ShaderRiftSounds.impact(frames);
            onImpactFx();
        } else if (riftImpactT >= 0f) {
            riftImpactT += dt;
            if (riftImpactT >= frames + after) riftImpactT = -1f;
        }
        if (skyOpenActive) {
            // Hit-stop: the open clock pauses while the impact frames show; the wall clock keeps running.
            final boolean hitStop = ShaderTuning.riftImpactHitStop >= 0.5
                    && riftImpactT >= 0f && riftImpactT < frames;
            // The wall clock always runs, so the lead-in and tear flash keep their timing through
            // a hit-stop.
            skyOpenWall += dt;
            // The open clock waits for the lead-in and tear lead, then pauses during the hit-stop.
            if (!hitStop && skyOpenWall >= openStartDelay()) skyOpenElapsed += dt;
            final float openTime = Math.max((float) ShaderTuning.skyOpenTime, 0.01f);
            final float u = Math.min(skyOpenElapsed / openTime, 1f);
            // Snapping to exactly 1 at the end keeps a curve that overshoots from leaving progress
            // off 1.
            skyOpenProgress = u >= 1f ? 1f : ease((int) Math.round(ShaderTuning.skyOpenEasing), u);
            final boolean riftShape = ShaderTuning.skyShape >= 0.5;
            // Rift shape only; plays once when the wall clock reaches the flash start.
            if (!tearSounded && riftShape && ShaderTuning.riftTearFlash > 0.001
                    && skyOpenWall >= tearFlashStart()) {
                tearSounded = true;
                ShaderRiftSounds.tear();
            }
            ShaderRiftSounds.onOpenClock(skyOpenElapsed);
            // The opening sound waits for 20% progress on the rift shape but only 1% on the round
            // void.
            if (!openSounded && skyOpenProgress >= (riftShape ? 0.2f : 0.01f)) {
                openSounded = true;
                ShaderRiftSounds.open();
            }
            // The snap time is recorded on any shape so SnapSinceSnap is set; only the splinter
            // sound depends on the rift shape and crack settings.
            if (snapAtElapsed < 0f && skyOpenProgress >= ShaderTuning.riftSnapAt) {
                snapAtElapsed = skyOpenElapsed;   // fire once: the crack snaps
                if (riftShape && ShaderTuning.riftCrackSnap >= 0.5 && ShaderTuning.riftCrackAmount > 0.001) {
                    ShaderRiftSounds.splinter();
                }
            }
            // Fire the impact once per open when the progress crosses riftImpactAt.
            if (!impactFiredThisOpen && impactOn && skyOpenProgress >= ShaderTuning.riftImpactAt) {
                impactFiredThisOpen = true;
                riftImpactT = 0f;
                ShaderRiftSounds.impact(frames);
                onImpactFx();
            }
            // End the open only once the open, the impact and the tear flash have all finished.
            final boolean impactDone = !impactOn || (impactFiredThisOpen && riftImpactT < 0f);
            // Example: flash start 1 s, riftTearWhite 0.2 and riftTearTime 0.5 finish at a wall
            // time of 1.76 s.
            final boolean flashDone = ShaderTuning.riftTearFlash <= 0.001
                    || skyOpenWall >= tearFlashStart()
                            + (float) (ShaderTuning.riftTearWhite + 0.06 + ShaderTuning.riftTearTime);
            if (skyOpenElapsed >= openTime && impactDone && flashDone) {
                // Progress is left at its final value, so after the open ends the void stays open
                // until reset or a new open.
                skyOpenActive = false;
            }
        }
        // Impact display: preview holds (1/2 = static tone, 3 = post-impact phase), else the live sequence
        // (two tone frames over neg+pos, then the aftermath easing out over riftImpactAfterTime).
        final int hold = (int) Math.round(ShaderTuning.riftImpactHold);
        // Cleared every frame, so when nothing applies the shader gets no impact.
        impactFrame = 0f;
        impactAfter = 0f;
        impactZoom = 0f;
        if (hold == 1 || hold == 2) {           // PREVIEW: hold a static tone
            impactFrame = hold;
            impactZoom = (float) ShaderTuning.riftImpactZoom;
        } else if (hold == 3) {                  // PREVIEW: full post-impact phase
            impactAfter = 1f;
            impactZoom = (float) ShaderTuning.riftImpactZoom;
        } else if (riftImpactT >= 0f) {
            // The two tone frames swap their order and durations together: the first frame lasts
            // pos when riftImpactOrder is on, otherwise neg.
            final boolean order = ShaderTuning.riftImpactOrder >= 0.5;  // false = neg→pos · true = pos→neg
            final float first = order ? pos : neg;
            // Example: neg 0.1, pos 0.15, order off: at 0.05 s frame 1 shows, at 0.2 s frame 2
            // shows, and from 0.25 s no tone shows.
            if (riftImpactT < first) {
                impactFrame = order ? 2f : 1f;
            } else if (riftImpactT < frames) {
                impactFrame = order ? 1f : 2f;
            }
            if (riftImpactT < frames) {
                impactZoom = (float) ShaderTuning.riftImpactZoom;
            } else if (riftImpactT < frames + after) {
                // Calm-down: shake/zoom ease out quadratically.
                final float a = (riftImpactT - frames) / Math.max(after, 0.001f);
                final float e = (1f - a) * (1f - a);
                impactAfter = e;
                impactZoom = (float) ShaderTuning.riftImpactZoom * e;
            }
        }
    }

    /** Per tick: feed the rift sound level, advance the test replay, and add or remove the post pipeline. */
    public static void onClientTick() {
        // The same maximum of drivers the SkyProgress uniform uses.
        final float skyShown = Math.max(Math.max((float) ShaderTuning.skyManual, replayProgress), skyOpenProgress);
        // Sound plays only while the pipeline is active, so a void that cannot render stays
        // silent.
        final boolean riftShowing = active && skyShown > 0.001f && ShaderTuning.skyStrength > 0.001;
        // Strength is capped at 1 for the sound level, as in riftOpenness.
        ShaderRiftSounds.onClientTick(riftShowing ? skyShown * (float) Math.min(ShaderTuning.skyStrength, 1.0) : 0f);
        if (replayActive) {
            // Ticks start at 1, so the first frame of the replay already shows a small reveal.
            replayTick++;
            if (replayTick < 24) {
                // The arc is 24 ticks of reveal, 6 at full and 18 of conceal, 48 in all. Example:
                // tick 12 gives smooth(0.5) = 0.5.
                replayProgress = smooth(replayTick / 24f);   // reveal
            } else if (replayTick < 30) {
                replayProgress = 1f;                          // dwell at full
            } else if (replayTick < 48) {
                // Example: tick 39 gives (39-30)/18 = 0.5, so progress is 1 - 0.5 = 0.5.
                replayProgress = 1f - smooth((replayTick - 30) / 18f);   // conceal
            } else {
                // Ends exactly at 0 so the driver drops out of every maximum that reads it.
                replayProgress = 0f;
                replayActive = false;
            }
        }
        // Own the pipeline only while something needs rendering; release it once everything is off.
        final boolean want = ShaderTuning.enabled >= 0.5 || replayActive
                || ShaderTuning.warpManual > 0.001 || ShaderTuning.skyManual > 0.001 || skyOpenActive || skyOpenProgress > 0.001
                || impactFrame > 0f || impactAfter > 0.001f || impactPlayPending || riftImpactT >= 0f
                || ShaderTuning.riftImpactHold >= 0.5 || ShaderTuning.riftTearHold >= 0.5
                || RiftLightningFx.busy() || RiftFallingStarsFx.busy()
                || (RiftVideoMode.letterbox() > 0f);
        // The manager is touched only when the wanted state changes, not every tick.
        if (want == active) return;
        final PostProcessingManager post = VeilRenderSystem.renderer().getPostProcessingManager();
        if (want) {
            // Checking isActive first keeps the pipeline from being added twice if it is already
            // running.
            if (!post.isActive(PIPELINE)) post.add(PIPELINE);
            active = true;
        } else {
            // Removes the pipeline only if it is still active, then clears the flag.
            if (post.isActive(PIPELINE)) post.remove(PIPELINE);
            active = false;
        }
    }
}
