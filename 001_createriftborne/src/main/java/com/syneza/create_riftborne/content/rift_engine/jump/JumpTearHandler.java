/*
 * Drives the client-side jump tear post effect for a charging jump. Charge packets arrive through
 * onTear, which records the ship and destination spheres, resets per-jump state on a new jump and
 * measures how fast the charge is rising. onClientTick advances a smoothed progress once per tick,
 * plays the crack, loosen, riser and heal cues and the inrush particles, and switches the post
 * pass on or off. onRenderLevel projects each sphere into screen space once per frame, and the
 * hook registered by init writes those projections, the frame-interpolated progress and the time
 * since firing into the jump_tear shader uniforms. All state is static and shared between these
 * client callbacks.
 */
package com.syneza.create_riftborne.content.rift_engine.jump;

import com.syneza.create_riftborne.client.PostEffects;
import com.syneza.create_riftborne.client.shader.ShaderTuning;
import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneClientConfig;
import com.syneza.create_riftborne.index.RiftborneParticles;

import foundry.veil.api.client.render.post.PostPipeline;
import foundry.veil.api.client.render.shader.uniform.ShaderUniformAccess;
import foundry.veil.platform.VeilEventPlatform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class JumpTearHandler {
    private static final ResourceLocation PIPELINE =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "jump_tear");
    /**
     * Switched on or off every active client tick by PASS.update; while it is active, onClientTick
     * keeps running even after progress reaches zero.
     */
    private static final PostEffects.Pass PASS = new PostEffects.Pass(PIPELINE);
    /**
     * A gap of more than this many client ticks without a charge packet ends the charge: progress
     * decays to zero, extrapolation and charge cues stop, and the next packet counts as a new
     * jump.
     */
    private static final int GRACE_TICKS = 8;
    /**
     * Fraction of the remaining gap closed per tick while decaying; from 0.5 progress goes 0.35,
     * 0.245 and so on, until it falls below 0.002 and snaps to zero.
     */
    private static final float LERP = 0.3F;
    private static final RandomSource RANDOM = RandomSource.create();

    /**
     * One sphere projected for a single frame: uv centre, clamped screen radius, near and far
     * depths of the sphere, and a 0..1 fade for spheres that are tiny on screen.
     */
    private record TearProj(float uvX, float uvY, float screenRadius, float nearDepth, float farDepth,
                            float fade) {
    }

    // Progress timeline: progress is updated on the client tick, and the shader reads a
    // render-frame-interpolated value between the last two ticks (prevProgress/progress).
    private static float progress = 0.0F;
    private static float prevProgress = 0.0F;
    private static long tickNanos = 0L;
    private static float targetProgress = 0.0F;
    /**
     * Starts one past GRACE_TICKS, so the very first packet counts as a new jump.
     */
    private static int sincePacket = 9;

    // Ship centre in world coordinates, refreshed from the live sub-level pose each frame.
    private static double cx;
    private static double cy;
    private static double cz;
    // Sub-level anchor and local centre used to follow the live ship pose.
    private static BlockPos shipAnchor = BlockPos.ZERO;
    private static Vec3 shipLocal = Vec3.ZERO;
    /**
     * Never below 1 once a packet has set it, even when the packet radius is 0; hasShip records
     * whether the sphere exists.
     */
    private static float worldRadius = 4.0F;
    private static boolean hasShip = true;
    // Destination sphere.
    private static boolean hasDest = false;
    private static double dcx;
    private static double dcy;
    private static double dcz;
    private static float destWorldRadius = 4.0F;

    /**
     * Per-jump value in [0, 97), shared by the JumpSeed uniform and crackedSeams.
     */
    private static float seed = 0.0F;
    /**
     * Nonzero from the fired packet until the heal timeout in onClientTick; while set,
     * frameProgress returns 1, and firedSeconds counts from this time.
     */
    private static long firedNanos = 0L;
    // Charge cues: count of cracked seams per sphere, and the loosen/riser/heal latches.
    private static int crackedShipSeams = 0;
    private static int crackedDestSeams = 0;
    private static boolean loosened = false;
    private static boolean riserCued = false;
    private static boolean healed = false;
    // Last raw packet: received nanos + value, for client-side charge extrapolation.
    private static long lastPacketNanos = 0L;
    private static float lastPacketProgress = 0.0F;
    /**
     * Smoothed charge progress per second; 0 means no rate has been measured yet.
     */
    private static float chargeRate = 0.0F;

    private static float aspect = 1.7778F;

    /**
     * Written by onRenderLevel and read by the post hook in the same frame; null means the sphere
     * is not drawn this frame.
     */
    private static TearProj shipProj = null;
    private static TearProj destProj = null;

    private JumpTearHandler() {
    }

    public static void init() {
        VeilEventPlatform.INSTANCE.preVeilPostProcessing((name, pipeline, ctx) -> {
            if (!PIPELINE.equals(name)) {
                return;
            }
            PostEffects.set(pipeline.getUniform("Aspect"), aspect);
            PostEffects.set(pipeline.getUniform("JumpSeed"), seed);
            // Estimated full-charge time in seconds: a rate of 0.25 per second gives 4, and with
            // no measured rate it falls back to 4.
            PostEffects.set(pipeline.getUniform("ChargeTime"),
                    chargeRate > 0.0F ? 1.0F / chargeRate : 4.0F);

            // Read once, so both spheres are drawn with the same time and progress.
            float tf = firedSeconds();
            float frame = frameProgress();
            source(pipeline, "Src0", shipProj, 0.0F, tf, frame);
            source(pipeline, "Src1", destProj, 1.0F, tf, frame);
            ShaderUniformAccess fade = pipeline.getUniform("SrcFade");
            if (fade != null) {
                fade.setVector(shipProj == null ? 0.0F : shipProj.fade(),
                        destProj == null ? 0.0F : destProj.fade());
            }
            JumpGlassLook.push(pipeline);
        });
    }

    /**
     * Packs one sphere into two vec4 uniforms: A = (uvX, uvY, screen radius, frame progress) and B
     * = (near depth, far depth, seconds since firing, role 0 ship or 1 destination). If either
     * uniform is missing nothing is written. An absent projection zeroes A only, so B keeps its
     * last values.
     */
    private static void source(PostPipeline pipeline, String name, TearProj proj, float role,
                               float tf, float frame) {
        ShaderUniformAccess a = pipeline.getUniform(name + "A");
        ShaderUniformAccess b = pipeline.getUniform(name + "B");
        if (a == null || b == null) {
            return;
        }
        if (proj == null) {
            a.setVector(0.0F, 0.0F, 0.0F, 0.0F);
            return;
        }
        a.setVector(proj.uvX(), proj.uvY(), proj.screenRadius(), frame);
        b.setVector(proj.nearDepth(), proj.farDepth(), tf, role);
    }

    /** Charge progress for this render frame: 1 after firing, extrapolated from the measured
     *  charge rate while packets are fresh, otherwise interpolated between the last two ticks.
     *  Clamped to [0, 1]. */
    private static float frameProgress() {
        long now = System.nanoTime();
        if (firedNanos != 0L) {
            return 1.0F;
        }
        if (sincePacket <= GRACE_TICKS && chargeRate > 0.0F && lastPacketNanos != 0L) {
            // Example: last packet 0.40 at 0.25 per second, read 0.4 s later, gives 0.40 + 0.10 =
            // 0.50, so progress keeps moving between packets.
            return Mth.clamp(lastPacketProgress + chargeRate * (now - lastPacketNanos) / 1.0e9F,
                    0.0F, 1.0F);
        }
        // 50 ms is one client tick at 20 ticks per second; 25 ms after the last tick gives u =
        // 0.5, halfway between prevProgress and progress.
        float u = Mth.clamp((now - tickNanos) / 50_000_000.0F, 0.0F, 1.0F);
        return prevProgress + (progress - prevProgress) * u;
    }

    private static float firedSeconds() {
        // Returns -1 while not fired, which is what the shader receives before firing.
        return firedNanos == 0L ? -1.0F : (System.nanoTime() - firedNanos) / 1.0e9F;
    }

    /**
     * Updates the tear from a charge packet. A radius of 0 means that sphere is absent.
     */
    public static void onTear(float value, double centerX, double centerY, double centerZ,
                              float radius, double destX, double destY, double destZ,
                              float destR, boolean fired, BlockPos anchor, Vec3 localCenter) {
        // A non-fired packet starts a new jump if the last jump fired or if packets stopped for
        // more than GRACE_TICKS; a fired packet never starts one.
        boolean newJump = !fired && (firedNanos != 0L || sincePacket > GRACE_TICKS);
        if (newJump) {
            seed = RANDOM.nextFloat() * 97.0F;
            firedNanos = 0L;
            progress = 0.0F;
            // Re-arm the cue trackers only when a new charge starts.
            crackedShipSeams = 0;
            crackedDestSeams = 0;
            loosened = false;
            riserCued = false;
            healed = false;
            lastPacketNanos = 0L;
            // Clearing the rate stops frameProgress from extrapolating with the previous jump's
            // speed.
            chargeRate = 0.0F;
        }
        // Every packet refreshes both spheres, including packets that fire the jump.
        sincePacket = 0;
        cx = centerX;
        cy = centerY;
        cz = centerZ;
        shipAnchor = anchor;
        shipLocal = localCenter;
        // The floor of 1 keeps the projection and particle maths away from a zero radius.
        worldRadius = Math.max(1.0F, radius);
        hasShip = radius > 0;
        hasDest = destR > 0;
        dcx = destX;
        dcy = destY;
        dcz = destZ;
        destWorldRadius = Math.max(1.0F, destR);
        if (fired) {
            // Repeated fired packets fire only once, because the first one sets firedNanos.
            if (firedNanos == 0L) {
                fire();
            }
            // Returning here keeps fired packets out of the charge-rate estimate.
            return;
        }
        long now = System.nanoTime();
        float v = Mth.clamp(value, 0.0F, 1.0F);
        // A rate is measured only when time has advanced and the value rose; an equal or falling
        // value keeps the old rate. The blend is 70/30: an old rate of 0.20 and a new one of 0.30
        // give 0.23.
        if (lastPacketNanos != 0L && now > lastPacketNanos && v > lastPacketProgress) {
            float rate = (v - lastPacketProgress) / ((now - lastPacketNanos) / 1.0e9F);
            chargeRate = chargeRate == 0.0F ? rate : chargeRate * 0.7F + rate * 0.3F;
        }
        lastPacketNanos = now;
        lastPacketProgress = v;
        targetProgress = v;
        // Start the charge sound once per new jump.
        if (newJump) {
            JumpGlassSounds.charge(anchor());
        }
    }

    /**
     * Latches the fire time, jumps progress to 1, and plays shatter and arrive sounds and particle
     * bursts at each sphere that is present.
     */
    private static void fire() {
        firedNanos = System.nanoTime();
        targetProgress = 1.0F;
        progress = 1.0F;
        // No shatter/arrive sounds while the player is riding the warp.
        if (!RiftWarpEffectHandler.isRiding()) {
            if (hasShip) {
                JumpGlassSounds.shatter(new Vec3(cx, cy, cz));
            }
            if (hasDest) {
                JumpGlassSounds.arrive(new Vec3(dcx, dcy, dcz));
            }
        }
        if (RiftborneClientConfig.jumpInrushParticles()) {
            if (hasShip) {
                spawnBurst(cx, cy, cz, worldRadius);
            }
            if (hasDest) {
                spawnBurst(dcx, dcy, dcz, destWorldRadius);
            }
        }
    }

    /** Where the sounds are anchored: the ship if present, otherwise the destination. */
    private static Vec3 anchor() {
        return hasShip ? new Vec3(cx, cy, cz) : new Vec3(dcx, dcy, dcz);
    }

    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Runs once per frame, at the AFTER_TRANSLUCENT_BLOCKS stage only.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        JumpGlassSounds.onFrame();
        // Default to "no fragment" so spheres that aren't projected this frame don't keep
        // last frame's projection.
        shipProj = null;
        destProj = null;
        // Idle: with no progress and no firing there is nothing to project, so both projections
        // stay null.
        if (progress <= 0.0F && firedNanos == 0L) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // Pin the ship centre to the live sub-level pose.
        if (ShipPhysics.subLevelAt(mc.level, shipAnchor) != null) {
            Vec3 live = ShipPhysics.localPointWorldRender(mc.level, shipAnchor, shipLocal,
                    event.getPartialTick().getGameTimeDeltaPartialTick(true));
            cx = live.x;
            cy = live.y;
            cz = live.z;
        }
        Matrix4f proj = event.getProjectionMatrix();
        Matrix4f view = event.getModelViewMatrix();
        Vec3 cam = event.getCamera().getPosition();
        Vector3f up = event.getCamera().getUpVector();
        aspect = PostEffects.aspect(mc);
        // While riding the warp the ship-side fragment is suppressed; the destination
        // fragment stays until the jump fires.
        boolean riding = RiftWarpEffectHandler.isRiding();
        // Reach is at least 1 and widens the off-screen margin in computeTear; for the destination
        // it is scaled by jumpDestSize.
        float reach = (float) Math.max(ShaderTuning.jumpReach, 1.0);
        if (hasShip && !riding) {
            shipProj = computeTear(proj, view, cam, up, cx, cy, cz, worldRadius, reach);
        }
        if (hasDest && (!riding || firedNanos == 0L)) {
            destProj = computeTear(proj, view, cam, up, dcx, dcy, dcz, destWorldRadius,
                    reach * (float) ShaderTuning.jumpDestSize);
        }
    }

    /**
     * Returns null when the centre cannot be projected or lies too far outside the screen. Index 0
     * and 1 of a projected point are read as uv and index 2 as depth.
     */
    private static TearProj computeTear(Matrix4f proj, Matrix4f view, Vec3 cam, Vector3f up,
                                        double wx, double wy, double wz, float radius, float reach) {
        float[] center = PostEffects.project(proj, view, cam, wx, wy, wz);
        if (center == null) {
            return null;
        }
        // Camera-to-sphere vector, used for the screen radius and for the near/far depths.
        double dx = wx - cam.x;
        double dy = wy - cam.y;
        double dz = wz - cam.z;
        // The 0.5 floor keeps the direction dx / dist from dividing by zero when the camera is
        // inside the sphere centre.
        double dist = Math.max(0.5, Math.sqrt(dx * dx + dy * dy + dz * dz));
        float measured = PostEffects.screenRadius(proj, view, cam, up, wx, wy, wz, radius, center,
                aspect);
        // If the measured radius is negative, a fixed 0.12 is used instead.
        float rad = measured < 0.0F ? 0.12F : measured;
        // Clamp the on-screen size; tiny spheres fade out smoothly instead.
        float screenRadius = Math.clamp(rad, 0.035F, 0.35F);
        // Linear ramp from rad 0.012 (fade 0) to 0.045 (fade 1), then smoothstep: rad 0.0285 gives
        // 0.5 before smoothing and 0.5 after it.
        float fade = Mth.clamp((rad - 0.012F) / 0.033F, 0.0F, 1.0F);
        fade = fade * fade * (3.0F - 2.0F * fade);
        // Example: screen radius 0.1 with reach 2 gives a margin of 0.5, so centres from -0.5 to
        // 1.5 on each axis are kept.
        float margin = 0.3F + screenRadius * reach;
        if (center[0] < -margin || center[0] > 1.0F + margin
                || center[1] < -margin || center[1] > 1.0F + margin) {
            return null;
        }
        // Near depth: pulled back towards the camera by up to one radius.
        float nearDepth = 0.0F;
        // Stops half a block short of the camera: radius 4 at distance 3 pulls back 2.5; at
        // distance 0.5 or less nothing is pulled back and nearDepth stays 0.
        double pullBack = Math.min(radius, dist - 0.5);
        if (pullBack > 0.0) {
            float[] near = PostEffects.project(proj, view, cam,
                    wx - dx / dist * pullBack, wy - dy / dist * pullBack, wz - dz / dist * pullBack);
            if (near != null) {
                nearDepth = near[2];
            }
        }
        // Far depth: one radius plus one block past the centre.
        float farDepth = 0.0F;
        double push = radius + 1.0;
        float[] far = PostEffects.project(proj, view, cam,
                wx + dx / dist * push, wy + dy / dist * push, wz + dz / dist * push);
        if (far != null) {
            // Capped just below 1.0.
            farDepth = Math.min(far[2], 0.9999999F);
        }
        return new TearProj(center[0], center[1], screenRadius, nearDepth, farDepth, fade);
    }

    /**
     * Advances the charge once per client tick. After firing it times the heal cue and the reset.
     * Before firing it follows frameProgress while packets are fresh and decays otherwise. It then
     * plays the cues and updates the pass.
     */
    public static void onClientTick() {
        // Skips all work while idle; the PASS check allows one more tick, which switches the pass
        // off after progress reaches zero.
        if (progress == 0.0F && targetProgress == 0.0F && firedNanos == 0L
                && !PASS.isActive()) {
            return;
        }
        sincePacket++;

        // prevProgress and tickNanos are the base that frameProgress interpolates from during the
        // frames until the next tick.
        prevProgress = progress;
        tickNanos = System.nanoTime();
        if (firedNanos != 0L) {
            float tf = firedSeconds();
            // Heal sounds are latched to play once, 0.35 s after firing.
            if (!healed && tf > 0.35F) {
                healed = true;
                // Heal sounds only when the player isn't riding the warp.
                if (!RiftWarpEffectHandler.isRiding()) {
                    if (hasShip) {
                        JumpGlassSounds.heal(new Vec3(cx, cy, cz));
                    }
                    if (hasDest) {
                        JumpGlassSounds.heal(new Vec3(dcx, dcy, dcz));
                    }
                }
            }
            // After jumpHeal + 0.5 seconds everything returns to zero, so the PASS.update below
            // turns the pass off.
            if (tf > ShaderTuning.jumpHeal + 0.5) {
                // Reset so the next charge animates from zero.
                firedNanos = 0L;
                progress = 0.0F;
                targetProgress = 0.0F;
            }
        } else {
            if (sincePacket > GRACE_TICKS) {
                targetProgress = 0.0F;
                progress += (targetProgress - progress) * LERP;
            } else {
                // Follow the same curve the shader draws, so cues stay in sync with the visuals;
                // with no measured rate yet, take the latest packet value directly.
                progress = chargeRate > 0.0F ? frameProgress() : targetProgress;
            }
            if (progress < 0.002F) {
                progress = 0.0F;
            }
            // Charge cues play only while packets are fresh, so a decaying charge is silent.
            if (sincePacket <= GRACE_TICKS) {
                chargeSounds();
            }
            if (RiftborneClientConfig.jumpInrushParticles()) {
                spawnInrush();
            }
        }
        PASS.update((progress > 0.0F || firedNanos != 0L) && RiftborneClientConfig.jumpTear());
    }

    /**
     * Charge-cue sounds: a tick per newly cracked seam, the loosen cue at 30%, and a single
     * riser scheduled for the estimated end of the charge.
     */
    private static void chargeSounds() {
        // Rounded and clamped to 3..12; a jumpShards of 7.4 gives 7 seams.
        int n = (int) Math.round(Mth.clamp(ShaderTuning.jumpShards, 3.0, 12.0));
        if (hasShip) {
            int cracked = crackedSeams(progress, n, seed, false);
            // One tick sound per call, however many seams cracked since the last call.
            if (cracked > crackedShipSeams) {
                JumpGlassSounds.tick(new Vec3(cx, cy, cz), 1.0F);
            }
            crackedShipSeams = cracked;
        }
        if (hasDest) {
            int cracked = crackedSeams(progress, n, seed + 7.0F, true);
            if (cracked > crackedDestSeams) {
                // Quieter than the ship's sphere.
                JumpGlassSounds.tick(new Vec3(dcx, dcy, dcz), 0.6F);
            }
            crackedDestSeams = cracked;
        }
        if (!loosened && progress >= 0.3F) {
            loosened = true;
            JumpGlassSounds.loosen(anchor());
        }
        // Latched once per charge; the end time is estimated from the measured charge rate.
        if (!riserCued && targetProgress >= 0.45F && chargeRate > 0.0F) {
            riserCued = true;
            double endAt = System.nanoTime() / 1e9
                    + (1.0 - targetProgress) / chargeRate;
            JumpGlassSounds.riser(anchor(), endAt);
        }
    }

    /** How many seams have cracked at the given progress; the destination sphere uses a later
     *  schedule than the ship's. */
    private static int crackedSeams(float prog, int n, float seedV, boolean dest) {
        int total = 0;
        for (int k = 0; k < n; k++) {
            float e = (float) Math.floor(hash11(k * 2.31F + seedV * 1.3F) * 4.0F);
            float start = dest ? (0.62F + 0.08F * e + 0.012F * hash11(k * 9.7F + seedV))
                               : (0.12F + 0.11F * e + 0.012F * hash11(k * 9.7F + seedV));
            if (prog >= start) {
                total++;
            }
        }
        return total;
    }

    /**
     * Scalar hash built only from multiplications and fract, returning a value in [0, 1); the same
     * input always gives the same output.
     */
    private static float hash11(float p) {
        p = fract(p * 0.1031F);
        p *= p + 33.33F;
        p *= p + p;
        return fract(p);
    }

    private static float fract(float x) {
        return x - (float) Math.floor(x);
    }

    /**
     * Particles drawn from a shell around the ship into its centre, scaled by charge.
     */
    private static void spawnInrush() {
        // No inrush below 5% charge, or when there is no ship sphere.
        if (progress < 0.05F || !hasShip) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }
        // Spawn shell, e.g. radius 6 gives a shell of 11 blocks, with each particle placed between
        // 0.85 and 1.15 of it.
        double shell = worldRadius * 1.5 + 2.0;
        double life = JumpInrushParticle.LIFETIME;
        // Example: progress 0.5 and radius 6 give 3 × 0.5 × 3 = 4.5, which rounds to 5 particles.
        int count = Mth.clamp(Math.round(3.0F * progress * (worldRadius / 3.0F + 1.0F)), 1, 12);
        for (int i = 0; i < count; i++) {
            // A uniform cosT and a uniform phi spread the directions evenly over the sphere.
            double cosT = RANDOM.nextDouble() * 2.0 - 1.0;
            double phi = RANDOM.nextDouble() * Math.PI * 2.0;
            double sinT = Math.sqrt(Math.max(0.0, 1.0 - cosT * cosT));
            double dx = sinT * Math.cos(phi);
            double dy = cosT;
            double dz = sinT * Math.sin(phi);
            double rr = shell * (0.85 + RANDOM.nextDouble() * 0.3);
            double px = cx + dx * rr;
            double py = cy + dy * rr;
            double pz = cz + dz * rr;
            // The velocity covers the whole gap to the centre in 26 steps at that speed.
            double vx = (cx - px) / life;
            double vy = (cy - py) / life;
            double vz = (cz - pz) / life;
            level.addParticle(RiftborneParticles.JUMP_VORTEX.get(), px, py, pz, vx, vy, vz);
        }
    }

    /** Outward particle burst when the tear fires. */
    private static void spawnBurst(double x, double y, double z, float radius) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        double life = JumpInrushParticle.LIFETIME;
        // Example: radius 4 gives round(18) = 18 particles; the count is always between 12 and 40.
        int count = Mth.clamp(Math.round(10.0F + radius * 2.0F), 12, 40);
        for (int i = 0; i < count; i++) {
            double cosT = RANDOM.nextDouble() * 2.0 - 1.0;
            double phi = RANDOM.nextDouble() * Math.PI * 2.0;
            double sinT = Math.sqrt(Math.max(0.0, 1.0 - cosT * cosT));
            double dx = sinT * Math.cos(phi);
            double dy = cosT;
            double dz = sinT * Math.sin(phi);
            // Particles start between 0.4 and 0.8 of the radius and move outward along their own
            // direction.
            double rr = radius * (0.4 + RANDOM.nextDouble() * 0.4);
            double speed = radius * (1.2 + RANDOM.nextDouble() * 0.8) / life;
            level.addParticle(RiftborneParticles.JUMP_VORTEX.get(), x + dx * rr, y + dy * rr,
                    z + dz * rr, dx * speed, dy * speed, dz * speed);
        }
    }
}
