/*
 * Turns the live orb registry into shader uniforms for the rift_core_orb post pipeline. Each
 * client tick, onClientTick fades a visibility level toward on or off, based on the hasAny flag
 * that onRenderLevel sets during the after-translucent stage, and enables the pass while that
 * level is above zero. When the pipeline is about to run, the hook registered in init calls
 * projectOrbs. projectOrbs filters fresh, nearby, on-screen entries, advances each one's spin
 * angle, sorts them nearest first and packs up to MAX of them into a flat array. The hook then
 * uploads the count, camera, packed array and per-orb ship scales.
 */
package com.syneza.create_riftborne.content.rift_engine.core;

import com.syneza.create_riftborne.client.PostEffects;
import com.syneza.create_riftborne.compat.ShipPhysics;

import foundry.veil.api.client.render.CameraMatrices;
import foundry.veil.api.client.render.VeilRenderSystem;
import foundry.veil.platform.VeilEventPlatform;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * CLIENT: draws every live Rift Engine orb (see {@link ClientActiveCoreOrbs})
 * via the {@code rift_core_orb} post pipeline. Projects each live core to the
 * screen each frame and uploads up to {@link #MAX} orbs ({@link #STRIDE}
 * floats each).
 */
public final class RiftCoreOrbHandler {

    private static final ResourceLocation PIPELINE =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "rift_core_orb");
    /**
     * The pass object is switched on and off from onClientTick, depending on whether the fade
     * level is above zero.
     */
    private static final PostEffects.Pass PASS = new PostEffects.Pass(PIPELINE);

    private static final int MAX = 16;
    /**
     * Per-orb layout of data: offsets 0–2 hold the view-space position, 3 the quad half-size, 4
     * the block seed, 5 the spin angle, 6 pulse, 7 chaos, 8 white, 9 interdim, 10 hue and 11 sat.
     */
    private static final int STRIDE = 12;
    /** Skip live cores at or beyond this distance (blocks). */
    private static final double EFFECT_FAR = 80.0;
    /** A live entry not re-stamped within this window (ms) is skipped. */
    private static final long STALE_MS = 300L;

    // Base and size-dependent quad half-size of an orb.
    private static final double HALF_IDLE = 0.055;
    private static final double HALF_GROW = 0.045;

    /** Spin rate of a completely idle core (rad/s). */
    private static final float SPIN_IDLE = 0.3f;
    /** Extra spin per unit of live {@code size} (rad/s). */
    private static final float SPIN_RPM = 2.0f;
    /** Extra spin per unit of live output {@code pulse} (rad/s). */
    private static final float SPIN_CHARGE = 1.0f;
    /**
     * Rising {@code chaos} winds the spin DOWN: the whole rate is multiplied by
     * {@code 1 - SPIN_COOLDOWN_DAMP * chaos}, dropping to a near-stop at full
     * chaos. The angle integrates frame-rate independently, so the deceleration
     * is smooth.
     */
    private static final float SPIN_COOLDOWN_DAMP = 0.8f;

    private static final float FADE_IN = 0.12f;
    private static final float FADE_OUT = 0.18f;

    /**
     * Reused every frame. Slots past the returned count keep stale values, which is why the count
     * is uploaded alongside the array.
     */
    private static final float[] data = new float[MAX * STRIDE];
    /**
     * Ship render scale for each packed orb, at the same index as its data block. It is uploaded
     * as separate OrbScale[i] uniforms.
     */
    private static final float[] scaleData = new float[MAX];

    /** Accumulated rotation angle (rad) per core — frame-rate independent. */
    private static final Map<BlockPos, Float> SPIN = new HashMap<>();

    private static final PostEffects.Camera CAMERA = new PostEffects.Camera();
    /**
     * Zero means no frame has been timed yet, so the first projection uses dt = 0 and no orb
     * jumps.
     */
    private static long lastFrameNanos = 0L;
    /**
     * Written by the render-stage handler and read by the tick handler.
     */
    private static volatile boolean hasAny = false;
    /**
     * Current fade level, moved toward on or off by PostEffects.fade. It is passed along with the
     * orb array upload.
     */
    private static float shown = 0f;

    private RiftCoreOrbHandler() {
    }

    /**
     * Registers the pre-post-processing hook. It must run once before orbs can draw. The name
     * check makes every other pipeline ignore the hook.
     */
    public static void init() {
        VeilEventPlatform.INSTANCE.preVeilPostProcessing((name, pipeline, ctx) -> {
            if (!PIPELINE.equals(name)) return;
            int n = projectOrbs();
            PostEffects.set(pipeline.getUniform("OrbCount"), n);
            CAMERA.upload(pipeline, true);
            PostEffects.setArray(pipeline, "OrbData", data, n, STRIDE, 3, shown);
            for (int i = 0; i < n; i++) {
                // Only the first n scales are uploaded, matching OrbCount.
                PostEffects.set(pipeline.getUniform("OrbScale[" + i + "]"), scaleData[i]);
            }
        });
    }

    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only this one stage updates hasAny, so the flag is refreshed once per rendered frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        hasAny = mc.level != null && !ClientActiveCoreOrbs.active().isEmpty();
    }

    /**
     * Project each fresh, nearby, on-screen entry of {@link ClientActiveCoreOrbs},
     * nearest first, into {@link #data}; returns the count uploaded.
     */
    private static int projectOrbs() {
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null || ClientActiveCoreOrbs.active().isEmpty()) return 0;
        CameraMatrices cm = VeilRenderSystem.renderer().getCameraMatrices();
        Matrix4f proj = cm.getProjectionMatrix();
        Matrix4f view = cm.getViewMatrix();
        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        CAMERA.capture(mc, proj, view);
        float partialTick = mc.getTimer().getGameTimeDeltaPartialTick(true);
        long now = System.nanoTime();
        // Seconds since the last projection, capped at 0.1 so a hitch or pause cannot fling angles
        // forward. For example, a 50 ms frame gives dt = 0.05, and a 2 s stall still gives 0.1.
        float dt = lastFrameNanos == 0L ? 0f : Math.min(0.1f, (now - lastFrameNanos) / 1e9f);
        lastFrameNanos = now;
        // Drops spin angles of cores no longer in the registry, so the map cannot grow without
        // bound.
        SPIN.keySet().retainAll(ClientActiveCoreOrbs.active().keySet());

        List<Cand> eligible = new ArrayList<>();
        for (var entry : ClientActiveCoreOrbs.active().entrySet()) {
            BlockPos pos = entry.getKey();
            ClientActiveCoreOrbs.Orb orb = entry.getValue();
            // A stale entry is skipped but left in the registry. Its spin angle therefore survives
            // until the entry is removed.
            if (System.currentTimeMillis() - orb.stamp() > STALE_MS) continue;
            // A travelling orb's own world point takes priority; otherwise the block's render-time
            // world centre is used, as resolved by ShipPhysics.
            Vec3 world = orb.world() != null ? orb.world() : ShipPhysics.blockWorldCenterRender(level, pos, partialTick);
            if (world.distanceTo(cam) >= EFFECT_FAR) continue;
            float[] screen = PostEffects.project(proj, view, cam, world.x, world.y, world.z);
            // Keeps only points whose projected coordinates fall within [-1, 2] on both axes. A
            // null projection is skipped as well.
            if (screen == null || screen[0] < -1f || screen[0] > 2f || screen[1] < -1f || screen[1] > 2f) continue;

            // Advance this orb's spin angle (frame-rate independent): faster
            // with size and pulse, wound down by the chaos damp.
            float rate = (SPIN_IDLE + SPIN_RPM * orb.size() + SPIN_CHARGE * orb.pulse())
                    * (1f - SPIN_COOLDOWN_DAMP * orb.chaos());
            // Worked rate: size 1, pulse 1, chaos 0 gives 0.3 + 2 + 1 = 3.3 rad/s; chaos 1 scales
            // that by 0.2 to 0.66 rad/s. With dt = 0.05 the angle advances 0.165 rad.
            float angle = SPIN.getOrDefault(pos, 0f) + rate * dt;
            // A single subtraction is enough because dt ≤ 0.1 keeps each step small for these
            // rates, and it stops the angle losing float precision over time.
            if (angle > 2f * (float) Math.PI) angle -= 2f * (float) Math.PI;
            SPIN.put(pos, angle);
            eligible.add(new Cand(pos, orb, CAMERA.viewSpace(cam, world.x, world.y, world.z), angle, world.distanceToSqr(cam)));
        }
        // Sorting by squared distance means the MAX cap below keeps the 16 nearest orbs and drops
        // the rest.
        eligible.sort(Comparator.comparingDouble(Cand::distSqr));
        int n = 0;
        for (Cand cand : eligible) {
            if (n >= MAX) break;
            ClientActiveCoreOrbs.Orb orb = cand.orb();
            int off = n * STRIDE;
            // The view-space position is divided by the ship's render scale
            // (1.0 off a ship); the scale itself is uploaded separately.
            double shipScale = ShipPhysics.shipScaleRender(level, cand.pos(), partialTick);
            // The ship scale is queried at the core's block position even when the orb is
            // travelling with its own world point.
            data[off] = (float) (cand.vc()[0] / shipScale);
            data[off + 1] = (float) (cand.vc()[1] / shipScale);
            data[off + 2] = (float) (cand.vc()[2] / shipScale);
            scaleData[n] = (float) shipScale;
            // Quad half-size grows with live size and pulse and is multiplied
            // by the orb's {@code scale}.
            double half = (HALF_IDLE + HALF_GROW * orb.size()) * (1.0 + 0.15 * orb.pulse()) * orb.scale();
            data[off + 3] = (float) half;
            data[off + 4] = PostEffects.blockSeed(cand.pos());
            data[off + 5] = cand.angle();
            // Pulse, chaos, white and interdim are clamped to 0..1 only for the upload. The spin
            // rate above uses the raw values.
            data[off + 6] = Math.clamp(orb.pulse(), 0f, 1f);
            data[off + 7] = Math.clamp(orb.chaos(), 0f, 1f);
            // Instability whitening.
            data[off + 8] = Math.clamp(orb.white(), 0f, 1f);
            // Interdimensional pre-jump charge.
            data[off + 9] = Math.clamp(orb.interdim(), 0f, 1f);
            // Re-tint: hue passes through unchanged, saturation is kept non-negative.
            data[off + 10] = orb.hue();
            data[off + 11] = Math.max(0f, orb.sat());
            n++;
        }
        return n;
    }

    public static void onClientTick() {
        // hasAny is read here on the tick, but written during rendering.
        shown = PostEffects.fade(shown, hasAny, FADE_IN, FADE_OUT);
        // The pass stays enabled for the whole fade-out and is disabled only once shown reaches
        // zero.
        PASS.update(shown > 0f);
    }

    /**
     * One projected orb: vc is its view-space position and distSqr is used for the nearest-first
     * sort.
     */
    private record Cand(BlockPos pos, ClientActiveCoreOrbs.Orb orb, float[] vc, float angle, double distSqr) {}

}
