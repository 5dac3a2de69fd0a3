package com.syneza.create_riftborne.content.stasis_core;

import com.syneza.create_riftborne.client.render.LightningArc;
import com.syneza.create_riftborne.client.render.ShaftStubRenderer;
import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.content.rift_engine.core.ClientActiveCoreOrbs;
import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.syneza.create_riftborne.ponder.element.PonderOrbStandIn;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.PonderRenderTypes;
import net.createmod.catnip.render.SuperByteBuffer;
import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Renderer for the stasis core: places the orb, draws the two nested rings
 * spinning and tumbling about their pivots, arcs lightning while active, and
 * stubs or covers the unused shaft faces.
 */
public class StasisCoreRenderer extends SafeBlockEntityRenderer<StasisCoreBlockEntity> {

    /**
     * Ring tumble rates per axis, as multipliers of the base spin. Distinct per
     * axis, so the rings tumble rather than spin in a flat circle.
     */
    private static final float[] INNER_RATE = {1.00f, 0.61f, 1.37f};
    /**
     * These rates differ from INNER_RATE on every axis, so the two rings drift out of step with
     * each other.
     */
    private static final float[] OUTER_RATE = {0.73f, 1.19f, 0.47f};

    /** Calm spin rate of the inner ring about Y, as a multiplier of the base spin. */
    private static final float INNER_CALM_RATE = 1.0f;

    /** Calm spin rate of the outer ring (the opposite way). */
    private static final float OUTER_CALM_RATE = -0.7f;

    /** Orb scale at full wake; {@link #DOT_SCALE} at rest. */
    private static final float ORB_SCALE = 0.42f;
    /**
     * The orb scale is lerped by the wake: wake 0 gives 0.2, wake 0.5 gives 0.31 and wake 1 gives
     * 0.42, before throb and flash.
     */
    private static final float DOT_SCALE = 0.2f;
    /** Orb whiteness at full wake; {@link #DOT_WHITE} at rest. */
    private static final float ORB_WHITE = 0.7f;
    /**
     * The rest value is higher than ORB_WHITE, so the orb gets less white as it wakes (0.85 down
     * to 0.7) until a flash pushes it back up.
     */
    private static final float DOT_WHITE = 0.85f;
    /** How much the orb swells at full flash. */
    private static final float FLASH_SWELL = 2.0f;
    /** How much the orb throbs with unrest, and how fast. */
    private static final float UNREST_THROB = 0.8f;
    /**
     * This multiplies render time inside Mth.sin, which takes radians, so one throb lasts about
     * 2π/0.5 ≈ 12.6 ticks.
     */
    private static final float UNREST_THROB_SPEED = 0.5f;
    /** How far the orb trembles with unrest, in blocks. */
    private static final float UNREST_TREMBLE = 0.06f;

    /** Per-tick chance the orb drops out while the core is low on fuel. */
    private static final float LOW_FUEL_DROPOUT = 0.06f;

    /**
     * The orb's offset from the block centre, in blocks, before the facing rotation.
     */
    private static final Vector3f ORB_LOCAL = new Vector3f(0f, 1f / 16f, -1f / 16f);
    /** {@link #ORB_LOCAL} in model pixels, for arc endpoints. */
    private static final float[] ORB_PX = {8f, 9f, 7f};

    /** Arcs re-roll every this many ticks. */
    private static final int ARC_TICKS = 4;
    /** Per window, chance an arc runs from the orb to a ring corner... */
    private static final float RING_ARC_CHANCE = 0.10f;
    /** ...and the chance one runs along a side bar. */
    private static final float BAR_ARC_CHANCE = 0.10f;

    /** Core width of an arc, in blocks. */
    private static final float ARC_WIDTH = 0.025f;

    /** Model-pixel layout of the side bars, for arc endpoints. */
    private static final float BAR_LEFT_X = 0.25f;
    private static final float BAR_RIGHT_X = 16f;
    private static final float BAR_TOP_Y = 16.75f;
    private static final float BAR_FROM_Z = 3f;
    private static final float BAR_TO_Z = 13f;
    /**
     * An arc spans 6 px along Z, so its start is chosen in [3, 13 - 6] = [3, 7] to keep the whole
     * arc on the bar.
     */
    private static final float BAR_ARC_LENGTH = 6f;

    /**
     * Ring corners as model-space points (px), carried by each ring's transform.
     */
    private static final float[][] INNER_RING_CORNERS = {
            {5, 9, 4},
            {11, 9, 4},
            {5, 9, 10},
            {11, 9, 10},
    };
    /**
     * The outer corners share z = 7 and the inner corners share y = 9, so in model space the outer
     * ring stands upright and the inner ring lies flat.
     */
    private static final float[][] OUTER_RING_CORNERS = {
            {4.5f, 5.5f, 7},
            {11.5f, 5.5f, 7},
            {4.5f, 12.5f, 7},
            {11.5f, 12.5f, 7},
    };

    /**
     * The context is not kept; every value is recomputed per frame from the block entity and
     * StasisCoreTuning.
     */
    public StasisCoreRenderer(BlockEntityRendererProvider.Context context) {
    }

    /** A pixel distance in the resource pack's model space, as a block-space value. */
    private static float px(double pixels) {
        // For example, the default pivot of 8 px becomes 0.5 blocks, the block centre.
        return (float) (pixels / 16.0);
    }

    @Override
    protected void renderSafe(StasisCoreBlockEntity be, float partialTicks, PoseStack ms,
                              MultiBufferSource buffer, int light, int overlay) {
        // The render time and the Ponder check both need the level, so nothing is drawn without
        // one.
        if (be.getLevel() == null)
            return;

        BlockState state = be.getBlockState();
        // The block state must carry HorizontalKineticBlock's facing property, or getValue throws.
        Direction facing = state.getValue(HorizontalKineticBlock.HORIZONTAL_FACING);

        // Render time is in ticks, including the partial tick.
        float time = AnimationTickHolder.getRenderTime(be.getLevel());
        // With speed 64 and time 100, base is 1920 degrees; every use reduces it modulo 360. A
        // negative speed turns everything the other way.
        float base = time * be.getSpeed() * 0.3f; // degrees of spin
        // Per-block phase offsets so no two cores tumble in lockstep.
        BlockPos p = be.getBlockPos();
        // Java's % keeps the sign, so negative coordinates give phases in (-360, 0]. For example,
        // position (1, 2, 3) gives 31 + 34 + 159 = 224 degrees for X.
        float phX = (p.getX() * 31 + p.getY() * 17 + p.getZ() * 53) % 360f;
        float phY = (p.getX() * 47 + p.getY() * 29 + p.getZ() * 11) % 360f;
        float phZ = (p.getX() * 13 + p.getY() * 61 + p.getZ() * 37) % 360f;
        StasisCoreAnimation animation = be.getAnimation();
        // The wake runs from 0 (calm) to 1 (awake) and scales the orb size, tint, unrest and glow
        // below.
        float wake = animation.getWake(partialTicks); // calm -> awake

        // The orb is handed over in world space, apart from the rings; its spot
        // follows the block's facing. Ponder draws a stand-in orb instead.
        // The seed comes from the position hash, so each core's randomness is stable.
        int seed = Mth.murmurHash3Mixer(p.hashCode());
        // Copy first, because the quaternion's transform writes into the vector it is given and
        // would otherwise change the shared constant.
        Vector3f off = new Vector3f(ORB_LOCAL);
        // The angle is -(yRot + 180): NORTH (180) gives -360, no net turn, and SOUTH (0) gives
        // -180. This is the same angle used by placed and applyFacing.
        Axis.YP.rotationDegrees(-(facing.toYRot() + 180f)).transform(off);
        if (be.getLevel() instanceof PonderLevel) {
            PonderOrbStandIn.draw(ms, buffer, off, base);
        } else if (animation.isLowFuel() && LightningArc.random(seed, animation.getTicks()) < LOW_FUEL_DROPOUT) {
            // The roll changes each tick, so a low-fuel orb drops out for single ticks about 6% of
            // the time, a flicker.
            ClientActiveCoreOrbs.remove(p);
        } else {
            float flash = animation.getFlash(partialTicks);
            // Unrest only shows while awake; it makes the orb throb and tremble.
            float unrest = animation.getUnrest(partialTicks) * wake;
            // At full unrest, throb swings between 0.2 and 1.8. At zero unrest or zero wake it
            // stays at 1.
            float throb = 1f + UNREST_THROB * unrest * Mth.sin(time * UNREST_THROB_SPEED);
            // The orb grows with the wake and swells on a flash.
            float scale = Mth.lerp(wake, DOT_SCALE, ORB_SCALE) * throb * (1f + FLASH_SWELL * flash);
            int tick = animation.getTicks();
            // Each axis below adds (random - 0.5) times this amount. Seeds +20, +21 and +22 give
            // each axis its own stream, re-rolled every tick.
            double tremble = UNREST_TREMBLE * unrest;
            Vec3 localPoint = new Vec3(p.getX() + 0.5 + off.x + (LightningArc.random(seed + 20, tick) - 0.5) * tremble,
                p.getY() + 0.5 + off.y + (LightningArc.random(seed + 21, tick) - 0.5) * tremble,
                p.getZ() + 0.5 + off.z + (LightningArc.random(seed + 22, tick) - 0.5) * tremble);
            // The point handed over is the one ShipPhysics maps for this partial tick, not the raw
            // localPoint.
            Vec3 orbWorld = ShipPhysics.localPointWorldRender(be.getLevel(), p, localPoint, partialTicks);
            // Glow tracks this core's own |speed|.
            float rpmFrac = Mth.clamp(Math.abs(be.getSpeed()) / StasisCoreBlockEntity.FULL_RPM, 0f, 1f);
            // The flash then closes the gap to 1. For example, white 0.7 with flash 0.5 becomes
            // 0.7 + 0.3 × 0.5 = 0.85.
            float white = Mth.lerp(wake, DOT_WHITE, ORB_WHITE);
            white += (1f - white) * flash;
            // Hue-turn and saturate the orb once the core is frictionless, scaled by the wake.
            boolean frictionless = !be.isFriction();
            // The hue is passed in turns: the default 60 degrees becomes about 0.167.
            float hue = frictionless ? (float) (StasisCoreTuning.orbHueTurn / 360.0) : 0f;
            // With friction, sat is just the wake. Frictionless at full wake, it reaches the tuned
            // 3.0.
            float sat = (frictionless ? (float) StasisCoreTuning.orbSaturation : 1f) * wake;
            ClientActiveCoreOrbs.setAt(p, orbWorld, rpmFrac, unrest, 0f, scale, white, hue, sat);
        }

        // Matrices apply right to left, so this rotates about the block centre (0.5, 0.5, 0.5)
        // rather than the corner.
        Matrix4f placed = new Matrix4f()
                .translate(0.5f, 0.5f, 0.5f)
                .rotateY((float) Math.toRadians(-(facing.toYRot() + 180f)))
                .translate(-0.5f, -0.5f, -0.5f);

        // Blend each ring from its calm spin to the full tumble by the animation's calm,
        // then lean and sag it.
        float calm = animation.getCalm(partialTicks);
        // The lean is written into the vector passed in; its components are used as X, Y and Z
        // angles in ringMatrix.
        Vector3f lean = animation.getLean(partialTicks, new Vector3f());
        float sag = animation.getSag(partialTicks);
        // The rings pivot about tunable points, given in model pixels.
        Vector3f innerPivot = new Vector3f(px(StasisCoreTuning.innerPivotX), px(StasisCoreTuning.innerPivotY),
                px(StasisCoreTuning.innerPivotZ));
        Vector3f outerPivot = new Vector3f(px(StasisCoreTuning.outerPivotX), px(StasisCoreTuning.outerPivotY),
                px(StasisCoreTuning.outerPivotZ));
        // The inner ring's calm yaw uses phase phY and the outer's uses phX, so even two calm
        // rings are not aligned.
        Matrix4f inner = ringMatrix(placed, innerPivot, tumbleAngles(base, phX, phY, phZ, INNER_RATE),
                (float) Math.toRadians((base * INNER_CALM_RATE + phY) % 360f), calm, lean, sag);
        Matrix4f outer = ringMatrix(placed, outerPivot, tumbleAngles(base, phX, phY, phZ, OUTER_RATE),
                (float) Math.toRadians((base * OUTER_CALM_RATE + phX) % 360f), calm, lean, sag);

        // Always draw the solid body of both rings.
        drawRing(state, ms, buffer, light, RiftbornePartialModels.STASIS_CORE_INNER_RING, inner);
        // The solid layer uses the block light and the cutout render type, so it is drawn even at
        // zero wake.
        drawRing(state, ms, buffer, light, RiftbornePartialModels.STASIS_CORE_OUTER_RING, outer);

        // The glow layer fades in with the wake.
        if (wake > 0.01f) {
            // Below a wake of 0.01 the alpha would round to at most 3 of 255, so the glow draws
            // are skipped.
            drawGlow(state, ms, buffer, RiftbornePartialModels.STASIS_CORE_INNER_RING_GLOW, inner, wake);
            drawGlow(state, ms, buffer, RiftbornePartialModels.STASIS_CORE_OUTER_RING_GLOW, outer, wake);
        }

        // Lightning arcs only while the core is active.
        if (animation.isActive()) {
            // The arcs need the ring matrices built above, so their endpoints follow the current
            // tumble.
            renderArcs(be, animation, seed, placed, inner, outer, ms, buffer);
        }

        Direction back = facing.getOpposite();
        // With no rotation, stub both the back and the bottom.
        if (be.getSpeed() == 0) {
            // When stopped, neither input is shown as connected, so both possible shaft faces get
            // stubs and neither cover is drawn.
            ShaftStubRenderer.renderStub(be, back.getAxis(), back, ms, buffer);
            ShaftStubRenderer.renderStub(be, Direction.Axis.Y, Direction.DOWN, ms, buffer);
        } else if (state.getValue(StasisCoreBlock.INPUT) == StasisCoreBlock.Input.BOTTOM) {
            // Shaft from the bottom: stub it and cover the back.
            ShaftStubRenderer.renderStub(be, Direction.Axis.Y, Direction.DOWN, ms, buffer);
            // The stub and cover depend only on INPUT here, so each has the same face as the
            // connected shaft side.
            drawStatic(state, ms, buffer, light, facing, RiftbornePartialModels.STASIS_CORE_BACK_COVER);
        } else {
            // Shaft from the back: stub it and cover the bottom.
            ShaftStubRenderer.renderStub(be, back.getAxis(), back, ms, buffer);
            drawStatic(state, ms, buffer, light, facing, RiftbornePartialModels.STASIS_CORE_BOTTOM_COVER);
        }
    }

    /**
     * Draw a static (non-spinning) part, rotated only onto the block facing; any
     * spin is applied by a caller-built matrix ({@link #drawRing}).
     */
    private static void drawStatic(BlockState state, PoseStack ms, MultiBufferSource buffer, int light,
                                   Direction facing, PartialModel partial) {
        // Cached buffers are shared, so the facing is applied as a translate, rotate and translate
        // on this buffer each draw, pivoting about the block centre.
        SuperByteBuffer buf = CachedBuffers.partial(partial, state);
        buf.translate(0.5f, 0.5f, 0.5f);
        applyFacing(buf, facing);
        buf.translate(-0.5f, -0.5f, -0.5f);
        buf.light(light).renderInto(ms, buffer.getBuffer(RenderType.cutout()));
    }

    /**
     * Per-axis tumble angles in radians, each at its own rate and phase.
     */
    private static float[] tumbleAngles(float base, float phX, float phY, float phZ, float[] rate) {
        // For example, base 100, rate 0.61 and phase 50 give (61 + 50) % 360 = 111 degrees, about
        // 1.94 radians.
        return new float[]{
                (float) Math.toRadians((base * rate[0] + phX) % 360f),
                (float) Math.toRadians((base * rate[1] + phY) % 360f),
                (float) Math.toRadians((base * rate[2] + phZ) % 360f)
        };
    }

    /**
     * Build one ring's full transform: turn it about its pivot, then lean it about
     * the placed pivot and drop it by the sag.
     */
    private static Matrix4f ringMatrix(Matrix4f placed, Vector3f pivot, float[] tumble, float calmAngle,
            float calm, Vector3f lean, float sag) {
        // Full calm = pure yaw; less calm blends toward the tumble.
        Quaternionf turn = new Quaternionf().rotationY(calmAngle)
            .slerp(new Quaternionf().rotationXYZ(tumble[0], tumble[1], tumble[2]), 1f - calm);
        // The pivot is moved into placed space so the lean turns about where the ring's pivot
        // actually sits after facing.
        Vector3f center = placed.transformPosition(new Vector3f(pivot));
        // A vertex is read right to left: the ring turns about its model pivot, then is placed
        // onto the facing, then leans about the placed pivot, and its Y is shifted by sag. The
        // slerp factor 1 - calm gives pure yaw at calm 1 and full tumble at calm 0.
        return new Matrix4f()
            .translate(center.x, center.y + sag, center.z)
            .rotate(new Quaternionf().rotationXYZ(lean.x, lean.y, lean.z))
            .translate(-center.x, -center.y, -center.z)
            .mul(placed)
            .translate(pivot)
            .rotate(turn)
            .translate(-pivot.x, -pivot.y, -pivot.z);
    }

    /**
     * Draw one ring by transforming each vertex directly - both position and
     * normal, through the same matrix.
     */
    private static void drawRing(BlockState state, PoseStack ms, MultiBufferSource buffer, int light,
                                 PartialModel partial, Matrix4f matrix) {
        SuperByteBuffer buf = CachedBuffers.partial(partial, state);
        // The normal matrix is the upper 3×3 of the same matrix. The matrix holds only rotations
        // and translations, so normals stay unit length.
        buf.transform(matrix, new Matrix3f(matrix));
        buf.light(light).renderInto(ms, buffer.getBuffer(RenderType.cutout()));
    }

    /** The lit glow layer, translucent and faded to {@code glow} in [0,1]. */
    private static void drawGlow(BlockState state, PoseStack ms, MultiBufferSource buffer,
                                 PartialModel partial, Matrix4f matrix, float glow) {
        SuperByteBuffer buf = CachedBuffers.partial(partial, state);
        buf.transform(matrix, new Matrix3f(matrix));
        // The glow is full bright with diffuse shading off, so its look doesn't depend on world
        // light or face direction.
        buf.light(LightTexture.FULL_BRIGHT); // self-lit
        buf.disableDiffuse();
        // At a wake of 0.5 the alpha is round(127.5) = 128.
        buf.color(255, 255, 255, Math.round(Mth.clamp(glow, 0f, 1f) * 255f));
        buf.renderInto(ms, buffer.getBuffer(RenderType.translucent()));
    }

    private static void renderArcs(StasisCoreBlockEntity be, StasisCoreAnimation animation, int seed,
                                   Matrix4f placed, Matrix4f inner, Matrix4f outer,
                                   PoseStack ms, MultiBufferSource buffer) {
        int tick = animation.getTicks();
        // Ticks 0 to 3 fall in window 0, ticks 4 to 7 in window 1, and so on, so each arc choice
        // holds for four ticks.
        int window = tick / ARC_TICKS;
        boolean ring = LightningArc.random(seed + 1, window) < RING_ARC_CHANCE;
        // Separate seeds make the two rolls independent, so a ring arc and a bar arc can appear in
        // the same window.
        boolean bar = LightningArc.random(seed + 2, window) < BAR_ARC_CHANCE;
        if (!ring && !bar)
            return;

        // Pale blue with friction, violet when frictionless.
        Vector4f color = be.isFriction() ? new Vector4f(0.8f, 0.93f, 1.0f, 1.0f)
            : new Vector4f(0.85f, 0.7f, 1.0f, 1.0f);
        VertexConsumer consumer = buffer.getBuffer(PonderRenderTypes.outlineSolid());

        if (ring) {
            // The orb to a ring corner, on whichever ring it picks.
            boolean toInner = LightningArc.random(seed + 4, window) < 0.5f;
            float[][] corners = toInner ? INNER_RING_CORNERS : OUTER_RING_CORNERS;
            // The Math.min clamps the index so a random value that scales to 4 cannot overrun the
            // four corners.
            float[] corner = corners[Math.min(corners.length - 1,
                (int) (LightningArc.random(seed + 5, window) * corners.length))];
            // The orb end goes through placed only, so it ignores the tremble applied to the real
            // orb. The corner goes through the chosen ring's own matrix.
            LightningArc.draw(ms, consumer, modelPoint(placed, ORB_PX),
                modelPoint(toInner ? inner : outer, corner),
                4, 0.03, 0, ARC_WIDTH, color, seed + 100, tick);
        }

        if (bar) {
            // Run laterally along one of the side bars, staying within it.
            float x = LightningArc.random(seed + 6, window) < 0.5f ? BAR_LEFT_X : BAR_RIGHT_X;
            // For example, a roll of 0.5 gives z = 3 + 0.5 × 4 = 5, so the arc runs from z 5 to 11
            // along the bar top.
            float z = BAR_FROM_Z + LightningArc.random(seed + 7, window) * (BAR_TO_Z - BAR_FROM_Z - BAR_ARC_LENGTH);
            LightningArc.draw(ms, consumer, modelPoint(placed, new float[]{x, BAR_TOP_Y, z}),
                modelPoint(placed, new float[]{x, BAR_TOP_Y, z + BAR_ARC_LENGTH}), 5, 0.03, 0, ARC_WIDTH,
                color, seed + 200, tick);
        }
    }

    /** A model-space point (px) carried through a ring/placement matrix. */
    private static Vector3d modelPoint(Matrix4f matrix, float[] px) {
        // Converts each pixel coordinate to blocks before transforming, so the matrices work in
        // block units, the same as the rendered parts.
        Vector3f v = matrix.transformPosition(new Vector3f(px(px[0]), px(px[1]), px(px[2])));
        return new Vector3d(v.x, v.y, v.z);
    }

    /**
     * Rotate to the block's facing.
     */
    private static void applyFacing(SuperByteBuffer b, Direction facing) {
        // This angle matches the orb offset and the placed matrix, so static covers line up with
        // the rings and the orb.
        b.rotate((float) Math.toRadians(-(facing.toYRot() + 180f)), Axis.YP);
    }
}
