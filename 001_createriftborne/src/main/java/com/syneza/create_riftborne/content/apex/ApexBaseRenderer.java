package com.syneza.create_riftborne.content.apex;

import com.syneza.create_riftborne.client.BlockTuner;
import com.syneza.create_riftborne.client.render.GhostBlockBatch;
import com.syneza.create_riftborne.client.render.GhostVertexConsumer;
import com.syneza.create_riftborne.config.RiftborneClientConfig;
import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.syneza.create_riftborne.ponder.element.PonderOrbStandIn;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Vector3f;

/**
 * Holds no per-instance state, so all fields are constants and every method depends only on its
 * arguments.
 */
public class ApexBaseRenderer implements BlockEntityRenderer<ApexBaseBlockEntity> {

    /** Block drawn for every ring cell. */
    private static final BlockState RING_MATERIAL = Blocks.WHITE_CONCRETE.defaultBlockState();
    /** Stand-in orb size as a share of the inner ring's radius. */
    private static final double ANOMALY_STAND_IN_SHARE = 0.45;
    /** Stand-in orb spin relative to the accumulated ring spin. */
    private static final double ANOMALY_STAND_IN_SPIN = 2.0;
    /** Ghost preview range in blocks (squared for a cheap distance check). */
    private static final int GHOST_RANGE = 40;
    /** Ghost blocks are drawn translucent so they read as a preview, not solid geometry. */
    private static final float GHOST_ALPHA = 0.45F;
    /** Ghost default tint (cyan-blue) for missing structure cells. */
    private static final float TINT_R = 0.45F, TINT_G = 0.85F, TINT_B = 1.0F;
    /** Red tint for a cell currently occupied by a wrong block — the builder fix-up cue. */
    private static final float ERR_R = 1.0F, ERR_G = 0.2F, ERR_B = 0.2F;
    /** Column hologram tint during the tank phase. */
    private static final float TANK_R = 0.35F, TANK_G = 1.0F, TANK_B = 0.45F;
    /** Column hologram tint during the glass phase. */
    private static final float GLASS_R = 1.0F, GLASS_G = 0.65F, GLASS_B = 0.2F;
    /** Column hologram cycle length in ticks: tank for the first half, glass for the second. */
    private static final float COLUMN_PERIOD = 80F;
    /** Gauge needles are drawn full-bright. */
    private static final int NEEDLE_LIGHT = LightTexture.FULL_BRIGHT;

    /**
     * The provider context is not needed because models are fetched from the block renderer and
     * CachedBuffers at draw time.
     */
    public ApexBaseRenderer(BlockEntityRendererProvider.Context ignored) {}

    @Override
    public void render(ApexBaseBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffers,
                       int light, int overlay) {
        Level level = be.getLevel();
        // A block entity with no level or one already removed draws nothing, including its gauges.
        if (level == null || be.isRemoved()) return;

        // Gauges are drawn regardless of the deploy state below.
        renderGauges(be, partialTicks, ms, buffers, light);

        // Ghost preview of the missing structure: only when toggled on, outside Ponder, and not
        // while collapsing.
        if (be.isGhostEnabled() && !(level instanceof PonderLevel) && !be.isCollapsing()) {
            renderGhost(be, level, ms, buffers);
        }

        // The 0.001 threshold treats tiny interpolated deploy values as zero, so the ring pass is
        // skipped until deploy actually starts.
        float deploy = be.getDeploy(partialTicks);
        // Nothing deployed yet.
        if (deploy <= 0.001F) return;

        // Render time, ring scale from deploy/tier/collapse, and the accumulated spin.
        double time = be.getLevel().getGameTime() + partialTicks;
        // Three factors multiply, so any one of them at zero hides the rings; for example 0.5 × 2
        // × 1 gives a scale of 1.
        float scale = (float) (ApexShell.scaleAt(deploy) * ApexShell.shellScale(be.getTier())
                * ApexShell.collapseShrink(be.getCollapse(partialTicks)));
        // Each ring multiplies this shared accumulated spin by its own spinSpeed, so all rings
        // stay in step when the spin rate changes.
        double spinAccum = be.getSpinAccum(partialTicks);
        ms.pushPose();
        // Anchor the rings at the box center.
        BlockPos c = be.boxCenter().subtract(be.getBlockPos());
        // c is the box center's offset from the base, and the extra 0.5 moves the origin to that
        // block's middle.
        ms.translate(c.getX() + 0.5, c.getY() + 0.5, c.getZ() + 0.5);

        // Every ring gets its own lean, spin and the shared scale.
        for (int i = 0; i < ApexShell.RINGS.length; i++) {
            // RINGS[i] is paired with cells(i), so the two lists must stay in the same order.
            renderRing(ApexShell.RINGS[i], ApexShell.cells(i),
                    scale, deploy, time, spinAccum, ms, buffers, overlay);
        }
        // Popping restores the base origin before the Ponder orb is placed.
        ms.popPose();

        // Ponder-only stand-in orb at the center, sized from the inner ring.
        if (level instanceof PonderLevel) {
            // The last entry of RINGS is treated as the inner ring; its radius is scaled by the
            // tier's shell scale just as the rings are.
            double innerRadius = ApexShell.radiusOf(ApexShell.RINGS[ApexShell.RINGS.length - 1])
                    * ApexShell.shellScale(be.getTier());
            // The orb is placed at c itself, without the half-block centering used for the rings.
            // It spins at twice the ring spin, and its size grows with deploy, so at half deploy
            // it is 0.45 × 0.5 of the inner radius.
            PonderOrbStandIn.draw(ms, buffers,
                    new Vector3f(c.getX(), c.getY(), c.getZ()),
                    (float) (spinAccum * ANOMALY_STAND_IN_SPIN),
                    (float) (innerRadius * ANOMALY_STAND_IN_SHARE * deploy));
        }
    }

    /** 1/16 of a block → float blocks (the gauge pixel coordinates below are authored in px). */
    private static float px(double v) { return (float) (v / 16.0); }

    /**
     * Renders the left (output) and right (heat) dials: a static back-plate and two needles swept
     * between the stop angles by the clamped gauge values. Offsets are authored in px and converted
     * to block units.
     */
    private static void renderGauges(ApexBaseBlockEntity be, float pt, PoseStack ms, MultiBufferSource buffers, int light) {
        BlockState state = be.getBlockState();
        // Falls back to NORTH when the state has no FACING property, which keeps the dials
        // drawable for any state.
        Direction facing = state.getOptionalValue(ApexBaseBlock.FACING).orElse(Direction.NORTH);
        // Clamping pins out-of-range gauge readings at the stops, so an output of 1.3 draws
        // exactly like 1.0.
        float leftVal = Mth.clamp(be.getOutputGauge(pt), 0F, 1F);
        float rightVal = Mth.clamp(be.getHeatGauge(pt), 0F, 1F);
        // Gauge parts go into the cutout buffer.
        VertexConsumer vc = buffers.getBuffer(RenderType.cutout());
        // Background and both needles share one cutout buffer, so they are batched together.
        drawGaugeBackground(state, ms, vc, facing);
        drawNeedle(state, ms, vc, light, facing, px(ApexTuning.gaugeLeftX), px(ApexTuning.gaugeLeftY), leftVal);
        drawNeedle(state, ms, vc, light, facing, px(ApexTuning.gaugeRightX), px(ApexTuning.gaugeRightY), rightVal);
        // Pivot markers while the block tuner is active.
        if (BlockTuner.APEX_BASE.active()) {
            // Markers are drawn at the same pivot coordinates the needles use, so a wrong tuning
            // value shows up as a cross off the hinge.
            drawPivotMarker(ms, buffers, facing, px(ApexTuning.gaugeLeftX), px(ApexTuning.gaugeLeftY));
            drawPivotMarker(ms, buffers, facing, px(ApexTuning.gaugeRightX), px(ApexTuning.gaugeRightY));
        }
    }

    /** Magenta 3D cross at a panel-local pivot point, oriented with the dials. */
    private static void drawPivotMarker(PoseStack ms, MultiBufferSource buffers, Direction facing,
                                        float gx, float gy) {
        // The lines render type takes a normal per vertex, which is why markerLine supplies one.
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        ms.pushPose();
        // Rotating between the two half-block translations turns the marker about the block's
        // center, using the same angles as applyFacing so it lines up with the dials.
        ms.translate(0.5, 0.5, 0.5);
        switch (facing) {
            case EAST  -> ms.mulPose(Axis.YP.rotationDegrees(-90F));
            case SOUTH -> ms.mulPose(Axis.YP.rotationDegrees(-180F));
            case WEST  -> ms.mulPose(Axis.YP.rotationDegrees(-270F));
            default -> { }
        }
        ms.translate(-0.5, -0.5, -0.5);
        // The extra 0.02 block along Z moves the cross off the needle plane so the needle face
        // does not hide it.
        ms.translate(gx, gy, px(ApexTuning.gaugeZ) + 0.02F);
        PoseStack.Pose e = ms.last();
        // s is 3/64 block, so each arm runs from −s to +s, 6/64 block or 1.5 px in total.
        float s = 3F / 64F;
        markerLine(lines, e, -s, 0, 0, s, 0, 0);       // magenta X
        markerLine(lines, e, 0, -s, 0, 0, s, 0);
        markerLine(lines, e, 0, 0, -s, 0, 0, s);
        ms.popPose();
    }

    private static void markerLine(VertexConsumer vc, PoseStack.Pose e,
                                   float ax, float ay, float az, float bx, float by, float bz) {
        float dx = bx - ax, dy = by - ay, dz = bz - az;
        // The normal is the unit direction of the segment; len is never zero for the three marker
        // arms, whose ends lie 2s apart.
        float len = Mth.sqrt(dx * dx + dy * dy + dz * dz);
        dx /= len; dy /= len; dz /= len;
        vc.addVertex(e, ax, ay, az).setColor(255, 0, 255, 255).setNormal(e, dx, dy, dz);
        vc.addVertex(e, bx, by, bz).setColor(255, 0, 255, 255).setNormal(e, dx, dy, dz);
    }

    /** The static back-plate, pinned in place by the block facing alone. */
    private static void drawGaugeBackground(BlockState state, PoseStack ms, VertexConsumer vc,
                                            Direction facing) {
        // The partial model is fetched per block state from CachedBuffers.
        SuperByteBuffer bg = CachedBuffers.partial(RiftbornePartialModels.APEX_GAUGE_BG, state);
        bg.translate(0.5f, 0.5f, 0.5f);
        applyFacing(bg, facing);
        bg.translate(-0.5f, -0.5f, -0.5f);
        bg.translate(px(ApexTuning.gaugeBgX), px(ApexTuning.gaugeBgY), px(ApexTuning.gaugeBgZ));
        // The back-plate is lit full-bright and ignores world light, like the needles.
        bg.light(LightTexture.FULL_BRIGHT).renderInto(ms, vc);
    }

    /**
     * A needle at its pivot: rotated about +Z by the angle lerped between the stops, with the
     * hinge moved to the origin first.
     */
    private static void drawNeedle(BlockState state, PoseStack ms, VertexConsumer vc,
                                   int light, Direction facing, float gx, float gy, float value) {
        // value 0 gives needleEmptyDeg, 1 gives needleFullDeg, and 0.5 the angle halfway between
        // them.
        float deg = Mth.lerp(value, (float) ApexTuning.needleEmptyDeg, (float) ApexTuning.needleFullDeg);
        SuperByteBuffer needle = CachedBuffers.partial(RiftbornePartialModels.APEX_GAUGE_NEEDLE, state);
        needle.translate(0.5f, 0.5f, 0.5f);
        applyFacing(needle, facing);
        needle.translate(-0.5f, -0.5f, -0.5f);
        // The transforms are listed outermost first: the hinge moves to the origin, the needle
        // rotates about Z there, moves to its pivot (gx, gy) on the gauge plane, and then turns
        // with the facing about the block center.
        needle.translate(gx, gy, px(ApexTuning.gaugeZ));
        needle.rotate((float) Math.toRadians(deg), Axis.ZP);
        needle.translate(-px(ApexTuning.needleHingeX), -px(ApexTuning.needleHingeY), 0F);
        needle.light(NEEDLE_LIGHT).renderInto(ms, vc);
    }

    /** Facing rotation shared by every gauge piece. */
    private static void applyFacing(SuperByteBuffer buffer, Direction facing) {
        // NORTH is the authored orientation and gets no rotation; each other facing is a further
        // 90° step about Y.
        switch (facing) {
            case EAST  -> buffer.rotate((float) Math.toRadians(-90), Axis.YP);
            case SOUTH -> buffer.rotate((float) Math.toRadians(-180), Axis.YP);
            case WEST  -> buffer.rotate((float) Math.toRadians(-270), Axis.YP);
            default -> { }
        }
    }

    /**
     * Client-side ghost preview: draws each missing structure cell and each open column segment
     * as a translucent, tinted ghost block.
     */
    private void renderGhost(ApexBaseBlockEntity be, Level level, PoseStack ms, MultiBufferSource buffers) {
        // Distance cull (camera-relative) — we render from the BE origin, so translation = distance.
        if (ms.last().pose().getTranslation(new Vector3f()).lengthSquared() > GHOST_RANGE * GHOST_RANGE) return;

        // Ghost positions are computed in world space from this base, then drawn as offsets
        // relative to it.
        BlockPos base = be.getBlockPos();
        Direction facing = be.getBlockState().getOptionalValue(ApexBaseBlock.FACING).orElse(Direction.NORTH);
        int tier = be.getTier();
        // One render time drives both the per-cell flicker and the tank/glass phase of the column.
        float t = AnimationTickHolder.getRenderTime(level);
        var br = Minecraft.getInstance().getBlockRenderer();

        // Missing structure cells, tinted red when a wrong block occupies the cell (fix-up cue).
        for (ApexStructure.Cell c : ApexStructure.missingCells(level, base, facing, tier)) {
            // A missing cell whose position holds a block that cannot be replaced is tinted red,
            // otherwise cyan-blue.
            boolean wrong = !level.getBlockState(ApexStructure.worldPos(base, facing, c)).canBeReplaced();
            drawGhostCell(ms, buffers, br, base, facing, c, t, ApexStructure.buildState(c, facing),
                    wrong ? ERR_R : TINT_R, wrong ? ERR_G : TINT_G, wrong ? ERR_B : TINT_B);
        }
        // Open column segments, alternating between a tank and a glass hologram each half period.
        float cyc = ((t % COLUMN_PERIOD) + COLUMN_PERIOD) % COLUMN_PERIOD;
        // The double modulo folds t into [0, 80) even when it is negative, so t = −10 gives 70 and
        // the glass phase; below 40 is the tank phase.
        boolean tankPhase = cyc < COLUMN_PERIOD / 2F;
        // All open column segments show the same state at once, so the whole column switches
        // between tank and glass together.
        BlockState live = tankPhase
                ? RiftborneBlocks.PHASE_FLUID_TANK.get().defaultBlockState()
                : ApexStructure.apexGlass();
        for (ApexStructure.Cell c : ApexStructure.columnCells(tier)) {
            BlockPos wp = ApexStructure.worldPos(base, facing, c);
            // Any block that cannot be replaced hides the segment's ghost, whether or not it is
            // the expected block, and column ghosts get no red error tint.
            if (!level.getBlockState(wp).canBeReplaced()) continue; // occupied by a real block
            // Column ghosts use the constant GHOST_ALPHA and do not flicker like structure cells.
            drawGhost(ms, buffers, br, wp.subtract(base), live,
                    GHOST_ALPHA,
                    tankPhase ? TANK_R : GLASS_R,
                    tankPhase ? TANK_G : GLASS_G,
                    tankPhase ? TANK_B : GLASS_B);
        }
    }

    /** One ghost cell with a gently flickering alpha. */
    private void drawGhostCell(PoseStack ms, MultiBufferSource buffers, BlockRenderDispatcher br,
                               BlockPos base, Direction facing, ApexStructure.Cell c, float t, BlockState ghostState,
                               float r, float g, float b) {
        BlockPos off = ApexStructure.worldPos(base, facing, c).subtract(base);
        // The flicker stays in [0.6, 1.0], and its phase shifts per cell by X × 1.3 + Z so
        // neighbouring cells do not pulse together.
        float flicker = 0.8F + 0.2F * Mth.sin(t * 0.5F + off.getX() * 1.3F + off.getZ());
        // With GHOST_ALPHA 0.45 the alpha ranges from 0.27 to 0.45, inside the clamp, which only
        // matters if the constants change.
        float alpha = Mth.clamp(GHOST_ALPHA * flicker, 0.1F, 0.9F);
        drawGhost(ms, buffers, br, off, ghostState, alpha, r, g, b);
    }

    /** Draws one translucent ghost block at {@code off} (block-relative), at a given alpha, tinted by
     *  {@code r,g,b}, scaled about its center by the client config's ghost preview scale. */
    private void drawGhost(PoseStack ms, MultiBufferSource buffers, BlockRenderDispatcher br,
                           BlockPos off, BlockState ghostState, float alpha, float r, float g, float b) {
        ms.pushPose();
        ms.translate(off.getX(), off.getY(), off.getZ());
        // The configured scale is applied about the block's center by the translate, scale,
        // translate-back sequence, so a scale below 1 shrinks the ghost inward instead of toward a
        // corner.
        float ghostScale = RiftborneClientConfig.GHOST_PREVIEW_SCALE.get().floatValue();
        ms.translate(0.5, 0.5, 0.5);
        ms.scale(ghostScale, ghostScale, ghostScale);
        ms.translate(-0.5, -0.5, -0.5);
        // Tinted, semi-transparent vertices into the ghost batch buffer.
        var gvc = new GhostVertexConsumer(GhostBlockBatch.buffer(buffers), alpha, r, g, b);
        // The model is rendered with a neutral 1,1,1 colour, because tint and alpha are applied by
        // GhostVertexConsumer; light is full-bright and there is no overlay.
        br.getModelRenderer().renderModel(ms.last(), gvc, ghostState,
                br.getBlockModel(ghostState), 1f, 1f, 1f, LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                ModelData.EMPTY, null);
        // Each ghost pushes and pops its own pose, so offsets never accumulate across cells.
        ms.popPose();
    }

    /**
     * Draws one ring: leaned about X, spun about Y by its share of the accumulated spin, scaled,
     * with a full-bright block of {@link #RING_MATERIAL} at every cell.
     */
    private static void renderRing(ApexShell.Ring ring, List<Vec3> cells,
                                   float scale, float deploy, double time, double spinAccum,
                                   PoseStack ms, MultiBufferSource buffers, int overlay) {
        ms.pushPose();
        // The lean about X comes from ApexShell and depends on time and deploy; applied before the
        // Y spin, it tilts the plane the ring spins in.
        ms.mulPose(Axis.XP.rotation((float) ApexShell.leanRadians(ring, time, deploy)));
        // Wrapping to 2π keeps the angle small before the cast to float, since spinAccum keeps
        // growing.
        ms.mulPose(Axis.YP.rotation((float) ((spinAccum * ring.spinSpeed()) % (Math.PI * 2))));
        // Uniform scaling after the rotations enlarges both the ring's radius and every cell block
        // alike.
        ms.scale(scale, scale, scale);

        for (Vec3 cell : cells) {
            ms.pushPose();
            // Subtracting 0.5 centres the unit block on the cell point instead of putting its
            // corner there.
            ms.translate(cell.x - 0.5, cell.y - 0.5, cell.z - 0.5);
            // Every cell is a full white-concrete block model, lit full-bright regardless of
            // surroundings, with the caller's overlay passed through.
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                    RING_MATERIAL, ms, buffers, LightTexture.FULL_BRIGHT, overlay);
            ms.popPose();
        }
        ms.popPose();
    }

    /** Always render, even when the base itself is off-screen. */
    @Override
    public boolean shouldRenderOffScreen(ApexBaseBlockEntity be) { return true; }

    /** Visible from far away. */
    @Override
    public int getViewDistance() { return 128; }
}
