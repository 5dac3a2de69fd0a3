/*
 * Simulates a rope as a chain of points between a pinned anchor and a pinned end. step and
 * stepSolid both start with begin, which builds the chain on first use and Verlet-integrates the
 * free points. They then repeatedly relax segment lengths and resolve terrain collisions, and
 * finally settle points that are at rest. The instance owns the pts and prev arrays, and points()
 * exposes the live array. The static helpers work on arrays the caller supplies.
 */
package com.syneza.create_riftborne.content.tether_winch;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Verlet-integrated chain of points between two world endpoints: each point keeps its
 * velocity implicitly, and a length relaxation keeps the chain together. Slack is spread
 * over the segments so the rope sags; collision shapes of the world keep it out of terrain.
 */
public final class VerletRope {

    private static final double GRAVITY = 0.018;
    private static final double DAMP = 0.9;
    private static final int ITERATIONS = 16;

    /**
     * begin divides by this count, so it must be at least 1; the chain holds segments + 1 points.
     */
    private final int segments;
    private Vec3[] pts;
    /**
     * Positions after the previous integration; pts[i] minus prev[i] is the implicit velocity.
     */
    private Vec3[] prev;

    public VerletRope(int segments) {
        this.segments = segments;
    }

    /** Points from anchor to end; valid after the first step. */
    public Vec3[] points() {
        // Returns the internal array itself, so the caller sees each later step and any write
        // feeds into the next one.
        return pts;
    }

    /**
     * One frame: simulate, relax and collide the points. Slack length is spread over the
     * segments; the endpoints are exact on return.
     */
    public void step(Level level, Vec3 anchor, Vec3 end, double slackBlocks) {
        // Must come first, because it allocates the arrays and integrates them before relaxation.
        double segLen = begin(anchor, end, slackBlocks);
        int n = pts.length;
        // Repeated passes let length corrections travel along the chain; one pass only adjusts
        // neighbours.
        for (int iter = 0; iter < ITERATIONS; iter++) {
            for (int i = 0; i < n - 1; i++) relax(pts, i, segLen);
            if (level != null) {
                // The endpoints are skipped so that they stay exactly at the anchor and the end.
                for (int i = 1; i < n - 1; i++) pts[i] = collide(level, pts[i]);
            }
        }
        settle(level, 0.1);
    }

    /**
     * Variant that treats each segment as a capsule of the given radius and pushes whole
     * segments out of terrain, with every point also kept within reach of both endpoints.
     */
    public void stepSolid(Level level, Vec3 anchor, Vec3 end, double slackBlocks, double radius) {
        double segLen = begin(anchor, end, slackBlocks);
        int n = pts.length;
        // These cells are skipped during collision so the blocks holding the endpoints don't push
        // the rope's first and last segments away.
        BlockPos anchorCell = BlockPos.containing(anchor);
        BlockPos endCell = BlockPos.containing(end);
        // Alternate the sweep direction each pass.
        for (int iter = 0; iter < ITERATIONS; iter++) {
            // Changing the sweep direction keeps the relaxation from piling its remaining error
            // toward one end.
            if ((iter & 1) == 0) {
                for (int i = 0; i < n - 1; i++) relax(pts, i, segLen);
            } else {
                for (int i = n - 2; i >= 0; i--) relax(pts, i, segLen);
            }
            // Keep every point within its share of rope length from both endpoints.
            for (int i = 1; i < n - 1; i++) {
                // Point i can be at most i segments from the anchor and n-1-i segments from the
                // end; with 20 segments of 0.5, point 5 is held within 2.5 of the anchor and 7.5
                // of the end.
                pts[i] = within(within(pts[i], anchor, i * segLen), end, (n - 1 - i) * segLen);
            }
            if (level != null) pushSegmentsOut(level, anchorCell, endCell, radius);
        }
        // Points resting on support lose their velocity.
        settle(level, radius + 0.05);
    }

    /** Straight chain between two points. */
    public static Vec3[] straight(Vec3 anchor, Vec3 end, int n) {
        Vec3[] out = new Vec3[n];
        for (int i = 0; i < n; i++) {
            // n must be at least 2; with n = 1 the divisor is 0 and the point becomes NaN.
            out[i] = anchor.lerp(end, (double) i / (n - 1));
        }
        return out;
    }

    /** Verlet integration of the free points; the endpoints are pinned to anchor and end. */
    public static void integrate(Vec3[] pts, Vec3[] prev, Vec3 anchor, Vec3 end,
                                 double gravity, double damp) {
        int n = pts.length;
        for (int i = 1; i < n - 1; i++) {
            Vec3 cur = pts[i];
            // Displacement since the last step, damped; a damp of 0.9 keeps 90% of it.
            Vec3 vel = cur.subtract(prev[i]).scale(damp);
            prev[i] = cur;
            pts[i] = cur.add(vel).add(0, -gravity, 0);
        }
        // The endpoints follow the current anchor and end with zero velocity, so they never drift
        // with the chain.
        pts[0] = anchor;
        prev[0] = anchor;
        pts[n - 1] = end;
        prev[n - 1] = end;
    }

    /** Relaxes segment i toward segLen; the pinned endpoints never move. */
    public static void relax(Vec3[] pts, int i, double segLen) {
        int last = pts.length - 1;
        Vec3 a = pts[i];
        Vec3 b = pts[i + 1];
        Vec3 delta = b.subtract(a);
        double d = delta.length();
        // Skips near-coincident points to avoid dividing by nearly zero.
        if (d < 1e-5) return;
        // Fractional error: d = 1.2 with segLen = 1.0 gives about 0.167, and moving one point by
        // delta * diff shortens the segment by exactly 0.2.
        double diff = (d - segLen) / d;
        boolean aPinned = i == 0;
        boolean bPinned = (i + 1) == last;
        // With one end pinned the free point takes the whole correction, and with both ends free
        // each takes half; a two-point chain doesn't move.
        if (aPinned && !bPinned) {
            pts[i + 1] = b.subtract(delta.scale(diff));
        } else if (bPinned && !aPinned) {
            pts[i] = a.add(delta.scale(diff));
        } else if (!aPinned && !bPinned) {
            Vec3 corr = delta.scale(0.5 * diff);
            pts[i] = a.add(corr);
            pts[i + 1] = b.subtract(corr);
        }
    }

    /** Nearest-face escape of a point from a box; unchanged when outside it. */
    public static Vec3 pushOutOf(Vec3 p, AABB box) {
        // Points lying exactly on a face count as outside.
        if (p.x <= box.minX || p.x >= box.maxX || p.y <= box.minY || p.y >= box.maxY
                || p.z <= box.minZ || p.z >= box.maxZ) return p;
        double dxMin = p.x - box.minX, dxMax = box.maxX - p.x;
        double dyMin = p.y - box.minY, dyMax = box.maxY - p.y;
        double dzMin = p.z - box.minZ, dzMax = box.maxZ - p.z;
        // Ties go in the order +Y, -Y, +X, -X, +Z, -Z, so an upward escape is preferred.
        double min = Math.min(Math.min(Math.min(dxMin, dxMax), Math.min(dyMin, dyMax)),
            Math.min(dzMin, dzMax));
        if (min == dyMax) return new Vec3(p.x, box.maxY, p.z);
        if (min == dyMin) return new Vec3(p.x, box.minY, p.z);
        if (min == dxMax) return new Vec3(box.maxX, p.y, p.z);
        if (min == dxMin) return new Vec3(box.minX, p.y, p.z);
        if (min == dzMax) return new Vec3(p.x, p.y, box.maxZ);
        return new Vec3(p.x, p.y, box.minZ);
    }

    // ---- internals ---------------------------------------------------------

    /** Resets the chain when its size changes and Verlet-integrates it. Returns the
     *  per-segment length now held between consecutive points. */
    private double begin(Vec3 anchor, Vec3 end, double slackBlocks) {
        int n = segments + 1;
        if (pts == null || pts.length != n) {
            pts = straight(anchor, end, n);
            // A new chain starts straight with prev equal to pts, so it has zero velocity.
            prev = pts.clone();
        }
        integrate(pts, prev, anchor, end, GRAVITY, DAMP);
        double dist = anchor.distanceTo(end);
        // The straight distance plus the slack, split evenly: a distance of 5 with slack 1 over 20
        // segments gives 0.3 each; negative slack counts as 0.
        return (dist + Math.max(0, slackBlocks)) / (n - 1);
    }

    /** Stops points that rest on support or have nearly stopped moving. */
    private void settle(Level level, double depth) {
        for (int i = 1; i < pts.length - 1; i++) {
            boolean supported = level != null && isSupported(level, pts[i], depth);
            // Setting prev to pts clears the velocity; the threshold is a movement of about 0.002
            // block.
            if (supported || pts[i].distanceToSqr(prev[i]) < 4e-6) {
                prev[i] = pts[i];
            }
        }
    }

    /** Pull p to within max of center. */
    private static Vec3 within(Vec3 p, Vec3 center, double max) {
        Vec3 d = p.subtract(center);
        double l = d.length();
        // Points already inside the sphere are left as they are; the others land exactly on its
        // surface.
        return l > max ? center.add(d.scale(max / l)) : p;
    }

    /**
     * Depenetrates every segment, sampled along its length, against the collision boxes
     * of the cells around it. The cells of the anchor and the end are skipped. For each
     * box the deepest sample wins, and the push is shared between the segment's two points.
     */
    private void pushSegmentsOut(Level level, BlockPos anchorCell, BlockPos endCell, double radius) {
        // Samples each segment at 5 points: t = 0, 0.25, 0.5, 0.75 and 1.
        final int steps = 4;
        int last = pts.length - 1;
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        for (int i = 0; i < last; i++) {
            Vec3 a = pts[i];
            Vec3 b = pts[i + 1];
            // Cells covering the segment's bounds, grown by the radius.
            int x0 = Mth.floor(Math.min(a.x, b.x) - radius);
            int x1 = Mth.floor(Math.max(a.x, b.x) + radius);
            int y0 = Mth.floor(Math.min(a.y, b.y) - radius);
            int y1 = Mth.floor(Math.max(a.y, b.y) + radius);
            int z0 = Mth.floor(Math.min(a.z, b.z) - radius);
            int z1 = Mth.floor(Math.max(a.z, b.z) + radius);
            for (int x = x0; x <= x1; x++)
                for (int y = y0; y <= y1; y++)
                    for (int z = z0; z <= z1; z++) {
                        cell.set(x, y, z);
                        if (cell.equals(anchorCell) || cell.equals(endCell)) continue;
                        VoxelShape shape = level.getBlockState(cell).getCollisionShape(level, cell);
                        if (shape.isEmpty()) continue;
                        // Only the shape's overall bounds are used, so a shape made of several
                        // boxes collides as its enclosing box.
                        AABB box = shape.bounds().move(cell);
                        double deepest = 0;
                        double at = 0;       // position along the segment, 0 = end a
                        Vec3 pushOut = null;
                        for (int k = 0; k <= steps; k++) {
                            double t = (double) k / steps;
                            Vec3 p = a.lerp(b, t);
                            Vec3 out = outOf(p, box);
                            // A positive value means the capsule overlaps the box; a sample inside
                            // the box has out = 0, so sep equals the full radius.
                            double sep = radius - out.length();
                            if (sep > deepest) {
                                deepest = sep;
                                at = t;
                                pushOut = out.lengthSqr() > 1e-12 ? out.normalize() : insideNormal(p, box);
                            }
                        }
                        if (pushOut == null) continue;
                        // The push is split by where the contact lies along the segment;
                        // pinned endpoints take no share.
                        double wa = i > 0 ? 1 - at : 0;
                        double wb = i + 1 < last ? at : 0;
                        double weight = wa * wa + wb * wb;
                        // Both weights are zero when the contact lies on a pinned endpoint, such
                        // as t = 0 on the first segment.
                        if (weight < 1e-9) continue;
                        double push = deepest / weight;
                        if (i > 0) pts[i] = pts[i].add(pushOut.scale(push * wa));
                        if (i + 1 < last) pts[i + 1] = pts[i + 1].add(pushOut.scale(push * wb));
                        // Refreshes a and b so the remaining cells test the pushed segment.
                        a = pts[i];
                        b = pts[i + 1];
                    }
        }
    }

    /** Offset from the nearest point of the box to p; zero when p is inside. */
    private static Vec3 outOf(Vec3 p, AABB box) {
        // Clamping gives the nearest point of the box, so the result is zero for points inside the
        // box or on its surface.
        return new Vec3(p.x - Math.clamp(p.x, box.minX, box.maxX),
            p.y - Math.clamp(p.y, box.minY, box.maxY),
            p.z - Math.clamp(p.z, box.minZ, box.maxZ));
    }

    /** Out of the nearest face for a point already inside. */
    private static Vec3 insideNormal(Vec3 p, AABB box) {
        // Ties go to the earliest face in the list, starting with -X.
        double[] d = {p.x - box.minX, box.maxX - p.x, p.y - box.minY,
            box.maxY - p.y, p.z - box.minZ, box.maxZ - p.z};
        Vec3[] n = {new Vec3(-1, 0, 0), new Vec3(1, 0, 0), new Vec3(0, -1, 0),
            new Vec3(0, 1, 0), new Vec3(0, 0, -1), new Vec3(0, 0, 1)};
        int best = 0;
        for (int i = 1; i < d.length; i++) if (d[i] < d[best]) best = i;
        return n[best];
    }

    /** True when the block depth below the point has a collision shape. */
    private static boolean isSupported(Level level, Vec3 p, double depth) {
        // Only tests whether the block below has any collision shape, not how high that shape
        // reaches.
        BlockPos below = BlockPos.containing(p.x, p.y - depth, p.z);
        return !level.getBlockState(below).getCollisionShape(level, below).isEmpty();
    }

    /** Pushes a point out of the slightly inflated collision box of the block it is in. */
    private static Vec3 collide(Level level, Vec3 p) {
        // Only the one block containing the point is tested.
        BlockPos bp = BlockPos.containing(p.x, p.y, p.z);
        VoxelShape shape = level.getBlockState(bp).getCollisionShape(level, bp);
        if (shape.isEmpty()) return p;
        // The 0.04 inflation leaves the point that far outside the real bounds.
        return pushOutOf(p, shape.bounds().move(bp.getX(), bp.getY(), bp.getZ()).inflate(0.04));
    }
}
