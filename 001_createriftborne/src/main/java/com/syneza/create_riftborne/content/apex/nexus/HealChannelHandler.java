/*
 * Runs the client's heal screen effect. Heal packets go to onHeal, which sets a target strength in
 * 0..1 and resets a tick counter. onClientTick eases the shown progress 30% of the way toward the
 * target each tick. Once 8 ticks pass without a packet the target drops to 0. The same tick adds
 * or removes the heal_channel post pass, the Veil hook feeds progress to the shader, and the FOV
 * hook zooms in proportionally.
 */
package com.syneza.create_riftborne.content.apex.nexus;

import com.syneza.create_riftborne.config.RiftborneClientConfig;

import foundry.veil.api.client.render.VeilRenderSystem;
import foundry.veil.api.client.render.shader.uniform.ShaderUniformAccess;
import foundry.veil.platform.VeilEventPlatform;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;

/**
 * Client side of the heal sensation: eases {@code HealProgress} toward the latest heal value,
 * decays it after a short grace, and keeps the {@code heal_channel} pass active while it's above 0.
 */
public final class HealChannelHandler {

    private static final ResourceLocation PIPELINE =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "heal_channel");
    private static final String PROGRESS_UNIFORM = "HealProgress";

    /** Ticks without a fresh heal packet before the sensation starts decaying (grace period). */
    private static final int GRACE_TICKS = 8;
    /**
     * Each tick closes 30% of the gap, e.g. from 0 toward 1 the progress reads 0.3, 0.51, 0.657.
     */
    private static final float LERP = 0.3f;
    /**
     * At full progress the FOV modifier is multiplied by 1 − 0.18 = 0.82.
     */
    private static final float ZOOM_STRENGTH = 0.18f;

    private static float progress;
    private static float targetProgress;
    /**
     * Starting past the grace period means a stray first tick already treats the target as
     * expired.
     */
    private static int sincePacket = GRACE_TICKS + 1;
    /**
     * Remembers whether the pass was wanted last tick, so one more tick runs after progress
     * reaches 0 and removes the pass.
     */
    private static boolean pipelineActive;

    private HealChannelHandler() {
    }

    public static void init() {
        // Registered once; the callback writes the current progress each time the heal_channel
        // pipeline is about to run, and is skipped when the uniform is missing.
        VeilEventPlatform.INSTANCE.preVeilPostProcessing((name, pipeline, ctx) -> {
            if (PIPELINE.equals(name)) {
                ShaderUniformAccess u = pipeline.getUniform(PROGRESS_UNIFORM);
                if (u != null) u.setFloat(progress);
            }
        });
    }

    /** @param punch jump straight to full strength. */
    public static void onHeal(float value, boolean punch) {
        // Disabled effects hide the sensation.
        if (RiftborneClientConfig.DISABLE_ALL.get()) return;
        // Any packet restarts the grace countdown, even one that sets the target to 0.
        sincePacket = 0;
        targetProgress = Math.clamp(value, 0f, 1f);
        // Punch overrides the clamped value, so full strength follows regardless of value.
        if (punch) targetProgress = 1f;
    }

    /** FOV zoom-in with the sensation. */
    public static void onComputeFov(ComputeFovModifierEvent event) {
        if (progress > 0f && !RiftborneClientConfig.DISABLE_ALL.get()) {
            // Scales whatever modifier earlier handlers produced rather than replacing it.
            event.setNewFovModifier(event.getNewFovModifier() * (1f - progress * ZOOM_STRENGTH));
        }
    }

    public static void onClientTick() {
        // Fully idle: nothing to ease and no pass to remove, so the tick is skipped.
        if (progress == 0f && targetProgress == 0f && !pipelineActive) return;
        sincePacket++;
        // After 8 ticks without a packet the target becomes 0 and progress decays by 30% per tick.
        if (sincePacket > GRACE_TICKS) targetProgress = 0f;
        progress += (targetProgress - progress) * LERP;
        // Values under 0.002 snap to 0, so the decay ends and the idle check above can trigger.
        if (progress < 0.002f) progress = 0f;

        var post = VeilRenderSystem.renderer().getPostProcessingManager();
        boolean want = progress > 0f && !RiftborneClientConfig.DISABLE_ALL.get();
        // The pass is only added or removed when its active state differs, so repeated ticks do
        // not re-add it.
        if (want && !post.isActive(PIPELINE)) post.add(PIPELINE);
        else if (!want && post.isActive(PIPELINE)) post.remove(PIPELINE);
        pipelineActive = want;
    }
}
