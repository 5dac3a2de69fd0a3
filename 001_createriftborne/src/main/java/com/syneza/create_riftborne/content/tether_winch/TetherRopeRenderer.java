/*
 * Client render hook that runs after translucent blocks and walks every client-active winch that
 * has a tethered player in this level. For each one it advances the rope simulation at most once
 * per game tick, feeds the local player's HUD, and draws the rope as a tapered four-sided tube
 * into one shared entity-cutout buffer, which is flushed at the end. Per-winch client state such
 * as clientRopeTick, clientPrevRopeLen and clientDrumWind lives on TetherWinchBlockEntity and is
 * read and written here. The simulation step uses tick-end positions (partial 1.0), while drawing
 * uses partial-tick positions. The drum exit and player end are recomputed for each, so the drawn
 * ends follow the winch and the player smoothly between ticks. The public drawRope overloads take
 * either per-point block light or one packed light for the whole rope.
 */
package com.syneza.create_riftborne.content.tether_winch;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * The client end of the tether: for every active winch with a tethered player, steps the rope
 * simulation ({@code TetherWinchBlockEntity.tickRope}) once per game tick and draws the rope as a thin
 * tube from the drum's exit point to the player.
 *
 * <p>Coordinates: positions inside ship plots are projected out ({@code ShipPhysics.projectOutOfPlot}).
 * The rope points are interpolated between ticks by the render partial, and both ends are pinned to this
 * frame's drum exit ({@link #drumExit}) and player end ({@link #playerEnd}).
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "create_riftborne")
public final class TetherRopeRenderer {

    private static final ResourceLocation ROPE_TEX =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/entity/tether_rope.png");

    /** Cylinder cross-section sides. */
    private static final int SIDES = 4;

    /** Rope thickness in texture pixels. */
    private static final int ROPE_PX = 3;

    /** Ring radius in blocks: the 4-sided ring is ROPE_PX / 16 blocks wide across its flats. */
    private static final float RADIUS = 0.13258252f;

    /** Blocks of rope per texture repeat. */
    private static final float TILE_LEN = 1.0f;

    /** Neutral tint: the rope wears its own texture colours. */
    public static final float[] NO_TINT = {1f, 1f, 1f};

    /**
     * Taper: over the last {@code TAPER_LEN} blocks toward the player end the rope thins from full
     * RADIUS to {@code RADIUS * TIP_FACTOR}.
     */
    private static final float TAPER_LEN = 0.35f;
    /**
     * With 0.2, the ring at the player end is a fifth of RADIUS; drawRope blends toward it with
     * smoothstep over TAPER_LEN.
     */
    private static final float TIP_FACTOR = 0.2f;

    private TetherRopeRenderer() {}

    /** Steps and draws every client-side tether rope after translucent blocks. */
    @SubscribeEvent
    static void onRenderLevel(final RenderLevelStageEvent event) {
        // The handler fires for every stage, and all stages but this one return immediately, so
        // ropes are stepped and drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        final Minecraft mc = Minecraft.getInstance();
        final Level level = mc.level;
        if (level == null) return;

        final float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        final Vec3 cam = event.getCamera().getPosition();

        final MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // Every rope shares this one buffer, and nothing in it is drawn until endBatch after the
        // loop.
        final VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(ROPE_TEX));
        final PoseStack.Pose ps = event.getPoseStack().last();

        // The rope is stepped at most once per game tick, and not while the game is paused.
        final boolean paused = mc.isPaused();
        final long gameTick = level.getGameTime();

        for (final TetherWinchBlockEntity be : TetherWinchBlockEntity.clientActive()) {
            if (be.isRemoved() || be.getLevel() != level) continue;
            if (ShipPhysics.isInRemovedPlot(level, be.getBlockPos())) continue; // its ship plot was removed
            final UUID id = be.getTetheredPlayer();
            // Winches without a tethered player draw no rope and also skip their effects tick
            // below.
            if (id == null) continue;

            final Player p = level.getPlayerByUUID(id);
            if (p == null) { be.clearRope(); continue; } // player not in this level: don't leave a frozen rope

            final double range = be.range();
            final Vec3 anchorLogical = be.anchor();
            final Vec3 playerWorld = ShipPhysics.projectOutOfPlot(level, p.position());
            // Fraction of range reached: 10 blocks out with range 20 gives 0.5; a range of 0 gives
            // 0 instead of dividing by zero.
            final double frac = range > 0 ? playerWorld.distanceTo(anchorLogical) / range : 0.0;
            // clientRopeTick holds the game tick last stepped, so several frames within one tick
            // step the rope only once; while paused the rope keeps its last state but is still
            // drawn.
            if (!paused && be.clientRopeTick != gameTick) {
                be.clientRopeTick = gameTick;
                // The drum winds by how much the span changed since the last tick.
                final Vec3 endTick = playerEnd(level, p, 1.0f, anchorLogical);
                final Vec3 originTick = drumExit(anchorLogical, be.drumAxisWorld(), endTick);
                final double dist = originTick.distanceTo(endTick);
                // A negative clientPrevRopeLen marks that there is no earlier sample; seeding it
                // with dist makes the first wind step zero.
                if (be.clientPrevRopeLen < 0.0) be.clientPrevRopeLen = dist; // first sample: no jerk
                // Example: a span that grew from 8 to 8.5 blocks gives a step of 0.5 times
                // drumWindPerBlock, added to the running clientDrumWind; a shrinking span gives a
                // negative step.
                be.clientDrumWindStep = (dist - be.clientPrevRopeLen) * TetherWinchTuning.drumWindPerBlock;
                be.clientPrevRopeLen = dist;
                be.clientDrumWind += be.clientDrumWindStep;
                // Slack fades out as the player nears the end of range.
                double taut = smoothstep(TetherWinchTuning.ropeTautStart, 1.0, frac);
                // Slack grows linearly with the span and is scaled by 1 minus taut, so once frac
                // reaches 1, taut is 1 and the slack is 0.
                double slack = (dist * TetherWinchTuning.ropeSlackPerDist + TetherWinchTuning.ropeSlackBase)
                             * (1.0 - taut);
                // ropeNoCollide is truncated to an int, and ropeClearancePx is turned from pixels
                // into blocks before being passed to tickRope.
                be.tickRope(originTick, endTick, slack, taut,
                    (int) TetherWinchTuning.ropeNoCollide, TetherWinchTuning.ropeClearancePx / 16.0);
            }

            // The local player's HUD is fed from the rope's current arc length, not from the anchor
            // distance, so a drooped rope reports its real length.
            if (mc.player != null && id.equals(mc.player.getUUID())) {
                TetherHud.update(anchorLogical, range, ropeArcLength(be));
            }

            // Interpolate between the previous and current rope points; the endpoints are re-pinned from
            // this frame's winch and player.
            final Vec3[] pts = be.getRopePoints();
            final Vec3[] prev = be.getRopeDrawPrev();
            // When getRopePoints returns null or fewer than two points, no rope is drawn for this
            // winch, but its effects still tick below.
            if (pts != null && pts.length >= 2) {
                // The anchor and drum axis are interpolated as well as the player, so the rope
                // stays attached to a winch that moves between ticks.
                final Vec3 anchorRender = be.anchorRender(partial);
                final Vec3 endRender = playerEnd(level, p, partial, anchorRender);
                final Vec3 originRender = drumExit(anchorRender, be.drumAxisWorldRender(partial), endRender);
                // Interpolation needs a previous array of the same length; before one exists, or
                // after the point count changes, the current points are drawn as they are.
                final boolean lerp = prev != null && prev.length == pts.length;
                final Vec3[] draw = new Vec3[pts.length];
                for (int i = 0; i < pts.length; i++) {
                    draw[i] = lerp ? prev[i].lerp(pts[i], partial) : pts[i];
                }
                draw[0] = originRender; // winch end: the drum exit
                draw[draw.length - 1] = endRender; // player end
                drawRope(vc, ps, draw, cam, level, NO_TINT);
            }

            // Winch effects run every frame, active only while the winch's status is STATUS_ACTIVE.
            final boolean active = be.getStatus() == TetherWinchBlockEntity.STATUS_ACTIVE;
            TetherWinchEffects.tick(be, active);
        }

        // Flushes the shared buffer once for all winches; the vertices emitted above appear only
        // from this call on.
        buffers.endBatch(RenderType.entityCutoutNoCull(ROPE_TEX));
    }

    /** Hermite ease: 0 below {@code edge0}, 1 above {@code edge1}. */
    private static double smoothstep(final double edge0, final double edge1, final double x) {
        // Example: edges 0 and 0.35 with x 0.175 give t 0.5 and a result of 0.5; clamping t makes
        // anything outside the edges return exactly 0 or 1.
        final double t = Math.clamp((x - edge0) / (edge1 - edge0), 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    /** Current arc length of the rope (sum of its segment lengths). */
    private static double ropeArcLength(final TetherWinchBlockEntity be) {
        final Vec3[] pts = be.getRopePoints();
        // An empty or one-point rope gives 0; the HUD then shows the player's distance through its
        // max.
        if (pts == null || pts.length < 2) return 0.0;
        double sum = 0.0;
        for (int i = 1; i < pts.length; i++) sum += pts[i].distanceTo(pts[i - 1]);
        return sum;
    }

    /** Rope end at the player's interpolated position, projected out of any ship plot. */
    private static Vec3 playerEnd(final Level level, final Player p, final float partial, final Vec3 anchorWorld) {
        return playerEnd(ShipPhysics.projectOutOfPlot(level, p.getPosition(partial)), p.getBbHeight(), anchorWorld);
    }

    /** The rope's player-side endpoint for a given feet position and hitbox height: mid-body, raised by
     *  {@code playerEndHeightPx} and moved {@code playerEndForwardPx} horizontally toward the winch. */
    public static Vec3 playerEnd(final Vec3 feet, final double height, final Vec3 anchorWorld) {
        // Example: feet at y 64 with a hitbox height of 1.8 give y 64.9, plus playerEndHeightPx /
        // 16.
        Vec3 end = new Vec3(feet.x, feet.y + height * 0.5 + TetherWinchTuning.playerEndHeightPx / 16.0, feet.z);
        final Vec3 flatToWinch = new Vec3(anchorWorld.x - end.x, 0, anchorWorld.z - end.z);
        // The forward shift is skipped when the player is straight above or below the anchor,
        // where the horizontal direction has no length to normalize.
        if (flatToWinch.lengthSqr() > 1e-6) {
            end = end.add(flatToWinch.normalize().scale(TetherWinchTuning.playerEndForwardPx / 16.0));
        }
        return end;
    }

    /**
     * The drum-side exit point: offset from the anchor along the spin axis by {@code ropeAxialPx}, then
     * radially toward the player by {@code ropeRadialPx} (no radial offset if the player is on the axis).
     */
    private static Vec3 drumExit(final Vec3 anchor, final Vec3 axis, final Vec3 end) {
        final Vec3 toPlayer = end.subtract(anchor);
        // Removing the component of toPlayer along axis leaves the direction around the drum; with
        // axis (0,1,0) and the player at anchor plus (3,2,0), radial is (3,0,0), which normalizes
        // to (1,0,0).
        Vec3 radial = toPlayer.subtract(axis.scale(toPlayer.dot(axis)));
        radial = radial.lengthSqr() < 1e-6 ? Vec3.ZERO : radial.normalize();
        // The pixel offsets are divided by 16 to get blocks.
        return anchor.add(axis.scale(TetherWinchTuning.ropeAxialPx / 16.0)).add(radial.scale(TetherWinchTuning.ropeRadialPx / 16.0));
    }

    /**
     * Draws the rope with one packed light per point, sampled from the block the point sits in.
     *
     * @param color RGB tint multiplied onto the texture, each component 0..1
     */
    public static void drawRope(final VertexConsumer vc, final PoseStack.Pose ps,
                                final Vec3[] pt, final Vec3 cam, final Level level, final float[] color) {
        final int[] lightAt = new int[pt.length];
        for (int i = 0; i < pt.length; i++) {
            // BlockPos.containing floors each coordinate, so every point takes the packed light of
            // the block it lies in, and the shading changes along the rope.
            lightAt[i] = LevelRenderer.getLightColor(level, BlockPos.containing(pt[i]));
        }
        drawRope(vc, ps, pt, cam, lightAt, color);
    }

    /**
     * Draws the rope with the same packed light for every point.
     */
    public static void drawRope(final VertexConsumer vc, final PoseStack.Pose ps,
                                final Vec3[] pt, final Vec3 cam, final int packedLight, final float[] color) {
        final int[] lightAt = new int[pt.length];
        for (int i = 0; i < pt.length; i++) lightAt[i] = packedLight;
        drawRope(vc, ps, pt, cam, lightAt, color);
    }

    /**
     * Body of the rope: a ring of vertices per point along a parallel-transported frame, stitched into
     * quads segment to segment, plus a cap at the last point ({@code pt[last]}, the player end). The
     * texture runs along the arc, measured from the player end, and the ring radius tapers toward it.
     */
    private static void drawRope(final VertexConsumer vc, final PoseStack.Pose ps,
                                 final Vec3[] pt, final Vec3 cam, final int[] lightAt, final float[] color) {
        // The render loop here passes only arrays of two or more points, which the tangent, arc
        // and cap code below index into.
        final int n = pt.length;

        // Parallel-transported frames: tangents from the neighbouring points, the first frame seeded off a
        // reference axis, each next one transported from its predecessor.
        final Vec3[] tan = new Vec3[n];
        for (int i = 0; i < n; i++) {
            // End points use a one-sided difference to their only neighbour and interior points a
            // central difference over both; coincident neighbours fall back to straight up.
            final Vec3 a = pt[Math.max(0, i - 1)];
            final Vec3 b = pt[Math.min(n - 1, i + 1)];
            final Vec3 t = b.subtract(a);
            tan[i] = t.lengthSqr() < 1e-9 ? new Vec3(0, 1, 0) : t.normalize();
        }
        final Vec3[] uAxis = new Vec3[n];
        final Vec3[] vAxis = new Vec3[n];
        // X is the reference when the first tangent is nearly vertical, because projecting Y off a
        // near-vertical tangent would leave almost nothing to normalize.
        final Vec3 ref = Math.abs(tan[0].y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = ref.subtract(tan[0].scale(ref.dot(tan[0])));
        u = u.lengthSqr() < 1e-9 ? new Vec3(1, 0, 0) : u.normalize();
        uAxis[0] = u;
        vAxis[0] = tan[0].cross(u).normalize();
        for (int i = 1; i < n; i++) {
            final Vec3 prevU = uAxis[i - 1];
            // Each u is the previous u with its part along the new tangent removed, so the square
            // ring follows the rope without twisting between points; if almost nothing remains,
            // the previous u is reused. v is then the tangent crossed with u.
            Vec3 pu = prevU.subtract(tan[i].scale(prevU.dot(tan[i])));
            pu = pu.lengthSqr() < 1e-9 ? uAxis[i - 1] : pu.normalize();
            uAxis[i] = pu;
            vAxis[i] = tan[i].cross(pu).normalize();
        }

        // Arc length along the drawn points.
        final float[] arc = new float[n];
        float acc = 0;
        for (int i = 0; i < n; i++) {
            if (i > 0) acc += (float) pt[i].distanceTo(pt[i - 1]);
            arc[i] = acc;
        }
        final float total = arc[n - 1];
        final float[] vCoord = new float[n];
        final float[] ringR = new float[n];
        for (int i = 0; i < n; i++) {
            // Example: a total of 10 gives v 10 at the winch end and 0 at the player end, one
            // texture repeat per block, so the texture stays fixed to the player end as the rope
            // lengthens.
            vCoord[i] = (total - arc[i]) / TILE_LEN; // distance from the player end
            // Taper keyed off the distance from the player end, like the texture.
            ringR[i] = RADIUS * (float) (TIP_FACTOR + (1.0 - TIP_FACTOR) * smoothstep(0.0, TAPER_LEN, total - arc[i]));
        }

        // Ring directions — ends 0 and SIDES overlap, so the mesh closes without a seam.
        final float[] cos = new float[SIDES + 1];
        final float[] sin = new float[SIDES + 1];
        for (int k = 0; k <= SIDES; k++) {
            // With SIDES 4 the angles are 0, 90, 180, 270 and 360 degrees; the last one repeats
            // the first position but carries texture u 1 instead of 0.
            final double ang = 2.0 * Math.PI * k / SIDES;
            cos[k] = (float) Math.cos(ang);
            sin[k] = (float) Math.sin(ang);
        }

        // One quad per side per segment.
        for (int i = 0; i < n - 1; i++) {
            for (int k = 0; k < SIDES; k++) {
                // Per quad the order is next ring at k+1, this ring at k+1, this ring at k, then
                // next ring at k; texture u runs k / SIDES around the ring, and v comes from
                // vCoord.
                emit(vc, ps, pt[i + 1], uAxis[i + 1], vAxis[i + 1], cos[k + 1], sin[k + 1], (k + 1) / (float) SIDES, vCoord[i + 1], lightAt[i + 1], cam, color, ringR[i + 1]);
                emit(vc, ps, pt[i], uAxis[i], vAxis[i], cos[k + 1], sin[k + 1], (k + 1) / (float) SIDES, vCoord[i], lightAt[i], cam, color, ringR[i]);
                emit(vc, ps, pt[i], uAxis[i], vAxis[i], cos[k], sin[k], k / (float) SIDES, vCoord[i], lightAt[i], cam, color, ringR[i]);
                emit(vc, ps, pt[i + 1], uAxis[i + 1], vAxis[i + 1], cos[k], sin[k], k / (float) SIDES, vCoord[i + 1], lightAt[i + 1], cam, color, ringR[i + 1]);
            }
        }

        // Cap at the player end: one triangle per side, drawn as a quad with a repeated center vertex.
        final int e = n - 1;
        final Vec3 ce = pt[e];
        final Vec3 ue = uAxis[e];
        final Vec3 ve = vAxis[e];
        final Vec3 nrm = tan[e];
        final float rr = ringR[e];
        for (int k = 0; k < SIDES; k++) {
            final Vec3 a = ce.add(ue.scale(cos[k]).add(ve.scale(sin[k])).scale(rr));
            final Vec3 b = ce.add(ue.scale(cos[k + 1]).add(ve.scale(sin[k + 1])).scale(rr));
            // All four cap vertices share u 0.5 and the tip's v, and they face along the last
            // tangent, which points out of the rope at the player end.
            emitAt(vc, ps, ce, cam, 0.5f, vCoord[e], lightAt[e], color, nrm);
            emitAt(vc, ps, a, cam, 0.5f, vCoord[e], lightAt[e], color, nrm);
            emitAt(vc, ps, b, cam, 0.5f, vCoord[e], lightAt[e], color, nrm);
            emitAt(vc, ps, ce, cam, 0.5f, vCoord[e], lightAt[e], color, nrm);
        }
    }

    /** One ring vertex at {@code center + radius * (u*cos + v*sin)}, with that direction as its normal. */
    private static void emit(final VertexConsumer vc, final PoseStack.Pose ps, final Vec3 center,
                             final Vec3 u, final Vec3 v, final float cos, final float sin,
                             final float texU, final float texV, final int light, final Vec3 cam,
                             final float[] color, final float radius) {
        final double nx = u.x * cos + v.x * sin;
        final double ny = u.y * cos + v.y * sin;
        final double nz = u.z * cos + v.z * sin;
        // Subtracting the camera in double precision before the cast to float keeps vertices
        // precise at large world coordinates.
        final float px = (float) (center.x - cam.x + nx * radius);
        final float py = (float) (center.y - cam.y + ny * radius);
        final float pz = (float) (center.z - cam.z + nz * radius);
        // The normal is the radial direction, which is unit length because u and v are
        // perpendicular unit vectors; setNormal with the pose transforms it to match the position.
        vc.addVertex(ps.pose(), px, py, pz).setColor(color[0], color[1], color[2], 1f)
                .setUv(texU, texV).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(ps, (float) nx, (float) ny, (float) nz);
    }

    /**
     * A single vertex at {@code p} with the given normal, used for the cap.
     */
    private static void emitAt(final VertexConsumer vc, final PoseStack.Pose ps, final Vec3 p,
                               final Vec3 cam, final float texU, final float texV, final int light,
                               final float[] color, final Vec3 nrm) {
        // Unlike emit, this takes an explicit point and normal, so the cap can face along the
        // tangent instead of outward from the ring.
        vc.addVertex(ps.pose(), (float) (p.x - cam.x), (float) (p.y - cam.y), (float) (p.z - cam.z))
                .setColor(color[0], color[1], color[2], 1f)
                .setUv(texU, texV).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(ps, (float) nrm.x, (float) nrm.y, (float) nrm.z);
    }

}
