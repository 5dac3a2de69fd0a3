/*
 * Client renderer for pulse drives: it draws the nozzle model with a short recoil, a heat-glow
 * layer whose texture frame and light fade through the cooldown, and brief lightning arcs along
 * copper lines on the four body sides. Everything derives from the time since the entity's last
 * fire tick, so no animation state is kept. Creative entities use their own nozzle, glow model and
 * heat sprite. Arcs are chosen from a seed of block position and fire tick, so one shot's pattern
 * stays stable across frames.
 */
package com.syneza.create_riftborne.content.pulse_drive;

import com.syneza.create_riftborne.client.render.LightningArc;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.syneza.create_riftborne.index.RiftborneSpriteShifts;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.engine_room.flywheel.lib.transform.PoseTransformStack;
import dev.engine_room.flywheel.lib.transform.Rotate;
import dev.engine_room.flywheel.lib.transform.TransformStack;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.PonderRenderTypes;
import net.createmod.catnip.render.SpriteShiftEntry;
import net.createmod.catnip.render.SuperByteBuffer;
import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3d;
import org.joml.Vector4f;

public class PulseDriveRenderer implements BlockEntityRenderer<PulseDriveBlockEntity> {

    /**
     * Recoil offset in block units along the model's local z at the moment of firing, easing back
     * to zero over RAM_TICKS.
     */
    private static final float RAM_OFFSET = 0.25f;
    private static final float RAM_TICKS = 6f;

    private static final int FRAMES = 10;
    /**
     * The last few ticks of the cooldown hold the coolest heat frame before the glow switches off.
     */
    private static final float HEAT_SETTLE_TICKS = 4f;

    private static final float ARC_LINE_CHANCE = 0.40f;
    private static final int ARC_LINE_LATEST_START = 3;
    private static final int ARC_LINE_MIN_TICKS = 2;
    private static final int ARC_LINE_MAX_TICKS = 6;
    private static final float ARC_TICKS = 9f;
    private static final float ARC_FLICKER = 0.75f;
    private static final float ARC_WIDTH = 0.025f;
    private static final double ARC_STRAY = 0.03;
    private static final float ARC_STEP_PX = 1.2f;
    private static final Vector4f ARC_COLOR = new Vector4f(0.8f, 0.93f, 1.0f, 1.0f);

    private static final int BODY_SIDES = 4;
    /**
     * Two copper-line polylines on the west face in pixel coordinates, x = -0.75 sitting just
     * outside the block; rotating about local z reuses them for all four sides.
     */
    private static final float[][][] WEST_COPPER_LINES_PX = {
        {
            {-0.75f, 4.5f, 14.5f},
            {-0.75f, 4.5f, 9.5f},
            {-0.75f, 6.5f, 9.5f},
            {-0.75f, 6.5f, 4.5f}
        },
        {
            {-0.75f, 11.5f, 14.5f},
            {-0.75f, 11.5f, 9.5f},
            {-0.75f, 9.5f, 9.5f},
            {-0.75f, 9.5f, 4.5f}
        }
    };

    public PulseDriveRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(PulseDriveBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (be.getLevel() == null) return;
        BlockState state = be.getBlockState();
        Direction facing = state.getValue(PulseDriveBlock.FACING);
        boolean creative = be instanceof CreativePulseDriveBlockEntity;

        // Ponder scenes use their animation render time; real worlds use game time plus
        // partialTick for smooth motion. A negative elapsed disables all effects.
        float elapsed = be.getLevel() instanceof PonderLevel
            ? AnimationTickHolder.getRenderTime(be.getLevel()) - be.getLastFireTick()
            : (be.getLevel().getGameTime() - be.getLastFireTick()) + partialTick;

        float ram = 0;
        if (elapsed >= 0 && elapsed < RAM_TICKS) {
            // Quadratic ease-out: at 3 of 6 ticks, back = 0.5 and ram = 0.25 × 0.25 = 0.0625.
            float back = 1f - elapsed / RAM_TICKS;
            ram = RAM_OFFSET * back * back;
        }

        SuperByteBuffer body = CachedBuffers.partial(
            creative ? RiftbornePartialModels.CREATIVE_PULSE_DRIVE_NOZZLE : RiftbornePartialModels.PULSE_DRIVE_NOZZLE, state);
        place(body, facing, ram).light(light).renderInto(pose, buffers.getBuffer(RenderType.cutout()));

        float cooldown = RiftborneConfig.PULSE_DRIVE_COOLDOWN_TICKS.get();
        int frame = 0;
        float hot = 0f;
        if (elapsed >= 0 && elapsed < cooldown) {
            // The heat animation spans the cooldown minus 4 ticks, at least 1. With a 40-tick
            // cooldown, coolTicks is 36; at 18 ticks progress is 0.5, so frame = round(9 × 0.5) =
            // 5 and hot = 5/9.
            float coolTicks = Math.max(1f, cooldown - HEAT_SETTLE_TICKS);
            float progress = Math.min(1f, elapsed / coolTicks);
            frame = Math.round((FRAMES - 1) * (1f - progress));
            frame = Math.clamp(frame, 0, FRAMES - 1);
            hot = frame / (float) (FRAMES - 1);
        }
        // brighten the glow layer towards full light while hot
        int block0 = (light >> 4) & 0xF;
        int sky0 = (light >> 20) & 0xF;
        int glowLight = (Math.round(block0 + (15 - block0) * hot) << 4)
            | (Math.round(sky0 + (15 - sky0) * hot) << 20);
        SpriteShiftEntry shift = creative ? RiftborneSpriteShifts.CREATIVE_PULSE_DRIVE_NOZZLE_HEAT
            : RiftborneSpriteShifts.PULSE_DRIVE_NOZZLE_HEAT;
        // The V offset picks the frame: the sprite height divided into FRAMES strips, times frame.
        float vScroll = frame * (shift.getTarget().getV1() - shift.getTarget().getV0()) / FRAMES;
        SuperByteBuffer glow = CachedBuffers.partial(
            creative ? RiftbornePartialModels.CREATIVE_PULSE_DRIVE_NOZZLE_GLOW : RiftbornePartialModels.PULSE_DRIVE_NOZZLE_GLOW, state);
        glow.shiftUVScrolling(shift, 0f, vScroll);
        place(glow, facing, ram).light(glowLight).renderInto(pose, buffers.getBuffer(RenderType.cutout()));

        renderArcs(be, facing, elapsed, pose, buffers);
    }

    private static void renderArcs(PulseDriveBlockEntity be, Direction facing, float elapsed, PoseStack pose, MultiBufferSource buffers) {
        // Arcs only appear in the first ARC_TICKS after firing.
        if (elapsed < 0 || elapsed >= ARC_TICKS) return;
        int tick = (int) elapsed;
        // Mixing position with the fire tick gives a new pattern per shot but the same one on
        // every frame of that shot.
        int shotSeed = Mth.murmurHash3Mixer(31 * be.getBlockPos().hashCode() + Long.hashCode(be.getLastFireTick()));
        // Scales a LightningArc random value by the 4 × 2 = 8 lines to pick one line that skips
        // the chance roll.
        int sureLine = (int) (LightningArc.random(shotSeed, 0) * BODY_SIDES * WEST_COPPER_LINES_PX.length);
        VertexConsumer consumer = buffers.getBuffer(PonderRenderTypes.outlineSolid());
        PoseTransformStack stack = TransformStack.of(pose);
        stack.pushPose();
        stack.translate(0.5f, 0.5f, 0.5f);
        applyFacing(stack, facing);
        for (int side = 0; side < BODY_SIDES; side++) {
            // Each side turns 90 degrees about the nozzle axis, then recentres, so the west-face
            // coordinates map onto every side.
            stack.pushPose();
            stack.rotateZDegrees(side * 90f).translate(-0.5f, -0.5f, -0.5f);
            for (int line = 0; line < WEST_COPPER_LINES_PX.length; line++) {
                int index = side * WEST_COPPER_LINES_PX.length + line;
                // Per-line seeds are spaced by 1000 so the +1 to +3 offsets in arcShows and the
                // +100 per segment in drawArcAlong never collide.
                int lineSeed = shotSeed + 1000 * (index + 1);
                if (arcShows(lineSeed, index == sureLine, tick)) {
                    drawArcAlong(pose, consumer, WEST_COPPER_LINES_PX[line], lineSeed, tick);
                }
            }
            stack.popPose();
        }
        stack.popPose();
    }

    private static boolean arcShows(int lineSeed, boolean sure, int tick) {
        // Non-forced lines pass a 0.40 chance; start is random × 3 truncated, length is 2 + random
        // × 4 truncated, and inside that window each tick still flickers with chance 0.75.
        if (!sure && LightningArc.random(lineSeed, 0) >= ARC_LINE_CHANCE) return false;
        int start = (int) (LightningArc.random(lineSeed + 1, 0) * ARC_LINE_LATEST_START);
        int length = ARC_LINE_MIN_TICKS + (int) (LightningArc.random(lineSeed + 2, 0) * (ARC_LINE_MAX_TICKS - ARC_LINE_MIN_TICKS));
        return tick >= start && tick < start + length && LightningArc.random(lineSeed + 3, tick) < ARC_FLICKER;
    }

    private static void drawArcAlong(PoseStack pose, VertexConsumer consumer, float[][] pathPx, int seed, int tick) {
        for (int s = 1; s < pathPx.length; s++) {
            Vector3d from = blockPoint(pathPx[s - 1]);
            Vector3d to = blockPoint(pathPx[s]);
            // About one step per 1.2 pixels, at least 2: a 5-pixel segment gives round(4.17) = 4
            // steps.
            int steps = Math.max(2, Math.round((float) from.distance(to) * 16f / ARC_STEP_PX));
            LightningArc.draw(pose, consumer, from, to, steps, ARC_STRAY, 0, ARC_WIDTH, ARC_COLOR, seed + 100 * s, tick);
        }
    }

    private static Vector3d blockPoint(float[] px) {
        // Pixel coordinates become block units, 16 pixels per block.
        return new Vector3d(px[0] / 16.0, px[1] / 16.0, px[2] / 16.0);
    }

    private static SuperByteBuffer place(SuperByteBuffer b, Direction facing, float ram) {
        b.translate(0.5f, 0.5f, 0.5f);
        applyFacing(b, facing);
        b.translate(-0.5f, -0.5f, -0.5f);
        // The recoil is applied after rotating, so it moves along the nozzle's own axis whatever
        // the facing.
        b.translate(0, 0, ram);
        return b;
    }

    private static void applyFacing(Rotate<?> b, Direction facing) {
        // NORTH falls to the default with no rotation, so the models and copper lines are laid out
        // facing north.
        switch (facing) {
            case SOUTH -> b.rotate((float) Math.toRadians(-180), Axis.YP);
            case WEST -> b.rotate((float) Math.toRadians(-270), Axis.YP);
            case EAST -> b.rotate((float) Math.toRadians(-90), Axis.YP);
            case UP -> b.rotate((float) Math.toRadians(-270), Axis.XP);
            case DOWN -> b.rotate((float) Math.toRadians(-90), Axis.XP);
            default -> {}
        }
    }
}
