/*
 * Client-side renderer that draws the console's antenna, flap and display as separate cached
 * partial models, each turned to match the block's FACING. Every frame it measures elapsed game
 * time, including partial ticks, against lastAnimTime stored on the block entity. It then moves
 * antennaProgress toward REMOTE and displayProgress toward ACTIVE at a linear rate set by each
 * channel's duration. The display progress is passed through a quintic ease-out, while the antenna
 * and flap use the raw progress. All parts share one light value taken from the brightest
 * neighbouring block and sky light.
 */
package com.syneza.create_riftborne.content.rift_engine.console;

import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renders the Rift Engine Console as three independent partial models:
 * <ul>
 *   <li>Antenna — rises while the console is remote.</li>
 *   <li>Flap — swings and slides along with the antenna rise.</li>
 *   <li>Display — tilts back while ACTIVE, using the active model variant.</li>
 * </ul>
 */
public class RiftEngineConsoleRenderer implements BlockEntityRenderer<RiftEngineConsoleBlockEntity> {

    // Animation durations (game ticks).
    private static final float  ANTENNA_TICKS        = 12f;
    /**
     * A full 0→1 transition lasts 16 ticks; each frame advances progress by elapsed ticks divided
     * by this.
     */
    private static final float  DISPLAY_TICKS        = 16f;

    // Antenna rise: 3 px along the model's local Y axis, scaled by pAnt.
    private static final float  ANTENNA_RISE         = 0.1875f;

    // Flap: door-swing Z rotation plus a small pAnt-scaled +X/−Y translate.
    private static final float  FLAP_X               = 0.120625f;
    /**
     * Like FLAP_X, this is multiplied by pAnt, so the offset is zero when lowered and reaches its
     * full value when fully raised.
     */
    private static final float  FLAP_Y               = -0.00125f;
    private static final float  FLAP_FLOURISH_DEG    = -15f;        // peaks at mid-rise

    // Display tilt, pivoting at the bottom seam (y=10).
    private static final float  DISPLAY_TILT_DEG     = 37.5f;
    /**
     * Scaled by the eased pDisp, so the backward slide and the tilt finish together.
     */
    private static final float  DISPLAY_Z            = -0.1875f; // 3 px backward

    // Per-part pivot points in block units (1 px = 1/16).
    private static final float  FLAP_PX = 13f / 16f,    FLAP_PY = 31f / 32f,    FLAP_PZ = 8f / 16f;
    private static final float  DISP_PX = 8f / 16f,     DISP_PY = 10f / 16f,    DISP_PZ = 2f / 16f;

    /**
     * No per-renderer state is kept; all animation state lives on each block entity, so every
     * console animates independently.
     */
    public RiftEngineConsoleRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(RiftEngineConsoleBlockEntity be, float partialTick, PoseStack ps,
                       MultiBufferSource buffer, int light, int overlay) {
        Level level = be.getLevel();
        // Skips a frame where the block has already been replaced, because reading the console's
        // properties from another block would throw.
        if (level == null || !(be.getBlockState().getBlock() instanceof RiftEngineConsoleBlock)) return;

        BlockState state = be.getBlockState();
        Direction facing = state.getValue(RiftEngineConsoleBlock.FACING);
        boolean  remote  = state.getValue(RiftEngineConsoleBlock.REMOTE);
        boolean  active  = state.getValue(RiftEngineConsoleBlock.ACTIVE);

        // Frames at game time 100.25 and then 100.75 give an elapsed time of 0.5 ticks, which
        // moves the antenna by 0.5/12 ≈ 0.042.
        double now = level.getGameTime() + partialTick;
        // The NaN sentinel becomes -1 on the first frame. Any negative elapsed time also falls
        // into the snap branch below.
        float lastElapsed = Double.isNaN(be.lastAnimTime) ? -1f : (float) (now - be.lastAnimTime);
        be.lastAnimTime = now;

        // Each channel eases toward its own target over its own duration. First render snaps.
        if (lastElapsed < 0f) {
            be.antennaProgress = remote ? 1f : 0f;
            be.displayProgress = active ? 1f : 0f;
        } else {
            be.antennaProgress = approach(be.antennaProgress, remote ? 1f : 0f, lastElapsed / ANTENNA_TICKS);
            be.displayProgress = approach(be.displayProgress, active ? 1f : 0f, lastElapsed / DISPLAY_TICKS);
        }

        float pAnt  = be.antennaProgress;
        // With displayProgress at 0.5, the eased value is 1 − 0.5⁵ = 0.96875, so most of the tilt
        // happens early in the transition.
        float pDisp = easeOutQuint(be.displayProgress);

        int partLight = brightestNeighborLight(level, be.getBlockPos(), light);
        // All three parts are drawn into the same cutout buffer.
        VertexConsumer vc = buffer.getBuffer(RenderType.cutout());

        SuperByteBuffer ab = CachedBuffers.partial(RiftbornePartialModels.CONSOLE_ANTENNA, state);
        placeFacing(ab, facing);
        ab.translate(0, ANTENNA_RISE * pAnt, 0);
        ab.light(partLight).renderInto(ps, vc);

        // Flap swing peaks at mid-rise via sin(π·pAnt).
        SuperByteBuffer fb = CachedBuffers.partial(RiftbornePartialModels.CONSOLE_FLAP, state);
        placeFacing(fb, facing);
        float flourishDeg = FLAP_FLOURISH_DEG * (float) Math.sin(Math.PI * pAnt);
        rotateAround(fb, FLAP_PX, FLAP_PY, FLAP_PZ, Axis.ZP, flourishDeg);
        // This offset grows linearly with pAnt, while the swing above returns to zero at both ends
        // of the rise.
        fb.translate(FLAP_X * pAnt, FLAP_Y * pAnt, 0);
        fb.light(partLight).renderInto(ps, vc);

        // The model variant follows ACTIVE immediately; only the tilt and slide animate over
        // DISPLAY_TICKS.
        SuperByteBuffer db = CachedBuffers.partial(active
                ? RiftbornePartialModels.CONSOLE_DISPLAY_ACTIVE
                : RiftbornePartialModels.CONSOLE_DISPLAY, state);
        placeFacing(db, facing);
        db.translate(0, 0, DISPLAY_Z * pDisp);
        rotateAround(db, DISP_PX, DISP_PY, DISP_PZ, Axis.XP, DISPLAY_TILT_DEG * pDisp);
        db.light(partLight).renderInto(ps, vc);
    }

    // ---------- helpers ----------

    /** Translate to the pivot, rotate around {@code axis}, translate back. */
    private static void rotateAround(SuperByteBuffer b, float px, float py, float pz, Axis axis, float deg) {
        b.translate(px, py, pz);
        b.rotate((float) Math.toRadians(deg), axis);
        b.translate(-px, -py, -pz);
    }

    /** Linear ease toward {@code target} at {@code step} per call, saturating at the endpoint. */
    private static float approach(float cur, float target, float step) {
        // The result never overshoots: with cur 0.9, target 1 and step 0.2 it returns min(1, 1.1)
        // = 1. When cur already equals target, it returns target.
        return cur < target ? Math.min(target, cur + step) : Math.max(target, cur - step);
    }

    /**
     * Maps 0 to 0 and 1 to 1, rising steeply at first and flattening near the end.
     */
    private static float easeOutQuint(float x) { return 1f - (float) Math.pow(1f - x, 5); }

    /**
     * The rotation is about the block centre, so the model stays inside its cell. NORTH, and any
     * other facing, falls to default and gets no rotation.
     */
    private static void placeFacing(SuperByteBuffer b, Direction facing) {
        b.translate(0.5f, 0.5f, 0.5f);
        switch (facing) {
            case EAST  -> b.rotate((float) Math.toRadians(-90),  Axis.YP);
            case SOUTH -> b.rotate((float) Math.toRadians(-180), Axis.YP);
            case WEST  -> b.rotate((float) Math.toRadians(-270), Axis.YP);
            default    -> {}
        }
        b.translate(-0.5f, -0.5f, -0.5f);
    }

    /**
     * Block light and sky light are maximised separately over the six neighbours and the fallback.
     * For example, neighbours with (block 12, sky 0) and (block 3, sky 15) combine to pack(12,
     * 15).
     */
    private static int brightestNeighborLight(Level level, BlockPos pos, int fallback) {
        int maxBlock = LightTexture.block(fallback);
        int maxSky   = LightTexture.sky(fallback);
        for (Direction dir : Direction.values()) {
            int packed = LevelRenderer.getLightColor(level, pos.relative(dir));
            int b = LightTexture.block(packed);
            int s = LightTexture.sky(packed);
            if (b > maxBlock) maxBlock = b;
            if (s > maxSky)   maxSky   = s;
        }
        return LightTexture.pack(maxBlock, maxSky);
    }
}
