/*
 * Drives a screen-space tear effect around locked stickers on the client. After translucent blocks
 * each frame, it walks the shared set of active positions and maps each one to a world point
 * through the ship physics layer. It then projects that point to the screen and packs six floats
 * per sticker into a static array. When the matching pipeline runs, the post-processing hook
 * uploads the array, the count, the aspect and a fade value. The client tick eases the fade toward
 * whether any sticker was seen, and keeps the pass enabled while the fade is above zero.
 */
package com.syneza.create_riftborne.content.phase_sticker;

import com.syneza.create_riftborne.client.PostEffects;
import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneClientConfig;

import foundry.veil.platform.VeilEventPlatform;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Screen tear for the Phase Sticker. We enumerate only the locked stickers (the
 * {@link ClientActivePhaseStickers} set - no scanning), project each to screen space and hand it
 * to the phase_sticker_tear post pipeline. Capacity {@value #MAX}.
 */
public final class PhaseStickerTearHandler {

    private static final ResourceLocation PIPELINE =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "phase_sticker_tear");
    private static final PostEffects.Pass PASS = new PostEffects.Pass(PIPELINE);
    /**
     * At most six stickers are packed per frame; any further ones in the set are ignored.
     */
    private static final int MAX = 6;
    /**
     * Distances in blocks: a sticker at 20 or more is skipped, and its intensity ramps up toward
     * EFFECT_NEAR.
     */
    private static final double EFFECT_FAR = 20.0;
    private static final double EFFECT_NEAR = 6.0;
    /** World radius of the tear sphere in blocks, scaled by the ship scale. */
    private static final double WORLD_RADIUS = 0.7;
    /** Offset of the sphere along the sticker's facing direction, in blocks. */
    private static final double PAD_OFFSET = 0.6;
    /** Peak tear intensity. */
    private static final float INTENSITY = 0.8f;
    private static final float FADE_IN = 0.13f;
    private static final float FADE_OUT = 0.25f;

    /**
     * Six floats per sticker: screen x, screen y, radius, intensity, seed and the third projected
     * component. onRenderLevel writes it and the post hook reads it.
     */
    private static final float[] data = new float[MAX * 6];
    private static volatile int count = 0;
    /**
     * Becomes true once the set is non-empty and a level exists, even if every sticker is later
     * culled; onClientTick reads it to choose the fade direction.
     */
    private static volatile boolean hasAny = false;
    private static float aspect = 1.7778f;
    /**
     * Current fade level, eased each client tick and passed with the array upload.
     */
    private static float shown = 0f;

    private PhaseStickerTearHandler() {
    }

    public static void init() {
        VeilEventPlatform.INSTANCE.preVeilPostProcessing((name, pipeline, ctx) -> {
            // The hook fires for every pipeline, so all but this one are ignored.
            if (!PIPELINE.equals(name)) return;
            PostEffects.set(pipeline.getUniform("AnomalyCount"), count);
            PostEffects.set(pipeline.getUniform("Aspect"), aspect);
            PostEffects.setArray(pipeline, "AnomalyData", data, count, MAX, 3, shown);
        });
    }

    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        // Cleared first, so any early return below lets the effect fade out.
        hasAny = false;
        if (!RiftborneClientConfig.phaseStickerTear() || ClientActivePhaseStickers.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null) return;
        hasAny = true;

        Matrix4f proj = event.getProjectionMatrix();
        Matrix4f view = event.getModelViewMatrix();
        Vec3 cam = event.getCamera().getPosition();
        aspect = PostEffects.aspect(mc);
        Vector3f up = event.getCamera().getUpVector();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        int n = 0;
        for (BlockPos pos : ClientActivePhaseStickers.positions()) {
            // Which stickers fill the six slots depends on the set's iteration order.
            if (n >= MAX) break;
            BlockState state = level.getBlockState(pos);
            // Falls back to UP when the block at the position no longer has FACING.
            Direction facing = state.hasProperty(PhaseStickerBlock.FACING)
                    ? state.getValue(PhaseStickerBlock.FACING) : Direction.UP;
            Vec3 padDir = ShipPhysics.worldDirection(level, pos,
                    new Vec3(facing.getStepX(), facing.getStepY(), facing.getStepZ()));
            // Interpolated render position of the block.
            Vec3 smooth = ShipPhysics.blockWorldCenterRender(level, pos, partialTick);
            // Non-interpolated position of the block.
            Vec3 stepped = ShipPhysics.blockWorldCenter(level, pos);
            // How far the interpolated position is from the stepped one; this drives the tremble
            // below.
            double motion = smooth.distanceTo(stepped);
            // Blend between the two, then add random tremble proportional to their distance.
            Vec3 world = smooth.lerp(stepped, PhaseStickerTuning.gripStrength);
            double tremble = PhaseStickerTuning.trembleAmount * motion;
            // With the default trembleAmount of 0, no jitter is added.
            if (tremble > 1e-6) world = world.add(
                    (Math.random() - 0.5) * 2.0 * tremble,
                    (Math.random() - 0.5) * 2.0 * tremble,
                    (Math.random() - 0.5) * 2.0 * tremble);
            double shipScale = ShipPhysics.shipScaleRender(level, pos, partialTick);
            // Moves the point out along the facing: 0.6 blocks at ship scale 1.
            world = world.add(padDir.scale(PAD_OFFSET * shipScale));
            double dist = world.distanceTo(cam);
            if (dist >= EFFECT_FAR) continue;
            float[] center = PostEffects.project(proj, view, cam, world.x, world.y, world.z);
            // Skips a sticker when projection fails or its centre lies more than 0.3 outside the
            // 0..1 screen range; tears just off screen still count.
            if (center == null || center[0] < -0.3f || center[0] > 1.3f
                    || center[1] < -0.3f || center[1] > 1.3f) continue;
            float measured = PostEffects.screenRadius(proj, view, cam, up,
                    world.x, world.y, world.z, WORLD_RADIUS * shipScale, center, aspect);
            // A negative radius means it could not be measured; fall back to a small default.
            float rad = measured < 0f ? 0.05f : measured;

            int b = n * 6;
            data[b] = center[0];
            data[b + 1] = center[1];
            // Radius is clamped to 0.01..0.18 in screen units.
            data[b + 2] = Math.clamp(rad, 0.01f, 0.18f);
            // Far and near are passed in that order, so intensity rises as the camera approaches:
            // zero at 20 blocks, peaking at 0.8 near 6.
            data[b + 3] = (float) PostEffects.smoothstep(EFFECT_FAR, EFFECT_NEAR, dist) * INTENSITY;
            data[b + 4] = PostEffects.blockSeed(pos);
            data[b + 5] = center[2];
            n++;
        }
        // Only the first count entries are uploaded; slots beyond it keep stale values that the
        // hook ignores.
        count = n;
    }

    public static void onClientTick() {
        // Fades in while stickers were seen in the last render and out otherwise; the pass stays
        // enabled until the fade reaches zero.
        shown = PostEffects.fade(shown, hasAny, FADE_IN, FADE_OUT);
        PASS.update(shown > 0f);
    }
}
