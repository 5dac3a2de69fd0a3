/*
 * Drives the rift_tear warp screen effect and an FOV kick from warp packets. onWarp records packet
 * and punch times, re-rolls the seed at the start of a new jump and sets the target progress.
 * onClientTick eases progress toward the target, fades it out when packets stop, adds or removes
 * the post pipeline and decays the FOV kick. The init hook and onComputeFov read that shared
 * static state every frame, and isRiding exposes the packet timing that JumpTearHandler uses to
 * mute its ship-side cues.
 */
package com.syneza.create_riftborne.content.rift_engine.jump;

import com.syneza.create_riftborne.config.RiftborneClientConfig;
import com.mojang.blaze3d.platform.Window;

import foundry.veil.api.client.render.VeilRenderSystem;
import foundry.veil.api.client.render.post.PostProcessingManager;
import foundry.veil.api.client.render.shader.uniform.ShaderUniformAccess;
import foundry.veil.platform.VeilEventPlatform;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;

/**
 * Client end of the rift-jump warp. Smooths the received warp progress on the client tick,
 * feeds it to the rift_tear post pipeline, and applies an FOV kick when the jump punches.
 */
public final class RiftWarpEffectHandler {
    private static final ResourceLocation REALITY_TEAR =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "rift_tear");
    /**
     * The hook loops over this list and stops at the first pipeline whose name matches.
     */
    private static final ResourceLocation[] ALL_PIPELINES = {REALITY_TEAR};

    private static final String PROGRESS_UNIFORM = "WarpProgress";
    // Per-jump seed.
    private static final String SEED_UNIFORM = "WarpSeed";

    // The progress is lerped on the client tick; the uniform is interpolated between the last
    // two ticks every render frame.
    private static final int GRACE_TICKS = 8;
    private static final float LERP = 0.3F;
    private static float progress = 0.0F;
    private static float prevProgress = 0.0F;
    private static long tickNanos = 0L;
    private static float targetProgress = 0.0F;
    /**
     * Starts past the grace window, so the first packet counts as a new jump.
     */
    private static int sincePacket = GRACE_TICKS + 1;

    private static final float FOV_DECAY = 0.85F;
    private static final float FOV_KICK_STRENGTH = 0.12F;
    private static float fovKick = 0.0F;
    private static float seed = 0.0F;

    // Time of the last punch (0 = none) and of the last warp packet.
    private static long punchNanos = 0L;
    private static long lastWarpNanos = 0L;

    /** Pipeline currently added to the post-processing manager, or null. */
    private static ResourceLocation activePipeline = null;

    private RiftWarpEffectHandler() {
    }

    /** The pipeline to use, or null when the warp is disabled. */
    private static ResourceLocation selectedPipeline() {
        return RiftborneClientConfig.jumpWarp() ? REALITY_TEAR : null;
    }

    public static void init() {
        VeilEventPlatform.INSTANCE.preVeilPostProcessing((name, pipeline, ctx) -> {
            for (ResourceLocation rl : ALL_PIPELINES) {
                if (!rl.equals(name)) {
                    continue;
                }
                ShaderUniformAccess prog = pipeline.getUniform(PROGRESS_UNIFORM);
                if (prog != null) {
                    // Blends from prevProgress to progress over one 50 ms tick; 25 ms after the
                    // tick lands halfway.
                    float u = Math.clamp((System.nanoTime() - tickNanos) / 50_000_000F, 0.0F, 1.0F);
                    prog.setFloat(prevProgress + (progress - prevProgress) * u);
                }
                ShaderUniformAccess seedUniform = pipeline.getUniform(SEED_UNIFORM);
                if (seedUniform != null) {
                    seedUniform.setFloat(seed);
                }
                // Gives -1 before any punch; after a punch, the seconds elapsed since it.
                float punchTime = punchNanos == 0L ? -1.0F
                        : (System.nanoTime() - punchNanos) / 1e9F;
                JumpGlassLook.set(pipeline, "PunchTime", punchTime);
                Window window = Minecraft.getInstance().getWindow();
                JumpGlassLook.set(pipeline, "Aspect",
                        (double) window.getWidth() / Math.max(1, window.getHeight()));
                JumpGlassLook.push(pipeline);
                return;
            }
        });
    }

    /** How long after the last warp packet the player still counts as riding. */
    private static final long STILL_RIDING_NANOS = 600_000_000L;
    /** How long after the punch the player still counts as riding. */
    private static final long FACE_FLASH_NANOS = 2_500_000_000L;

    /** True shortly after a warp packet, or for a while after the punch. */
    public static boolean isRiding() {
        long now = System.nanoTime();
        // Riding lasts 0.6 s after any warp packet and 2.5 s after a punch, whichever ends later.
        return (lastWarpNanos != 0L && now - lastWarpNanos < STILL_RIDING_NANOS)
                || (punchNanos != 0L && now - punchNanos < FACE_FLASH_NANOS);
    }

    /**
     * Receives the warp progress; {@code punch} marks the jump firing.
     *
     * A fresh packet burst (more than GRACE_TICKS since the last one) is a new jump: re-roll
     * the seed.
     */
    public static void onWarp(float value, boolean punch) {
        // The time and the burst sound are recorded before the config check, so isRiding and the
        // sound still work with both effects disabled.
        lastWarpNanos = System.nanoTime();
        if (punch) {
            punchNanos = System.nanoTime();
            JumpGlassSounds.burst();
        }
        if (!RiftborneClientConfig.jumpWarp() && !RiftborneClientConfig.jumpFovKick()) {
            return;
        }
        // Punch packets never re-roll the seed, even after a gap.
        if (sincePacket > GRACE_TICKS && !punch) {
            seed = (float) Math.random();
            // A new jump forgets the previous punch.
            punchNanos = 0L;
        }
        sincePacket = 0;
        if (RiftborneClientConfig.jumpWarp()) {
            targetProgress = Math.clamp(value, 0.0F, 1.0F);
            if (punch) {
                targetProgress = 1.0F;
            }
        } else {
            // FOV-only mode keeps the warp at zero while still timing packets.
            targetProgress = 0.0F;
        }
        // FOV kick (fov -> fov * (1 + kick * strength)), decaying each tick.
        if (punch && RiftborneClientConfig.jumpFovKick()) {
            // At a kick of 1 the FOV modifier is multiplied by 1 + 0.12 = 1.12.
            fovKick = 1.0F;
        }
    }

    public static void onComputeFov(ComputeFovModifierEvent event) {
        if (fovKick > 0.0F) {
            event.setNewFovModifier(event.getNewFovModifier() * (1.0F + fovKick * FOV_KICK_STRENGTH));
        }
    }

    public static void onClientTick() {
        // Idle with no pipeline added: skip the tick.
        if (progress == 0.0F && targetProgress == 0.0F && fovKick == 0.0F && activePipeline == null) {
            return;
        }
        sincePacket++;
        // No packets for a while: fade the warp out.
        if (sincePacket > GRACE_TICKS) {
            targetProgress = 0.0F;
        }
        // Interpolation base for the render frames until the next tick.
        prevProgress = progress;
        tickNanos = System.nanoTime();
        // Closes 30% of the gap each tick: rising from 0 toward 1 it reads 0.3, 0.51, 0.657.
        progress += (targetProgress - progress) * LERP;
        if (progress < 0.002F) {
            progress = 0.0F;
        }
        // Add the pipeline while the warp is visible and remove it once it's gone or disabled.
        ResourceLocation want = progress > 0.0F ? selectedPipeline() : null;
        PostProcessingManager post = VeilRenderSystem.renderer().getPostProcessingManager();
        // The old pipeline is removed only when it differs from the wanted one and is still
        // active; want is added only when inactive, so repeated ticks never add it twice.
        if (activePipeline != null && !activePipeline.equals(want) && post.isActive(activePipeline)) {
            post.remove(activePipeline);
        }
        if (want != null && !post.isActive(want)) {
            post.add(want);
        }
        activePipeline = want;
        // Decays by 0.85 per tick: after 10 ticks the kick is about 0.197 (FOV × 1.024), and it
        // snaps to 0 on about the 43rd tick.
        fovKick *= FOV_DECAY;
        if (fovKick < 0.001F) {
            fovKick = 0.0F;
        }
    }
}
