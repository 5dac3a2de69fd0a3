/*
 * Feeds visible Nexus balls into the nexus_ball_tear post pass. After translucent blocks render,
 * onRenderLevel reads the client Nexus table. It computes each ball's world centre from the
 * interpolated charge and gateway sink, keeps at most 6 within 80 blocks whose projection is near
 * the screen, and packs 10 floats per ball plus per-ball ascension and vertical stretch. That pass
 * also derives a vignette from the nearest ball. The Veil hook later uploads those arrays, the
 * count, the camera capture and the vignette. The client tick fades the overall strength in or out
 * and enables the pass while it is above zero.
 */
package com.syneza.create_riftborne.content.apex.nexus;

import com.syneza.create_riftborne.client.PostEffects;
import com.syneza.create_riftborne.compat.ShipPhysics;

import foundry.veil.platform.VeilEventPlatform;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Client side of the Nexus ball tear effect: packs up to {@link #MAX} visible active Nexus balls
 * into the {@code nexus_ball_tear} post pass, plus a close-range vignette from the nearest ball.
 */
public final class NexusBallTearHandler {

    private static final ResourceLocation PIPELINE =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "nexus_ball_tear");

    private static final PostEffects.Pass PASS = new PostEffects.Pass(PIPELINE);
    /** Most balls uploaded per frame. */
    private static final int MAX = 6;
    /** Camera-distance cap on the whole effect — balls this far read as nothing. */
    private static final double EFFECT_FAR = 80.0;
    /** Nominal ball height above the anchor block. */
    private static final double BALL_HEIGHT = 4.0;
    /** World-space ball radius. */
    private static final double WORLD_RADIUS = 1.75;
    private static final double CUBE_SCALE = 0.75;
    /** How far the ball sinks once the gateway animation completes. */
    private static final double SINK_DISTANCE = WORLD_RADIUS;
    /** Vignette engages at this camera distance (closer → stronger). */
    private static final double VIGNETTE_START = 8.0;
    /** Distance at which vignette strength reaches {@link #VIGNETTE_KNEE_VALUE}; closer than this it
     *  ramps on to full. */
    private static final double VIGNETTE_KNEE = 3.0;
    /** Vignette strength at {@link #VIGNETTE_KNEE}; 1.0 is full. */
    private static final float VIGNETTE_KNEE_VALUE = 0.7f;

    /**
     * Fade step sizes passed to PostEffects.fade for rising and falling strength.
     */
    private static final float FADE_IN = 0.1f;
    private static final float FADE_OUT = 0.15f;

    /**
     * Ten floats per ball: view-space x, y, z, half-size, block seed, projected depth, churn, an
     * unused slot, mass progress and calm charge.
     */
    private static final float[] data = new float[MAX * 10];
    /** Per-Nexus ascension fraction parallel to {@link #data} slots. */
    private static final float[] ascensionData = new float[MAX];
    /** Per-Nexus vertical stretch parallel to {@link #data} slots. */
    private static final float[] stretchYData = new float[MAX];
    private static final PostEffects.Camera CAMERA = new PostEffects.Camera();
    /**
     * Written from the render pass and read in the post-processing hook; only the first count
     * slots of each array are uploaded.
     */
    private static volatile int count;
    private static volatile boolean hasAny;
    /**
     * Overall effect strength, stepped by onClientTick and passed to setArray with the ball data.
     */
    private static float shown;
    /** Vignette capture from the latest frame; uploaded with the rest of the capture in the post-processing hook. */
    private static volatile float vignette;

    private NexusBallTearHandler() {
    }

    public static void init() {
        VeilEventPlatform.INSTANCE.preVeilPostProcessing((name, pipeline, ctx) -> {
            // The hook fires for every pipeline, so all others are ignored here.
            if (!PIPELINE.equals(name)) return;
            PostEffects.set(pipeline.getUniform("AnomalyCount"), count);
            // Upload the latest frame's camera capture.
            CAMERA.upload(pipeline, true);
            PostEffects.set(pipeline.getUniform("Vignette"), vignette);
            PostEffects.setArray(pipeline, "AnomalyData", data, count, 10, 3, shown);
            // Ascension and stretch are set one indexed uniform at a time, for the same first
            // count slots.
            for (int i = 0; i < count; i++) {
                PostEffects.set(pipeline.getUniform("AscensionData[" + i + "]"), ascensionData[i]);
                PostEffects.set(pipeline.getUniform("StretchY[" + i + "]"), stretchYData[i]);
            }
        });
    }

    /** Captures the camera and packs the visible balls after translucent blocks render. */
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only this stage is used, so the capture and packing happen once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        hasAny = false;
        count = 0;
        // Reset before the early returns, so an empty table or missing level uploads no balls and
        // no vignette.
        vignette = 0;

        if (ClientActiveNexusBalls.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null) return;
        // hasAny goes true whenever the table is non-empty, even if every ball is later culled, so
        // the fade keeps running.
        hasAny = true;

        Matrix4f proj = event.getProjectionMatrix();
        Matrix4f view = event.getModelViewMatrix();
        Vec3 cam = event.getCamera().getPosition();
        CAMERA.capture(mc, proj, view);

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        int n = 0;
        float minDist = Float.MAX_VALUE;
        for (var e : ClientActiveNexusBalls.active().entrySet()) {
            // Beyond 6 balls the loop stops, in the map's iteration order, so further Nexuses are
            // ignored this frame.
            if (n >= MAX) break;
            BlockPos anchor = e.getKey();
            ClientActiveNexusBalls.Charge charge = e.getValue();
            // The interpolated charge drives the ball size.
            float calm = charge.at(partialTick);
            float churn = charge.churn();
            float massProgress = charge.massProgress();
            float ascension = charge.ascension();
            float gatewayAnim = charge.gatewayAt(partialTick);
            // Half-size scales 1.3125 by ApexNexusRenderer.ballGrow of the interpolated charge.
            double baseHalf = 1.3125 * ApexNexusRenderer.ballGrow(calm);
            // The ball sinks, eased, as the gateway animation runs.
            float sink = smoothstep01(gatewayAnim);
            // Ball centre sits 3.6 blocks above the anchor's world centre before sinking.
            double heightOffset = 3.6 - SINK_DISTANCE * sink;
            // The anchor centre comes from ShipPhysics at this partial tick, then the height
            // offset is added.
            Vec3 world = ShipPhysics.blockWorldCenterRender(level, anchor, partialTick)
                    .add(0.0, heightOffset, 0.0);

            double dist = world.distanceTo(cam);
            // Nearest ball across all nexus—drives the close-range vignette.
            minDist = Math.min(minDist, (float) dist);
            if (dist >= EFFECT_FAR) continue;

            float[] center = PostEffects.project(proj, view, cam, world.x, world.y, world.z);
            // Balls whose projected x or y fall outside −1..2 are skipped, as is a null
            // projection.
            if (center == null || center[0] < -1.0f || center[0] > 2.0f
                    || center[1] < -1.0f || center[1] > 2.0f) continue;

            // The centre is stored in the captured camera's view space for the shader.
            float[] vc = CAMERA.viewSpace(cam, world.x, world.y, world.z);
            int b = n * 10;
            data[b] = vc[0];
            data[b + 1] = vc[1]; // view-space centre
            data[b + 2] = vc[2];
            data[b + 3] = (float) baseHalf; // ball half-size
            stretchYData[n] = 1f; // no vertical stretch
            data[b + 4] = PostEffects.blockSeed(anchor);
            data[b + 5] = center[2]; // projected depth
            // Churn is clamped to 0..10, while mass progress, calm and ascension are clamped to
            // 0..1.
            data[b + 6] = Math.clamp(churn, 0f, 10f); // churn
            data[b + 7] = 0f; // unused slot
            data[b + 8] = Math.clamp(massProgress, 0f, 1f);
            data[b + 9] = Math.clamp(calm, 0f, 1f);
            ascensionData[n] = Math.clamp(ascension, 0f, 1f);
            n++;
        }
        // Count is published only after every slot is filled.
        count = n;
        // Close-range vignette: none beyond VIGNETTE_START, ramping to VIGNETTE_KNEE_VALUE at
        // VIGNETTE_KNEE, then on to full as the camera reaches the ball centre.
        if (minDist < Float.MAX_VALUE) {
            // Worked values: 5.5 blocks gives 0.7 × 2.5/5 = 0.35; 1.5 blocks gives 0.7 + 0.3 ×
            // 1.5/3 = 0.85; 0 gives 1.
            float v;
            if (minDist >= VIGNETTE_START) v = 0f;
            else if (minDist >= VIGNETTE_KNEE) v = VIGNETTE_KNEE_VALUE * (float) ((VIGNETTE_START - minDist) / (VIGNETTE_START - VIGNETTE_KNEE));
            else v = VIGNETTE_KNEE_VALUE + (1.0f - VIGNETTE_KNEE_VALUE) * (float) ((VIGNETTE_KNEE - minDist) / VIGNETTE_KNEE);
            vignette = Math.clamp(v, 0f, 1f);
        }
    }

    /** Fades the effect in or out each tick, then toggles the pass with it. */
    public static void onClientTick() {
        // Fades toward 1 while hasAny is set and toward 0 otherwise, so the pass stays on until
        // the fade-out finishes.
        shown = PostEffects.fade(shown, hasAny, FADE_IN, FADE_OUT);
        PASS.update(shown > 0f);
    }

    private static float smoothstep01(float t) {
        t = Math.clamp(t, 0f, 1f);
        // Smoothstep easing, e.g. t 0.25 gives 0.15625 and t 0.5 gives 0.5; input is clamped
        // first.
        return t * t * (3f - 2f * t);
    }
}
