/*
 * Drives a post-processing warp shader and an FOV widening from blight packets. onWarp sets the
 * targets and resets a packet counter. onClientTick eases progress and fovProgress toward those
 * targets, zeroes the targets once packets stop, and adds or removes the pipeline. The Veil hook
 * registered by init copies progress and seed into the shader's uniforms, and onComputeFov scales
 * the FOV.
 */
package com.syneza.create_riftborne.content.phase_blight;

import com.syneza.create_riftborne.config.RiftborneClientConfig;

import foundry.veil.api.client.render.VeilRenderSystem;
import foundry.veil.platform.VeilEventPlatform;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;

/**
 * Reality-warp shader and FOV kick driven by the server's
 * {@code PhaseBlightWarpPayload} packets. The shader uses a locally smoothed
 * target so the warp never pops.
 */
public final class PhaseBlightWarpHandler {
    private static final ResourceLocation PIPELINE =
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "phase_blight_warp");
    private static final String PROGRESS_UNIFORM = "WarpProgress";
    private static final String SEED_UNIFORM     = "WarpSeed";

    /**
     * The server sends at most every third tick, so 8 ticks allow a couple of missed sends before
     * the targets fall to zero.
     */
    private static final int GRACE_TICKS   = 8;
    /**
     * Each tick closes 30 % of the remaining gap: rising from 0 toward 1 gives 0.3, 0.51, then
     * 0.657.
     */
    private static final float LERP        = 0.3f;
    private static final float FOV_PULL_STRENGTH = 0.12f;

    private static float progress      = 0f;
    private static float targetProgress = 0f;
    private static float fovProgress   = 0f;   // 0..1, smoothed like shader progress for FOV coupling
    private static float targetFov     = 0f;
    /**
     * Starting above the grace period makes the first packet pick a new seed.
     */
    private static int   sincePacket   = GRACE_TICKS + 1;
    private static float seed          = 0f;
    /**
     * Keeps onClientTick running one extra tick after every value reaches zero, so the pipeline is
     * still removed.
     */
    private static boolean pipelineActive = false;

    private PhaseBlightWarpHandler() {}

    public static void init() {
        VeilEventPlatform.INSTANCE.preVeilPostProcessing((name, pipeline, ctx) -> {
            // The hook fires for every pipeline, so it acts on this one only and skips any uniform
            // the shader lacks.
            if (!PIPELINE.equals(name)) return;
            var prog = pipeline.getUniform(PROGRESS_UNIFORM);
            if (prog != null) prog.setFloat(progress);
            var sd = pipeline.getUniform(SEED_UNIFORM);
            if (sd != null) sd.setFloat(seed);
        });
    }

    /**
     * @param value   0.0–1.0 blight intensity.
     * @param punch   currently unused.
     */
    public static void onWarp(float value, boolean punch) {
        // If neither local effect is enabled, ignore packets entirely so we
        // don't bother ticking the shader.
        if (!RiftborneClientConfig.phaseBlightWarp() && !RiftborneClientConfig.phaseBlightFovKick()) return;
        // A new seed is chosen only when a warp starts after the grace period ran out, so the
        // pattern stays steady during a continuous warp.
        if (sincePacket > GRACE_TICKS) seed = (float) Math.random();
        sincePacket = 0;
        float clamped = Math.clamp(value, 0f, 1f);
        // When a sub-effect is disabled, leave its target at zero so any
        // remaining fovProgress / shader progress decays naturally.
        targetProgress = RiftborneClientConfig.phaseBlightWarp()    ? clamped : 0f;
        targetFov      = RiftborneClientConfig.phaseBlightFovKick() ? clamped : 0f;
    }

    public static void onComputeFov(ComputeFovModifierEvent event) {
        if (fovProgress <= 0f) return;
        // Widen the FOV with blight. Stays small so it reads as
        // a kick, not a fish-eye.
        event.setNewFovModifier(event.getNewFovModifier() * (1f + fovProgress * FOV_PULL_STRENGTH));
    }

    public static void onClientTick() {
        if (progress == 0f && targetProgress == 0f && fovProgress == 0f && targetFov == 0f
                && !pipelineActive) return;
        sincePacket++;
        if (sincePacket > GRACE_TICKS) {
            targetProgress = 0f;
            targetFov      = 0f;
        }
        progress   += (targetProgress - progress)   * LERP;
        // Snapping tiny values to zero lets the eased value reach exactly 0, so the early return
        // at the top can take effect.
        if (progress   < 0.002f) progress   = 0f;
        fovProgress+= (targetFov    - fovProgress)* LERP;
        if (fovProgress< 0.002f) fovProgress= 0f;

        // Only toggle the pipeline when its need changes.
        var post = VeilRenderSystem.renderer().getPostProcessingManager();
        boolean want = progress > 0f;
        // Asking the manager whether the pipeline is active avoids adding it twice or removing one
        // that is absent.
        if (want && !post.isActive(PIPELINE)) {
            post.add(PIPELINE);
        } else if (!want && post.isActive(PIPELINE)) {
            post.remove(PIPELINE);
        }
        pipelineActive = want;
    }
}
