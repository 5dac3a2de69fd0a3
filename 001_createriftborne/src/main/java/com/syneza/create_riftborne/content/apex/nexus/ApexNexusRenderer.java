package com.syneza.create_riftborne.content.apex.nexus;

import com.syneza.create_riftborne.client.render.GhostBlockBatch;
import com.syneza.create_riftborne.client.render.GhostVertexConsumer;
import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneClientConfig;
import com.syneza.create_riftborne.content.tether_winch.VerletRope;
import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.syneza.create_riftborne.multiblock.SchematicMultiblock;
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
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders the nexus wings, the Ponder blackhole stand-in, the foundation ghost preview and
 * the tether ropes to every cabled unit.
 *
 * Straight-line mode (STRAIGHT_TETHER): a fixed-length cable using the slack budget:
 * per-block length plus a base allowance.
 */
public class ApexNexusRenderer implements BlockEntityRenderer<ApexNexusBlockEntity> {

// =====================================================================
// Slack budget (the cable is a loose tether, not a taut line)
// =====================================================================

    /** Extra rope per block of separation. */
    private static final double SLACK_PER_BLOCK = 0.010;

    /** Constant floor in blocks so even a touching pair still hangs a little. */
    private static final double SLACK_BASE = 0.05;

    /**
     * true → straight line (no bow) at the fixed slack budget. false → the Verlet rope sag.
     */
    private static final boolean STRAIGHT_TETHER = false;

// =====================================================================
// Globe (UV sphere with the ball texture)
// =====================================================================

    private static final ResourceLocation BALL_TEX =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/entity/nexus_ball.png");

    /**
     * Debug toggle for the nexus charge sphere: false hides the in-world globe effect.
     */
    private static final boolean SHOW_SPHERE = false;

    /** Globe height above the totem base. */
    private static final double BALL_HEIGHT = 4.0;

    /** Sphere radius in blocks. */
    private static final float BALL_RADIUS = 1.75f;

    /** UV-sphere tessellation (latitude bands × longitude sectors). */
    private static final int BALL_RINGS = 32;
    private static final int BALL_SECTORS = 48;

// =====================================================================
// Wings: each folds shut by up to 67.5° and swings open as it opens.
// =====================================================================

    private static final float WING_CLOSED_DELTA = 67.5f;
    /**
     * Rotation pivot
     */
    private static final float WING_HINGE_X = 0.072015f, WING_HINGE_Y = 0.57716435f, WING_HINGE_Z = 0.5f;

// =====================================================================
// Ponder blackhole 
// =====================================================================

    /** Ponder blackhole half-size at full growth. */
    private static final float PONDER_CUBE_HALF = 1.3125f;
    /**
     * Resting height of the Ponder blackhole (just above the totem).
     */
    private static final float PONDER_CUBE_HEIGHT = 3.6f;
    /**
     * Total descent once the gateway is fully open, for the Ponder blackhole
     */
    private static final float PONDER_CUBE_SINK = 1.75f;
    /**
     * Engulf feedback: brief swell when an item is eaten.
     */
    private static final float PONDER_GULP_TICKS = 18f;
    /**
     * Ponder strand fill density: ~4 segments per block, clamped to [4, 192].
     */
    private static final double PONDER_SEGMENTS_PER_BLOCK = 4.0;
    /**
     * Upper bound of the Ponder segment clamp; ropes in a normal world use 2 segments per block
     * capped at 96 instead.
     */
    private static final int PONDER_MAX_SEGMENTS = 192;
    /** Strand radius for the Ponder rope's block collision (blocks). */
    private static final double PONDER_STRAND_RADIUS = 0.10;

    /**
     * Foundation ghost-preview transparency.
     */
    private static final float GHOST_ALPHA = 0.45f;
    /**
     * Tint for an empty cell that can be filled, a light blue; the red tint below marks an
     * occupied cell.
     */
    private static final float GHOST_TINT_R = 0.45f, GHOST_TINT_G = 0.85f, GHOST_TINT_B = 1.0f;
    /**
     * Wrong-block (something already occupies the cell).
     */
    private static final float GHOST_ERR_R = 1.0f, GHOST_ERR_G = 0.2f, GHOST_ERR_B = 0.2f;

    /**
     * Keeps no state; all per-unit rope data lives on the block entity.
     */
    public ApexNexusRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ApexNexusBlockEntity be, float partialTick, PoseStack ps,
                       MultiBufferSource buffers, int light, int overlay) {
        Level level = be.getLevel();
        // Nothing is drawn without a level or once the block entity has been removed.
        if (level == null || be.isRemoved()) return;

        BlockPos ownerPos = be.getBlockPos();
        BlockState state = be.getBlockState();

        // 1. Wings: each swings open by its own open progress.
        renderWings(be, partialTick, ps, buffers.getBuffer(RenderType.solid()), state, light);

        // 2. The Ponder blackhole stand-in.
        if (level instanceof PonderLevel) renderPonderCube(be, level, ps, buffers, partialTick);

        // 3. Ghost foundation preview: translucent blueprint of the missing cells.
        if (ShipPhysics.subLevelAt(level, ownerPos) == null && !(level instanceof PonderLevel)) {
            // Ship sub-levels and Ponder scenes get no preview. Elsewhere this is called every
            // frame and returns early once nothing is missing.
            renderBaseGhost(level, ownerPos, ps, buffers);
        }

        // 4. Tether ropes to each cabled unit.
        List<BlockPos> units = be.getCabledUnits();
        // With no cabled units, nothing after this point is drawn.
        if (units.isEmpty()) return;
        Vec3 origin = Vec3.atCenterOf(ownerPos);
        VertexConsumer vc = buffers.getBuffer(RenderType.solid());
        // Ropes stop stepping while the game is paused, except in a Ponder level, where a pause
        // does not freeze them.
        boolean paused = Minecraft.getInstance().isPaused() && !(level instanceof PonderLevel);
        // Every rope goes into the same solid buffer as the wings. Each drawRope call steps and
        // draws one unit's rope.
        for (BlockPos unit : units) drawRope(be, level, ps, vc, ownerPos, state, origin, unit, paused);
    }

    /**
     * Each wing is turned to its face, then folded about its hinge by
     * {@link #WING_CLOSED_DELTA} scaled by how far it is still closed.
     */
    private static void renderWings(ApexNexusBlockEntity be, float pt, PoseStack ps,
                                    VertexConsumer vc, BlockState state, int light) {
        for (int face = 0; face < 4; face++) {
            // With open 0 the wing folds the full 67.5°, and with open 1 it lies at 0°. For
            // example, open 0.4 gives 67.5 × 0.6 = 40.5°.
            float open = be.getWingOpen(face, pt);
            float delta = WING_CLOSED_DELTA * (1.0f - open);
            SuperByteBuffer wing = CachedBuffers.partial(RiftbornePartialModels.APEX_NEXUS_WING, state);
            ps.pushPose();
            // Rotating about the block's vertical centre line by face × 90° lets one partial model
            // serve all four sides.
            ps.translate(0.5, 0.0, 0.5);
            ps.mulPose(Axis.YP.rotationDegrees(face * 90f));
            ps.translate(-0.5, 0.0, -0.5);
            // Translate to the hinge, rotate about Z, then translate back so the fold pivots at
            // the hinge. Reordering these three steps would move the pivot.
            ps.translate(WING_HINGE_X, WING_HINGE_Y, WING_HINGE_Z); // hinge
            ps.mulPose(Axis.ZP.rotationDegrees(delta));
            ps.translate(-WING_HINGE_X, -WING_HINGE_Y, -WING_HINGE_Z);
            wing.light(light).renderInto(ps, vc);
            ps.popPose();
        }
    }

    /**
     * The Ponder blackhole stand-in: sized by charge, mass progress and recent eats, sinking
     * as the gateway opens, and drawn with the current
     * {@link ApexNexusBlockEntity#ascensionProgress() ascension} progress.
     */
    private static void renderPonderCube(ApexNexusBlockEntity be, Level level, PoseStack ps,
                                         MultiBufferSource buffers, float pt) {
        if (!be.isBaseComplete() || be.getCabledUnits().size() < 2) return;
        // After engulfing an item: briefly swell the core.
        float age = AnimationTickHolder.getRenderTime(level) - be.getLastEatTick();
        // The gulp swell fades linearly over 18 ticks: at age 9 it is half the last eat intensity.
        // A negative age or an age of 18 or more gives none.
        float gulp = (age >= 0f && age < PONDER_GULP_TICKS)
                ? be.getLastEatIntensity() * (1.0f - age / PONDER_GULP_TICKS) : 0f;
        // m falls from 1 to 0 as mass builds, so the factor 0.5 + 0.5·(1 − m²) rises from 0.5 to
        // 1. At massProgress 0.5, m is 0.5 and the factor is 0.875.
        float m = 1.0f - be.massProgress(); // 1 → 0 across a run
        // Example: full charge (grow 1), massProgress 0.5 and gulp 1 give 1.3125 × 1 × 0.875 ×
        // 1.07 ≈ 1.229 blocks of half-size.
        float half = PONDER_CUBE_HALF * ballGrow(be.getRenderCharge(pt))
                * (0.5f + 0.5f * (1.0f - m * m)) * (1.0f + 0.07f * gulp);
        float gw = Mth.clamp(be.getRenderGateway(pt), 0f, 1f);
        // Smoothstep eases the descent in and out: gw 0.25 gives 0.15625, 0.5 gives 0.5 and 1
        // gives 1.
        float sink = gw * gw * (3.0f - 2.0f * gw); // smoothstep
        // A fully open gateway lowers the centre height from 3.6 to 1.85 blocks.
        float centerY = PONDER_CUBE_HEIGHT - PONDER_CUBE_SINK * sink;
        Vector3f center = new Vector3f(0f, centerY, 0f);
        PonderOrbStandIn.drawRighting(ps, buffers, center, be.ascensionProgress(), half);
    }

    /**
     * Renders one translucent, flickering blueprint model per missing foundation cell.
     */
    private static void renderBaseGhost(Level level, BlockPos nexusPos, PoseStack ps,
                                        MultiBufferSource buffers) {
        // The same missingCells query the sneak-wrench assembly starts from, so the preview shows
        // every cell that is not yet in place.
        List<SchematicMultiblock.Cell> missing = NexusStructure.missingCells(level, nexusPos);
        if (missing.isEmpty()) return;

        float t = AnimationTickHolder.getRenderTime(level);
        BlockRenderDispatcher br = Minecraft.getInstance().getBlockRenderer();
        float ghostScale = RiftborneClientConfig.GHOST_PREVIEW_SCALE.get().floatValue();

        for (SchematicMultiblock.Cell cell : missing) {
            BlockPos off = cell.offset();
            // A cell whose current block can't be replaced is tinted red; the model drawn there is
            // still the required block.
            boolean wrong = !level.getBlockState(NexusStructure.worldPos(nexusPos, cell)).canBeReplaced();
            // The flicker phase depends on the cell's X and Z offset, so cells don't pulse in
            // unison. Flicker spans 0.6 to 1.0, giving alpha 0.27 to 0.45, so with these constants
            // the [0.10, 0.90] clamp never changes the value.
            float flicker = 0.80f + 0.20f * Mth.sin(t * 0.5f + off.getX() * 1.3f + off.getZ());
            float alpha = Mth.clamp(GHOST_ALPHA * flicker, 0.10f, 0.90f);

            ps.pushPose();
            // The pose origin is the nexus block, so the cell offset is applied directly. Scaling
            // about the cell centre keeps a shrunken ghost centred in its cell.
            ps.translate(off.getX(), off.getY(), off.getZ());
            ps.translate(0.5, 0.5, 0.5);
            ps.scale(ghostScale, ghostScale, ghostScale);
            ps.translate(-0.5, -0.5, -0.5);

            // Batch every ghost cell into one shared ghost buffer, tinted red where the cell is blocked.
            VertexConsumer gvc = new GhostVertexConsumer(
                    GhostBlockBatch.buffer(buffers),
                    alpha,
                    wrong ? GHOST_ERR_R : GHOST_TINT_R,
                    wrong ? GHOST_ERR_G : GHOST_TINT_G,
                    wrong ? GHOST_ERR_B : GHOST_TINT_B);
            // Full-bright light and no overlay keep the preview the same brightness whatever the
            // local light is.
            br.getModelRenderer().renderModel(
                    ps.last(), gvc, cell.state(), br.getBlockModel(cell.state()),
                    1, 1, 1, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                    ModelData.EMPTY, null);

            ps.popPose();
        }
    }

    /**
     * Draws one Verlet tether rope from the nexus to a cabled unit as a chain of stretched
     * strand segments; in Ponder the rope is stepped with block collision.
     */
    private static void drawRope(ApexNexusBlockEntity be, Level level, PoseStack ps, VertexConsumer vc,
                                 BlockPos ownerPos, BlockState state, Vec3 origin, BlockPos unit, boolean paused) {
        Vec3 end = Vec3.atCenterOf(unit);
        double dist = origin.distanceTo(end);

        // Ponder ropes get about 4 segments per block, capped at 192; world ropes get 2 per block,
        // capped at 96; both have at least 4. Example: 10 blocks give 40 segments in Ponder and 20
        // in a world, and 1 block gives 4 in both.
        int segments = level instanceof PonderLevel
                ? Mth.clamp((int) Math.round(dist * PONDER_SEGMENTS_PER_BLOCK), 4, PONDER_MAX_SEGMENTS)
                : Mth.clamp((int) Math.round(dist * 2.0), 4, 96);
        // Slack grows with distance: 10 blocks give 10 × 0.010 + 0.05 = 0.15 blocks of extra
        // length.
        double slack = dist * SLACK_PER_BLOCK + SLACK_BASE;

        boolean inPonder = level instanceof PonderLevel;
        // The rope is fetched from the block entity by unit and segment count, so its points carry
        // over between frames.
        VerletRope rope = be.tetherRope(unit, segments);
        // In Ponder, the step also collides the strand with blocks using a 0.10 radius; elsewhere
        // the plain step is used. While paused, the last points are drawn unchanged.
        if (!paused && inPonder) rope.stepSolid(level, origin, end, slack, PONDER_STRAND_RADIUS);
        else if (!paused) rope.step(level, origin, end, slack);

        Vec3[] pts = rope.points();
        // Fewer than two points leave no segment to draw.
        if (pts == null || pts.length < 2) return;

        SuperByteBuffer strand = CachedBuffers.partial(RiftbornePartialModels.NEXUS_ROPE_STRAND, state);

        for (int i = 0; i < pts.length - 1; i++) {
            Vec3 a = pts[i];
            Vec3 seg = pts[i + 1].subtract(a);
            double len = seg.length();
            // Coincident points would give a zero-length direction and an undefined rotation, so
            // they are skipped.
            if (len < 1e-6) continue;
            Vec3 dir = seg.scale(1.0 / len);

            Quaternionf orient = orientationFromDir(dir.x, dir.y, dir.z);
            // Light is sampled at each segment's start block, so a rope passing through shade
            // darkens segment by segment.
            int segLight = LevelRenderer.getLightColor(level, BlockPos.containing(a.x, a.y, a.z));

            ps.pushPose();
            // Rope points are in world space while the pose sits at the nexus block origin, so
            // ownerPos is subtracted to get local offsets.
            ps.translate(a.x - ownerPos.getX(), a.y - ownerPos.getY(), a.z - ownerPos.getZ());
            ps.mulPose(orient);
            // The net offset (−0.5, 0, −0.5) centres a block-space model on the point in X and Z.
            // The Y scale, applied before it, stretches model Y from 0..1 to 0..len along the
            // rotated axis, so the strand reaches the next point.
            ps.translate(-0.5, -0.5, -0.5);
            ps.translate(0, 0.5, 0);
            ps.scale(1f, (float) len, 1f);

            strand.light(segLight).renderInto(ps, vc);
            ps.popPose();
        }
    }

    /**
     * The floating globe: a sphere of {@link #BALL_RADIUS} scaled by the charge-driven
     * growth and sat {@link #BALL_HEIGHT} above the totem.
     */
    private static void renderBall(PoseStack ps, MultiBufferSource buffers, float charge) {
        float grow = ballGrow(charge);
        if (grow <= 0.001f) return;

        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(BALL_TEX));

        ps.pushPose();
        ps.translate(0.5, 0.5 + BALL_HEIGHT, 0.5);
        ps.scale(grow, grow, grow);

        PoseStack.Pose pose = ps.last();
        for (int r = 0; r < BALL_RINGS; r++) {
            double t0 = Math.PI * r / BALL_RINGS;
            double t1 = Math.PI * (r + 1) / BALL_RINGS;
            for (int s = 0; s < BALL_SECTORS; s++) {
                double p0 = 2.0 * Math.PI * s / BALL_SECTORS;
                double p1 = 2.0 * Math.PI * (s + 1) / BALL_SECTORS;

                ballVertex(vc, pose, t0, p0);
                ballVertex(vc, pose, t0, p1);
                ballVertex(vc, pose, t1, p1);
                ballVertex(vc, pose, t1, p0);
            }
        }

        ps.popPose();
    }

    /**
     * Charge → visual scale: 0.05 at no charge, growing linearly to 1 at full charge.
     */
    public static float ballGrow(float charge) {
        // Example: charge 0.5 gives 0.05 + 0.475 = 0.525. Charge outside [0, 1] is clamped, so the
        // scale always lies in [0.05, 1].
        float c = Math.clamp(charge, 0f, 1f);
        return 0.05f + 0.95f * c;
    }

    private static void ballVertex(VertexConsumer vc, PoseStack.Pose pose, double theta, double phi) {
        float nx = (float) (Math.sin(theta) * Math.cos(phi));
        float ny = (float) Math.cos(theta);
        float nz = (float) (Math.sin(theta) * Math.sin(phi));

        vc.addVertex(pose.pose(), nx * BALL_RADIUS, ny * BALL_RADIUS, nz * BALL_RADIUS)
                .setColor(0f, 0f, 0f, 1f).setUv(0.5f, 0.5f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, nx, ny, nz);
    }

    /**
     * Quaternion turning the strand model's local +Y onto the normalized direction
     * {@code (nx, ny, nz)}; for mostly downward directions it aligns with the flipped axis
     * and adds a half turn about Z.
     */
    private static Quaternionf orientationFromDir(double nx, double ny, double nz) {
        // Directions with y below −0.15 are flipped upward first, so 1 + dot below stays at least
        // 0.85. This keeps away from the antiparallel case where the rotation axis is undefined.
        double sy = ny < -0.15 ? -1.0 : 1.0;

        double cx = sy * nz;        // cross(+Y, sy * dir)
        double cz = -sy * nx;
        double dot = sy * ny;

        // (cross, 1 + dot) normalised is the half-angle quaternion rotating +Y onto sy·dir.
        // Example: dir = +X gives (0, 0, −1, 1), a 90° turn about −Z that sends +Y to +X.
        Quaternionf q = new Quaternionf((float) cx, 0f, (float) cz, 1.0f + (float) dot);
        q.normalize();
        // rotateZ composes the half turn on the local side, so local +Y first becomes −Y and then
        // maps to −(−dir) = dir.
        if (sy < 0) q.rotateZ((float) Math.PI);
        return q;
    }

    @Override
    public boolean shouldRenderOffScreen(ApexNexusBlockEntity be) {
        // Drawn even when the nexus block itself is off screen, since the ropes and preview extend
        // beyond it.
        return true;
    }

    @Override
    public int getViewDistance() {
        // Visible up to 256 blocks, well past the usual block entity render distance, so long
        // ropes don't vanish early.
        return 256;
    }

    @Override
    public AABB getRenderBoundingBox(ApexNexusBlockEntity be) {
        // Culling uses a box 41 blocks wide centred on the nexus block, 20 blocks out on every
        // side.
        return new AABB(be.getBlockPos()).inflate(20);
    }
}
