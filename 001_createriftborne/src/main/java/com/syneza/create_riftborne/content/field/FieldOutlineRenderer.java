/*
 * Renders a field block entity's zone from getters supplied by the owning block: box, animation
 * state, base color and optional corner color. render reads the FieldFrameAnimation and skips
 * drawing when the extent is zero or on a random low-fuel dropout tick. Otherwise it mixes a glow
 * toward white, then draws the unfolding frame under a shake offset and the projector rays. Only
 * once the frame is fully unfolded does it add the echo loop, an edge arc and impact arcs taken
 * from ClientFieldShimmers ripples. A seed from the block position keeps each block's random rolls
 * distinct yet stable within a tick; all geometry is block-local.
 */
package com.syneza.create_riftborne.content.field;

import com.syneza.create_riftborne.client.render.LightningArc;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.createmod.catnip.outliner.AABBOutline;
import net.createmod.catnip.render.PonderRenderTypes;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Draws a field's zone as an outline frame that unfolds out of an emitter in the block, with
 * projector rays, a periodic echo loop, random lightning arcs along the edges and arcs fanning out
 * from impacts.
 */
public class FieldOutlineRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {

    /** Per-renderer look; sizes are in blocks. */
    public record Look(
        /** Offset of each ray's start from the emitter, across the facing. */
        float raySpread,
        /** Depth of the emitter behind the block face toward the zone. */
        float emitterDepth,
        /** Chance per {@code ARC_TICKS} window of an arc riding a random zone edge. */
        float arcChance
    ) {}

    private static final float LINE_WIDTH = 0.0625f;
    private static final float ARC_WIDTH = 0.03125f;
    private static final float RAY_WIDTH = 0.025f;
    /**
     * Fraction of the way from the emitter to a frame corner that each ray covers.
     */
    private static final float RAY_REACH = 0.5f;
    /**
     * Segments per ray; each one is drawn thinner than the one before it.
     */
    private static final int RAY_STEPS = 5;
    /** Length of the corner-colored end of each frame edge. */
    private static final float CORNER_LENGTH = 0.25f;
    /** Glow toward white while something is held; the flash adds its own on top, capped at full. */
    private static final float HOLD_GLOW = 0.25f;
    private static final float FLASH_GLOW = 0.8f;
    /** Extra line width, as a fraction, at the flash's peak. */
    private static final float FLASH_WIDEN = 0.6f;
    /** Shake amplitude, in blocks, at the impulse's peak. */
    private static final float SHAKE_BLOCKS = 0.06f;
    /** Low-fuel read: per-tick chance of the frame dropping out. */
    private static final float LOW_FUEL_DROPOUT = 0.06f;
    /** INWARD echo: period and loop length, in ticks. */
    private static final int INWARD_ECHO_INTERVAL = 80;
    private static final int INWARD_ECHO_TICKS = 30;
    /** OUTWARD/FORWARD echo: period and loop length, in ticks. */
    private static final int PUSH_ECHO_INTERVAL = 60;
    private static final int PUSH_ECHO_TICKS = 20;
    private static final float ECHO_WIDTH = 0.03125f;
    /** How far, in blocks, the echo loop travels. */
    private static final float ECHO_REACH = 0.4f;
    /** The edge arc re-rolls on this period, in ticks. */
    private static final int ARC_TICKS = 4;
    /** Arc length as a share of its edge. */
    private static final float ARC_SHARE = 0.35f;
    /** Clamp on the arc's drawn length, in blocks. */
    private static final float ARC_MIN = 0.4f;
    private static final float ARC_MAX = 2.5f;
    /** Arc length per lightning segment, in blocks. */
    private static final float ARC_STEP = 0.12f;
    /** Lateral stray of the arcs, in blocks. */
    private static final float ARC_STRAY = 0.1f;

    /** Impact arcs are drawn plain white. */
    private static final Vector4f IMPACT_ARC_COLOR = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
    /** Lifetime of an impact arc, in milliseconds. */
    private static final long IMPACT_ARC_MS = 450L;
    /** The fraction of an impact arc's life spent growing toward the border. */
    private static final float IMPACT_ARC_CRAWL = 0.35f;
    /** Glow for the edge arcs; the outline buffer is unlit, so the color has to carry the brightness. */
    private static final float ARC_GLOW = 0.7f;

    /**
     * Shared by every renderer instance. Its scratch vectors are overwritten for every piece, so
     * it carries no state from one call to the next.
     */
    private static final ZoneFrame FRAME = new ZoneFrame();

    private final Look look;
    private final Function<T, AABB> boxGetter;
    private final Function<T, FieldFrameAnimation> animationGetter;
    /**
     * Must yield at least three channels in [0,1], since shade reads indices 0 to 2.
     */
    private final Function<T, float[]> colorGetter;
    /**
     * May return null, which makes the frame and echo draw plain edges without corner coloring.
     */
    private final Function<T, float[]> cornerColorGetter;

    public FieldOutlineRenderer(BlockEntityRendererProvider.Context context, Look look,
                                Function<T, AABB> boxGetter, Function<T, FieldFrameAnimation> animationGetter,
                                Function<T, float[]> colorGetter) {
        // This constructor supplies a getter that always returns null, so its frames never get
        // corner colors.
        this(context, look, boxGetter, animationGetter, colorGetter, be -> null);
    }

    public FieldOutlineRenderer(BlockEntityRendererProvider.Context context, Look look,
                                Function<T, AABB> boxGetter, Function<T, FieldFrameAnimation> animationGetter,
                                Function<T, float[]> colorGetter, Function<T, float[]> cornerColorGetter) {
        this.look = look;
        this.boxGetter = boxGetter;
        this.animationGetter = animationGetter;
        this.colorGetter = colorGetter;
        this.cornerColorGetter = cornerColorGetter;
    }

    @Override
    public void render(T be, float partialTicks, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        if (be.isRemoved()) return;
        FieldFrameAnimation anim = animationGetter.apply(be);
        float e = anim.getExtent(partialTicks);
        // Mixing the position hash spreads nearby blocks apart, so their dropouts, echoes and arcs
        // are not in step.
        int seed = Mth.murmurHash3Mixer(be.getBlockPos().hashCode());
        // The dropout roll is keyed on whole ticks, so a dropped tick hides the frame for every
        // frame rendered in it, on about 6% of ticks.
        if (e <= 0f || (anim.isLowFuel()
                && random(seed, anim.getTicks()) < LOW_FUEL_DROPOUT)) return;
        AABB box = boxGetter.apply(be);
        float[] c = colorGetter.apply(be);
        float[] corner = cornerColorGetter.apply(be);
        // One glow ramp: the hold glow while something is caught, plus the flash, capped at full.
        float flash = anim.getFlash(partialTicks);
        // Example: holding with a half-faded flash gives 0.25 + 0.8 × 0.5 = 0.65. Full hold plus a
        // fresh flash gives 1.05, which is capped to 1 (pure white).
        float glow = Math.min(1f, HOLD_GLOW * anim.getHold(partialTicks) + FLASH_GLOW * flash);
        Vector4f col = shade(c, glow);
        Vector4f cornerCol = corner == null ? null : shade(corner, glow);
        VertexConsumer lines = buffers.getBuffer(PonderRenderTypes.outlineSolid());

        // The emitter sits behind the block face nearest the zone, so the frame grows out toward it.
        net.minecraft.world.phys.Vec3 origin = new net.minecraft.world.phys.Vec3(0.5, 0.5, 0.5);
        // getNearest picks the axis with the largest component of the vector from the block centre
        // to the zone centre. A zone centred at (0.5, 3.5, 0.5) gives UP.
        Direction facing = Direction.getNearest(box.getCenter().subtract(origin));
        // With an emitterDepth of 0.1, the emitter sits 0.4 from the block centre, 0.1 inside the
        // facing face.
        Vec3 emitter = origin.relative(facing, 0.5 - look.emitterDepth());

        AABB full = unfold(box, e, emitter);
        // Shake: a damped jitter applied to the pose while the frame is drawn.
        float shake = SHAKE_BLOCKS * anim.getShake(partialTicks);
        // The seed's low byte shifts the shake phase per block, and the distinct frequencies 47,
        // 53 and 59 keep the three axes from moving together.
        double t = anim.getTicks() + partialTicks + (seed & 0xFF);
        // The push/pop pair confines the shake translation to the frame; everything drawn after
        // popPose stays still.
        pose.pushPose();
        pose.translate(shake * Math.sin(t * 47.0), shake * Math.sin(t * 53.0), shake * Math.sin(t * 59.0));
        // At the flash peak the line widens by 60%, from 0.0625 to 0.1 blocks.
        FRAME.draw(pose, lines, full, LINE_WIDTH * (1f + FLASH_WIDEN * flash), col, cornerCol);
        pose.popPose();
        renderProjectorRays(full, facing, emitter, pose, lines, col);

        // The detail waits until the frame has fully formed, and doesn't ride the shake above.
        if (e >= 1f) {
            renderEcho(anim, partialTicks, seed, box, facing, pose, lines, col, cornerCol);
            renderArc(anim, seed, box, pose, lines, shade(c, ARC_GLOW));
            // Impact arcs are timed by wall-clock milliseconds, while the tick value passed here
            // only drives the arc's jitter.
            renderImpactArcs(be.getBlockPos(), box, anim.getTicks(), pose, lines);
        }
    }

    /** Stateless unit float for an integer-derived hash — divides the top 24 bits by 2^24, the full [0,1) span of a float mantissa. */
    private static float random(int seed, int i) {
        // Golden-ratio multiplier, 0x9E3779B9 as a signed int.
        return (Mth.murmurHash3Mixer(seed + i * -1640531527) >>> 8) / 16777216f;
    }

    /**
     * Each channel moves toward 1 by glow: with glow 0.5 a channel of 0.2 becomes 0.6. Alpha is
     * always 1.
     */
    private static Vector4f shade(float[] rgb, float glow) {
        return new Vector4f(rgb[0] + (1f - rgb[0]) * glow, rgb[1] + (1f - rgb[1]) * glow,
            rgb[2] + (1f - rgb[2]) * glow, 1f);
    }

    /** Grows the box out of the emitter by the eased extent. */
    private static AABB unfold(AABB box, float extent, Vec3 emitter) {
        if (extent >= 1f) return box;
        // Ease-out cube: the frame whips out of the emitter and settles firm.
        float rest = 1f - extent;
        // Example: an extent of 0.5 leaves rest 0.5, giving e = 1 − 0.125 = 0.875, so the frame is
        // mostly out at half time.
        double e = 1.0 - rest * rest * rest;
        // Every bound is lerped from the emitter point, so at e = 0 the box collapses onto the
        // emitter.
        return new AABB(Mth.lerp(e, emitter.x, box.minX), Mth.lerp(e, emitter.y, box.minY),
            Mth.lerp(e, emitter.z, box.minZ), Mth.lerp(e, emitter.x, box.maxX),
            Mth.lerp(e, emitter.y, box.maxY), Mth.lerp(e, emitter.z, box.maxZ));
    }

    /** Tapering rays from around the emitter toward the four corners of the frame's near face, reaching halfway. */
    private void renderProjectorRays(AABB box, Direction facing, Vec3 emitter, PoseStack pose,
                                     VertexConsumer lines, Vector4f col) {
        int a = facing.getAxis().ordinal();
        // u and v are the two axes other than the facing axis, taken in cyclic order.
        int u = (a + 1) % 3;
        int v = (a + 2) % 3;
        double[] lo = { box.minX, box.minY, box.minZ };
        double[] hi = { box.maxX, box.maxY, box.maxZ };
        // When the facing is positive the zone lies on the positive side of the emitter, so its
        // near face is at the minimum along that axis.
        double near = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE
            ? lo[a] : hi[a];
        double[] mid = { emitter.x, emitter.y, emitter.z };
        float spread = look.raySpread();
        for (int i = 0; i < 4; i++) {
            // The two low bits of i choose the sign on u and on v, giving all four corners of the
            // near face.
            boolean du = (i & 1) == 0;
            boolean dv = (i & 2) == 0;
            // Ray starts stay at the emitter's depth but are pushed sideways by ±spread, so the
            // four rays do not start from one point.
            Vector3d start = point(a, mid[a], u, mid[u] + (du ? -spread : spread),
                v, mid[v] + (dv ? -spread : spread));
            Vector3d corner = point(a, near, u, du ? lo[u] : hi[u], v, dv ? lo[v] : hi[v]);
            Vector3d prev = start;
            for (int s = 1; s <= RAY_STEPS; s++) {
                // With RAY_REACH 0.5, step 1 sits at 0.1 of the way to the corner and step 5 at
                // 0.5.
                Vector3d p = start.lerp(corner, (float) s / RAY_STEPS * RAY_REACH, new Vector3d());
                // The width tapers from 0.025 on the first segment down to 0.005 on the fifth.
                float width = RAY_WIDTH * (RAY_STEPS - s + 1) / RAY_STEPS;
                FRAME.line(pose, lines, prev, p, width, col);
                prev = p;
            }
        }
    }

    /**
     * A periodic loop travelling off the zone by up to {@link #ECHO_REACH}: INWARD shrinks in onto
     * the zone, OUTWARD expands out of it, FORWARD moves out along the facing.
     */
    private static void renderEcho(FieldFrameAnimation anim, float partialTicks, int seed, AABB box,
                                   Direction facing, PoseStack pose, VertexConsumer lines, Vector4f col,
                                   Vector4f cornerColor) {
        FieldFrameAnimation.Echo echo = anim.getEcho();
        boolean inward = echo == FieldFrameAnimation.Echo.INWARD;
        int interval = inward ? INWARD_ECHO_INTERVAL : PUSH_ECHO_INTERVAL;
        int loopTicks = inward ? INWARD_ECHO_TICKS : PUSH_ECHO_TICKS;
        // floorMod keeps the phase non-negative even for a negative seed. Example: with the inward
        // period of 80 and loop of 30, the loop shows for the first 30 ticks of every 80 and is
        // skipped for the rest.
        float phase = Math.floorMod(anim.getTicks() + seed, interval) + partialTicks;
        if (phase >= loopTicks) return;
        float u = phase / loopTicks;
        // At u = 0.5 both curves give 0.3 blocks. INWARD starts 0.4 off the zone and closes to 0,
        // while OUTWARD and FORWARD start at 0 and ease out to 0.4.
        double grow = ECHO_REACH * (inward ? 1.0 - u * u : 1.0 - (1.0 - u) * (1.0 - u));
        // INWARD settles solid at the surface; OUTWARD and FORWARD start solid and dissolve.
        float width = ECHO_WIDTH * (inward ? u : 1f - u);
        // FORWARD slides the whole box along the facing instead of inflating it on every side.
        AABB loop = echo == FieldFrameAnimation.Echo.FORWARD
            ? box.move(facing.getStepX() * grow, facing.getStepY() * grow, facing.getStepZ() * grow)
            : box.inflate(grow);
        FRAME.draw(pose, lines, loop, width, col, cornerColor);
    }

    /** Now and then, a lightning arc along part of a random edge of the zone. */
    private void renderArc(FieldFrameAnimation anim, int seed, AABB box, PoseStack pose,
                           VertexConsumer lines, Vector4f col) {
        int t = anim.getTicks();
        int window = t / ARC_TICKS;
        // The roll is made once per 4-tick window, so an arc, once rolled, stays for the whole
        // window.
        if (random(seed + 1, window) >= look.arcChance()) return;
        // The 12 box edges are indexed 0 to 11, and the clamp keeps the index inside that range.
        int side = Math.min(11, (int) (random(seed + 2, window) * 12f));
        // side / 4 picks the edge's axis, and the two low bits pick which of its four parallel
        // edges. Example: side 6 gives axis 1 (Y), lo on u and hi on v.
        int a = side / 4;
        int u = (a + 1) % 3;
        int v = (a + 2) % 3;
        double[] lo = { box.minX, box.minY, box.minZ };
        double[] hi = { box.maxX, box.maxY, box.maxZ };
        double du = (side & 1) == 0 ? lo[u] : hi[u];
        double dv = (side & 2) == 0 ? lo[v] : hi[v];
        // A share of the edge, clamped, and never longer than the edge itself.
        double run = hi[a] - lo[a];
        // Example: a 4-block edge gives 1.4; a 10-block edge gives 3.5, clamped to 2.5; a
        // 0.2-block edge gives 0.4 from the clamp, cut back to 0.2 by the edge length.
        double arcLength = Math.min(run, Math.clamp(run * ARC_SHARE, ARC_MIN, ARC_MAX));
        // The start is drawn from the remaining slack, so the arc always ends on the edge.
        double at = lo[a] + random(seed + 3, window) * (run - arcLength);
        // One segment per ARC_STEP, at least three.
        int bends = Math.max(3, (int) Math.ceil(arcLength / ARC_STEP));
        LightningArc.draw(pose, lines,
            point(a, at, u, du, v, dv), point(a, at + arcLength, u, du, v, dv),
            bends, ARC_STRAY, 0, ARC_WIDTH, col, seed, t);
    }

    /**
     * Every strong ripple on this field fans a few lightning arcs from its contact point to the
     * border of the hit face: they grow out to the border, then retract from the contact as they fade.
     */
    private void renderImpactArcs(BlockPos pos, AABB box, int tick, PoseStack pose, VertexConsumer lines) {
        // Ripple start times are compared against wall-clock milliseconds, so impact arcs run at
        // real time regardless of the tick rate.
        long now = System.currentTimeMillis();
        for (ClientFieldShimmers.Ripple ripple : ClientFieldShimmers.ripples()) {
            float arcLife = (now - ripple.start()) / (float) IMPACT_ARC_MS;
            // Expired ripples, weak ones with power below 1 and ripples on other fields are
            // skipped.
            if (arcLife >= 1f
                || ripple.power() < 1f
                || !ripple.field().equals(pos)) continue;
            // Re-base the contact relative to this block.
            Vec3 contact = ripple.localContact().subtract(Vec3.atLowerCornerOf(pos));
            Vector3d origin = new Vector3d(contact.x, contact.y, contact.z);
            int arcSeed = Long.hashCode(ripple.start()) ^ pos.hashCode();
            // The fan has 2 to 4 arcs, and firstEdge rotates which side of the face gets the first
            // one.
            int fan = 2 + (int) (random(arcSeed, 0) * 3f);
            int firstEdge = (int) (random(arcSeed, 1) * 4f);
            // Example: at 20% of life, grow is 0.57 and retract is 0; at 75%, grow is 1 and
            // retract is 0.5. Arcs reach the border at 35% of life and start retracting from the
            // contact at 50%.
            float grow = Math.min(1f, arcLife / IMPACT_ARC_CRAWL);
            float retract = Math.max(0f, (arcLife - 0.5f) * 2f);
            for (int i = 0; i < fan; i++) {
                // Consecutive edges modulo 4 send each arc of a fan to a different side of the
                // face.
                Vector3d target = onFaceBorder(box, ripple.face(), (firstEdge + i) % 4, random(arcSeed, 2 + i));
                Vector3d from = new Vector3d(origin).lerp(target, retract);
                Vector3d to = new Vector3d(origin).lerp(target, grow);
                // At least three bends are drawn even when from and to coincide.
                int bends = Math.max(3, (int) Math.ceil(from.distance(to) / ARC_STEP));
                LightningArc.draw(pose, lines, from, to,
                    bends, ARC_STRAY, 0, ARC_WIDTH * 1.5f * (1f - retract), IMPACT_ARC_COLOR, arcSeed + i * 31, tick);
            }
        }
    }

    /** A point on the border of one box face: {@code edge} picks the side, {@code along} walks it. */
    private static Vector3d onFaceBorder(AABB box, Direction face, int edge, float along) {
        int a = face.getAxis().ordinal();
        int u = (a + 1) % 3;
        int v = (a + 2) % 3;
        double[] lo = { box.minX, box.minY, box.minZ };
        double[] hi = { box.maxX, box.maxY, box.maxZ };
        // depth is the coordinate of the face's plane along its axis.
        double depth = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? hi[a] : lo[a];
        // Edges 0 and 1 are the low and high u sides, walked along v; edges 2 and 3 are the low
        // and high v sides, walked along u.
        if (edge < 2) {
            return point(a, depth, u, edge == 0 ? lo[u] : hi[u], v, Mth.lerp(along, lo[v], hi[v]));
        }
        return point(a, depth, u, Mth.lerp(along, lo[u], hi[u]), v, edge == 2 ? lo[v] : hi[v]);
    }

    /** Builds a point from components given by axis index rather than x/y/z names. */
    private static Vector3d point(int a, double atA, int u, double atU, int v, double atV) {
        // Component index 0 is x, 1 is y and 2 is z, matching Axis ordinal order.
        return new Vector3d().setComponent(a, atA).setComponent(u, atU).setComponent(v, atV);
    }

    @Override
    public boolean shouldRenderOffScreen(T be) {
        // The frame reaches well beyond the block itself.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(T be) {
        // The culling box reaches 24 blocks from the block in every direction.
        return new AABB(be.getBlockPos()).inflate(24);
    }

    /**
     * The zone outline. With a corner color, each edge is drawn as corner-colored ends and a plain
     * middle; without one, as plain box edges.
     */
    private static final class ZoneFrame extends AABBOutline {
        private final Vector3f pieceMin = new Vector3f();
        private final Vector3f pieceMax = new Vector3f();

        ZoneFrame() {
            // draw always receives its box as an argument, so the box given to the superclass is
            // never the one drawn here.
            super(new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0));
        }

        void draw(PoseStack pose, VertexConsumer lines, AABB box, float width,
                  Vector4f color, Vector4f cornerColor) {
            Vector3f min = new Vector3f((float) box.minX, (float) box.minY, (float) box.minZ);
            Vector3f max = new Vector3f((float) box.maxX, (float) box.maxY, (float) box.maxZ);
            if (cornerColor == null) {
                renderBoxEdges(pose, lines, min, max, width, color, LightTexture.FULL_BRIGHT, false);
                return;
            }
            PoseStack.Pose lastPose = pose.last();
            float half = width / 2f;
            for (int a = 0; a < 3; a++) {
                int u = (a + 1) % 3;
                int v = (a + 2) % 3;
                float lo = min.get(a);
                float hi = max.get(a);
                // The corner length is capped at half the edge, so both ends meet without
                // overlapping: a 0.3-block edge gets 0.15 per end.
                float corner = Math.min(CORNER_LENGTH, (hi - lo) / 2f);
                for (int m = 0; m < 4; m++) {
                    float su = (m & 1) == 0 ? min.get(u) : max.get(u);
                    float sv = (m & 2) == 0 ? min.get(v) : max.get(v);
                    // The ends reach half a line width past the edge endpoints, so the three
                    // pieces meeting at a corner close into a solid joint.
                    piece(lastPose, lines, a, lo - half, lo + corner, u, su, v, sv, half, cornerColor);
                    // The plain middle is drawn only when the two corner ends leave a gap between
                    // them.
                    if (hi - corner > lo + corner) {
                        piece(lastPose, lines, a, lo + corner, hi - corner, u, su, v, sv, half, color);
                    }
                    piece(lastPose, lines, a, hi - corner, hi + half, u, su, v, sv, half, cornerColor);
                }
            }
        }

        /** A single cuboid line segment. */
        void line(PoseStack pose, VertexConsumer lines, Vector3d from, Vector3d till, float width, Vector4f color) {
            bufferCuboidLine(pose, lines, Vec3.ZERO, from, till, width, color, LightTexture.FULL_BRIGHT, false);
        }

        /** One edge piece: along {@code a} from {@code start} to {@code end}, centered on the other axes' station. */
        private void piece(PoseStack.Pose pose, VertexConsumer lines, int a, float start, float end,
                                  int u, float su, int v, float sv, float half, Vector4f color) {
            // The piece is a cuboid one line width thick across u and v, centred on the edge's
            // station.
            pieceMin.setComponent(a, start).setComponent(u, su - half).setComponent(v, sv - half);
            pieceMax.setComponent(a, end).setComponent(u, su + half).setComponent(v, sv + half);
            bufferCuboid(pose, lines, pieceMin, pieceMax, color, LightTexture.FULL_BRIGHT, false);
        }
    }
}
