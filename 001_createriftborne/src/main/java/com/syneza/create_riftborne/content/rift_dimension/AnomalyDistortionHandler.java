/*
 * Each render frame, gathers up to six nearby anomalies and packs their screen position, radius,
 * strength, seed, depth and collapse value into a float array for the anomaly-tear post pipeline.
 * A Veil callback then uploads that array, along with the count and aspect ratio, just before the
 * pipeline runs. Frames record whether any anomaly is in range, and the client tick fades `shown`
 * toward that state and switches the pass on or off.
 */
package com.syneza.create_riftborne.content.rift_dimension;

import com.syneza.create_riftborne.client.PostEffects;
import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneClientConfig;
import com.syneza.create_riftborne.content.apex.ClientApexCollapse;
import com.syneza.create_riftborne.content.apex.ClientApexPulse;
import com.syneza.create_riftborne.network.AnomalySyncPayload;

import foundry.veil.platform.VeilEventPlatform;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class AnomalyDistortionHandler {

    private static final ResourceLocation PIPELINE = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "anomaly_tear");
    private static final PostEffects.Pass PASS = new PostEffects.Pass(PIPELINE);

    /**
     * This is the most anomalies sent per frame. Each one takes 7 floats in `data`.
     */
    private static final int MAX = 6;
    private static final double EFFECT_FAR = 80;
    /** Distance at which the effect reaches full strength. */
    private static final double EFFECT_NEAR = 14;
    private static final float FADE = 0.25f;
    private static final float PULSE_STRENGTH = 0.5f;

    /**
     * Per-slot layout: screen x, screen y, clamped radius, distance strength, block seed, near
     * depth, collapse value. Only the first `count` slots are meaningful.
     */
    private static final float[] data = new float[MAX * 7];
    /**
     * These fields are written while the level renders and read by the post-processing callback
     * and the client tick.
     */
    private static volatile int count = 0;
    private static volatile boolean hasAny = false;
    private static float aspect = 1.7778f;

    /** Faded visibility of the effect, from 0 to 1. */
    private static float shown = 0f;

    private AnomalyDistortionHandler() {}

    public static void init() {
        VeilEventPlatform.INSTANCE.preVeilPostProcessing((name, pipeline, ctx) -> {
            // The callback fires for every Veil pipeline, so all pipelines except the anomaly tear
            // are ignored.
            if (!PIPELINE.equals(name)) return;
            PostEffects.set(pipeline.getUniform("AnomalyCount"), count);
            PostEffects.set(pipeline.getUniform("Aspect"), aspect);
            PostEffects.setArray(pipeline, "AnomalyData", data, count, 7, 3, shown);
        });
    }

    // ----------------- Per frame data build -----------------

    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        // This is cleared first on every frame, so the effect fades out whenever rendering stops
        // finding in-range anomalies, including when the config toggle is off.
        hasAny = false;
        if (!RiftborneClientConfig.anomalyDistortion()) return;

        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null) return;

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        List<AnomalySyncPayload.Entry> anomalies = ClientRiftAnomalies.get(level.dimension(), partialTick);
        if (anomalies.isEmpty()) return;

        Matrix4f proj = event.getProjectionMatrix();
        Matrix4f view = event.getModelViewMatrix();
        Vec3 cam = event.getCamera().getPosition();
        aspect = PostEffects.aspect(mc);
        Vector3f up = event.getCamera().getUpVector();

        int n = 0;
        boolean inRange = false;
        for (AnomalySyncPayload.Entry anomalyEntry : anomalies) {
            if (n >= MAX) break;
            // Render-time ship scale, matching the interpolated anchored position.
            double worldRadius = (anomalyEntry.size() / 2.0)
                    * ShipPhysics.shipScaleRender(level, BlockPos.of(anomalyEntry.id()), partialTick);

            Vec3 anomaly = anomalyEntry.pos();
            double dist = anomaly.distanceTo(cam);
            // Anomalies 80 or more blocks away are skipped, and they do not count toward
            // `inRange`.
            if (dist >= EFFECT_FAR) continue;
            // This is set before the on-screen checks, so an in-range anomaly that is behind the
            // camera or off screen still keeps the effect faded in.
            inRange = true;

            float[] center = PostEffects.project(proj, view, cam, anomaly.x, anomaly.y, anomaly.z);
            if (center == null) continue;
            // Allows centers up to 0.3 outside the [0,1] screen range, so tears whose centers sit
            // just off screen are still drawn.
            if (center[0] < -0.3f || center[0] > 1.3f || center[1] < -0.3f || center[1] > 1.3f) continue;

            float measured = PostEffects.screenRadius(proj, view, cam, up,
                    anomaly.x, anomaly.y, anomaly.z, worldRadius, center, aspect);
            // Keep the visual tear smaller than the voxel boundary.
            float rad = measured < 0f ? 0.12f : measured * 0.75f;
            // Enlarges the radius by the current apex pulse. For example, a pulse value of 1
            // scales it by 1.5.
            rad *= 1f + ClientApexPulse.get(anomalyEntry.id()) * PULSE_STRENGTH;

            int b = n * 7;
            data[b] = center[0]; data[b + 1] = center[1];
            data[b + 2] = Math.clamp(rad, 0f, 1f);
            // Strength is 0 at 80 blocks and rises smoothly to 1 at 14 blocks or nearer.
            data[b + 3] = (float) PostEffects.smoothstep(EFFECT_FAR, EFFECT_NEAR, dist);
            data[b + 4] = PostEffects.blockSeed(BlockPos.of(anomalyEntry.id()));
            // The near depth defaults to 0. Only stable anomalies fill it in below.
            data[b + 5] = 0f;
            data[b + 6] = ClientApexCollapse.get(anomalyEntry.id());

            if (anomalyEntry.stable()) {
                // Moves a point from the anomaly toward the camera by half the world radius,
                // capped at 0.5 blocks short of the camera. For example, a radius of 2 at a
                // distance of 10 gives a pull of 1.
                double pull = Math.min(worldRadius * 0.5, dist - 0.5);
                if (pull > 0) {
                    float[] near = PostEffects.project(proj, view, cam,
                            anomaly.x - (anomaly.x - cam.x) / dist * pull,
                            anomaly.y - (anomaly.y - cam.y) / dist * pull,
                            anomaly.z - (anomaly.z - cam.z) / dist * pull);
                    // Stores the projected depth of that pulled-in point.
                    if (near != null) data[b + 5] = near[2];
                }
            }
            n++;
        }
        // Entries past `count` keep stale values, but the uploader reads only `count` slots.
        count = n;
        hasAny = inRange;
    }

    // ----------------- Tick driven fade -----------------

    public static void onClientTick() {
        // Fades `shown` toward 1 or 0 once per tick, depending on the last frame's `hasAny`.
        shown = PostEffects.fade(shown, hasAny, FADE, FADE);
        PASS.update(shown > 0f);
    }
}
