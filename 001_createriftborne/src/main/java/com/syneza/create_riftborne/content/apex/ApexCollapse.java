/*
 * Runs a reactor meltdown on the server as a sequence spread over many ticks. trigger gathers the
 * breakable blocks around the core into a queue ordered nearest first, then registers a Collapse
 * in the static ACTIVE list. tick is called per level and advances only the collapses in that
 * level's dimension. Each tick it keeps a stable rift anomaly alive, tears a batch of queued
 * blocks into one-block physics ships, and pulls those ships and small loose ships toward the
 * center, removing them once they are close or old. When the queue and debris run out, or the age
 * limit passes, the anomaly shrinks over CLOSE_TICKS and the base block is destroyed;
 * onServerStopped clears ACTIVE.
 */
package com.syneza.create_riftborne.content.apex;

import com.syneza.create_riftborne.CreateRiftborne;
import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.content.rift_dimension.RiftAnomalyManager;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public final class ApexCollapse {

    private ApexCollapse() {
    }

    /** The meltdown radius at a given tier, taken from {@link ApexShell#reactorSize}. */
    private static int meltdownRadius(int tier) {
        return ApexShell.reactorSize(tier);
    }

    /** An active collapse sequence for one reactor. */
    private static final class Collapse {
        final ResourceKey<Level> dimension;
        final BlockPos base;
        final Vec3 center;
        /**
         * Center passed through ShipPhysics.blockWorldCenter once at trigger time; debris targets
         * are built from it, while center drives block gathering and anomaly placement.
         */
        final Vec3 worldCenter;
        final int anomalySize;
        final int tearPerTick;
        /**
         * Blocks still to tear, nearest to the core first; tearBatch consumes them from the head.
         */
        final ArrayDeque<BlockPos> pending;
        final List<Debris> bodies = new ArrayList<>();
        /**
         * Counts only ticks run for this collapse's own dimension; once it exceeds MAX_AGE,
         * tearing stops even if blocks remain queued.
         */
        int age;
        /**
         * -1 means the tearing phase; once set to CLOSE_TICKS it counts down, and at 0 the base is
         * destroyed and the entry removed.
         */
        int closing = -1;

        Collapse(ResourceKey<Level> dimension, BlockPos base, Vec3 center, Vec3 worldCenter,
                 int anomalySize, int tearPerTick, ArrayDeque<BlockPos> pending) {
            this.dimension = dimension;
            this.base = base;
            this.center = center;
            this.worldCenter = worldCenter;
            this.anomalySize = anomalySize;
            this.tearPerTick = tearPerTick;
            this.pending = pending;
        }
    }

    /** One torn-off debris ship being dragged toward the collapse point. */
    private static final class Debris {
        final ServerSubLevel body;
        /**
         * Fixed world-space point near worldCenter that this debris is steered toward.
         */
        final Vector3d target;
        /**
         * Ticks since the body was torn; at DEBRIS_LIFE the body is removed whether or not it
         * arrived.
         */
        int age;

        Debris(ServerSubLevel body, Vector3d target) {
            this.body = body;
            this.target = target;
        }
    }

    /**
     * Shared by every level; entries carry their dimension so each level's tick touches only its
     * own. trigger adds entries, tick removes finished ones, and onServerStopped empties the list.
     */
    private static final List<Collapse> ACTIVE = new ArrayList<>();

    /**
     * Added to the meltdown radius to get the anomaly size; pullLooseShips subtracts it again to
     * recover the pull radius.
     */
    private static final int ANOMALY_SWELL = 4;

    /**
     * Passed to every keepAlive call, which is repeated each tick, so the anomaly stays refreshed
     * for as long as the collapse runs.
     */
    private static final int ANOMALY_HOLD = 12;

    private static final int CLOSE_TICKS = 16;

    /** Target number of ticks over which the gathered blocks are torn. */
    private static final int MELTDOWN_TICKS = 130;

    /**
     * Floor on the batch size, so small collapses still tear at least three blocks per tick.
     */
    private static final int MIN_TEAR_PER_TICK = 3;

    /**
     * Cap on the queue; after sorting, only the nearest 800 blocks are kept.
     */
    private static final int MAX_BLOCKS = 800;

    /**
     * While this many debris ships are alive, further blocks are destroyed without drops instead
     * of becoming ships.
     */
    private static final int CONCURRENT_DEBRIS = 24;

    private static final int MAX_AGE = 260;

    private static final int DEBRIS_LIFE = 22;

    private static final double GRAB_DISTANCE = 2.5;

    private static final double PULL_SPEED = 2.5;

    private static final double TARGET_JITTER = 0.5;

    /**
     * Upper limit on a loose ship's bounding-box volume: a 4x4x4 box (64) is pulled, while a 5x4x4
     * box (80) is left alone.
     */
    private static final double MAX_LOOSE_VOLUME = 64.0;

    /**
     * Ignores the request when a collapse already runs in this dimension within 2 blocks (squared
     * distance below 4), so repeated triggers do not stack. The anomaly is spawned before
     * gathering, so it appears even when no breakable block is found and no Collapse is
     * registered.
     */
    public static void trigger(ServerLevel level, BlockPos base, Direction facing, Vec3 center, int tier) {
        for (Collapse c : ACTIVE) {
            if (c.dimension.equals(level.dimension()) && c.center.distanceToSqr(center) < 4.0) return;
        }

        CreateRiftborne.LOGGER.info("A.P.E.X. Unit at {} in {} is collapsing (tier {})",
                base, level.dimension().location(), tier);

        int radius = meltdownRadius(tier);
        int size = radius + ANOMALY_SWELL;
        RiftAnomalyManager.keepAlive(level, BlockPos.containing(center),
                RiftAnomalyManager.AnomalyKind.STABLE, size, ANOMALY_HOLD, true);

        ArrayDeque<BlockPos> blocks = gather(level, center, radius, base, facing, tier);
        if (blocks.isEmpty()) return;

        // Ceiling division spreads the queue over roughly MELTDOWN_TICKS ticks: 800 blocks gives
        // (800+129)/130 = 7 per tick, while 200 blocks gives 2, which the floor raises to 3.
        int tearPerTick = Math.max(MIN_TEAR_PER_TICK, (blocks.size() + MELTDOWN_TICKS - 1) / MELTDOWN_TICKS);
        Vec3 worldCenter = ShipPhysics.blockWorldCenter(level, BlockPos.containing(center));

        ACTIVE.add(new Collapse(level.dimension(), base, center, worldCenter,
                size, tearPerTick, blocks));
    }

    /**
     * Gathers the blocks to tear: every breakable cell of the structure (except the base) plus the
     * breakable blocks inside several random blobs around the core. Unbreakable blocks, air and
     * fluids are skipped. The result is ordered nearest-the-center first and capped at
     * {@link #MAX_BLOCKS}.
     */
    private static ArrayDeque<BlockPos> gather(ServerLevel level, Vec3 center, int radius,
                                               BlockPos base, Direction facing, int tier) {
        RandomSource rng = level.random;
        LinkedHashSet<BlockPos> set = new LinkedHashSet<>();
        for (ApexStructure.Cell cell : ApexStructure.cells(tier)) {
            BlockPos p = ApexStructure.worldPos(base, facing, cell);
            // The base is never gathered, so the controller survives until destroyBase ends the
            // sequence.
            if (!p.equals(base) && breakable(level, p)) set.add(p);
        }

        // Scatter the torn area into several random blobs around the core rather than one sphere.
        int blobs = 4 + rng.nextInt(4);
        double[] bx = new double[blobs];
        double[] by = new double[blobs];
        double[] bz = new double[blobs];
        double[] brSq = new double[blobs];
        int scan = 0;
        for (int b = 0; b < blobs; b++) {
            double r;
            // The first blob always sits on the core, with 0.55 of the meltdown radius.
            if (b == 0) {
                bx[0] = center.x;
                by[0] = center.y;
                bz[0] = center.z;
                r = radius * 0.55;
            } else {
                // Other blobs are offset by up to 0.6 of the radius horizontally and 0.45
                // vertically, with a radius between 0.30 and 0.75 of the meltdown radius.
                bx[b] = center.x + (rng.nextDouble() * 2 - 1) * radius * 0.6;
                by[b] = center.y + (rng.nextDouble() * 2 - 1) * radius * 0.45;
                bz[b] = center.z + (rng.nextDouble() * 2 - 1) * radius * 0.6;
                r = radius * (0.30 + rng.nextDouble() * 0.45);
            }
            brSq[b] = r * r;
            // The scan half-width is the farthest reach of any blob, measured as its center's
            // distance from the core plus its radius, rounded up. With radius 10, a blob offset 6
            // blocks with r = 7.5 reaches 13.5, so scan becomes 14 and a 29-wide cube is searched.
            double reach = Math.sqrt(sq(bx[b] - center.x) + sq(by[b] - center.y) + sq(bz[b] - center.z)) + r;
            scan = Math.max(scan, (int) Math.ceil(reach));
        }

        BlockPos c = BlockPos.containing(center);
        for (int dx = -scan; dx <= scan; dx++) {
            for (int dy = -scan; dy <= scan; dy++) {
                for (int dz = -scan; dz <= scan; dz++) {
                    BlockPos p = c.offset(dx, dy, dz);
                    if (p.equals(base)) continue;
                    // Block centers (+0.5) are tested against each blob sphere; membership in any
                    // one blob is enough.
                    double px = p.getX() + 0.5, py = p.getY() + 0.5, pz = p.getZ() + 0.5;
                    boolean inside = false;
                    for (int b = 0; b < blobs; b++) {
                        if (sq(px - bx[b]) + sq(py - by[b]) + sq(pz - bz[b]) <= brSq[b]) {
                            inside = true;
                            break;
                        }
                    }
                    if (inside && breakable(level, p)) {
                        set.add(p);
                    }
                }
            }
        }

        // Nearest to the core first.
        List<BlockPos> targets = new ArrayList<>(set);
        // Sorted by squared distance from the core; List.sort is stable, so tied blocks keep their
        // order in the set.
        targets.sort((a, b) -> Double.compare(a.distToCenterSqr(center.x, center.y, center.z),
                b.distToCenterSqr(center.x, center.y, center.z)));
        ArrayDeque<BlockPos> out = new ArrayDeque<>();
        for (BlockPos p : targets) {
            if (out.size() >= MAX_BLOCKS) break;
            out.add(p);
        }
        return out;
    }

    /** A solid, non-fluid block that is not unbreakable. */
    private static boolean breakable(ServerLevel level, BlockPos p) {
        BlockState s = level.getBlockState(p);
        // A negative destroy speed marks an unbreakable block, so such blocks, air and any block
        // holding fluid are never torn.
        return !s.isAir() && s.getFluidState().isEmpty() && s.getDestroySpeed(level, p) >= 0;
    }

    public static void tick(ServerLevel level) {
        if (ACTIVE.isEmpty()) return;

        // Iterates backward so that removing entry i does not skip the next collapse.
        for (int i = ACTIVE.size() - 1; i >= 0; i--) {
            Collapse col = ACTIVE.get(i);
            if (!col.dimension.equals(level.dimension())) continue;

            col.age++;

            if (col.closing < 0) {
                RiftAnomalyManager.keepAlive(level, BlockPos.containing(col.center),
                        RiftAnomalyManager.AnomalyKind.STABLE, col.anomalySize, ANOMALY_HOLD, true);

                tearBatch(level, col);
                pullBodies(level, col);
                pullLooseShips(level, col);

                // Debris still flying when the age limit hits is removed outright before the
                // shrink phase starts.
                if ((col.pending.isEmpty() && col.bodies.isEmpty()) || col.age > MAX_AGE) {
                    for (Debris d : col.bodies) removeBody(level, d.body);
                    col.closing = CLOSE_TICKS;
                }
            } else {
                col.closing--;
                // The first closing tick gives p = 1/16, and p reaches 1 at closing 0. Size
                // follows 1 - p², so the anomaly shrinks slowly at first and then fast: with
                // anomalySize 14 and closing 8, p = 0.5 and size = round(10.5) = 11. At zero the
                // keepAlive call is skipped.
                double p = 1.0 - col.closing / (double) CLOSE_TICKS;
                int size = Math.max(0, (int) Math.round(col.anomalySize * (1.0 - p * p)));
                if (size > 0) {
                    RiftAnomalyManager.keepAlive(level, BlockPos.containing(col.center),
                            RiftAnomalyManager.AnomalyKind.STABLE, size, ANOMALY_HOLD, true);
                }
                if (col.closing <= 0) {
                    destroyBase(level, col.base);
                    ACTIVE.remove(i);
                }
            }
        }
    }

    private static void tearBatch(ServerLevel level, Collapse col) {
        for (int n = 0; n < col.tearPerTick && !col.pending.isEmpty(); n++) {
            BlockPos p = col.pending.poll();
            // A position that is already air is skipped but still uses up one slot of this tick's
            // batch.
            if (level.getBlockState(p).isAir()) continue;
            if (col.bodies.size() < CONCURRENT_DEBRIS) {
                tearBody(level, col, p);
            } else {
                level.destroyBlock(p, false);
            }
        }
    }

    private static void tearBody(ServerLevel level, Collapse col, BlockPos p) {
        // Bounds pad the single block by one cell on each side, from p-1 to p+2 exclusive-style,
        // around the one block assembled into its own sub-level.
        BoundingBox3i bounds = new BoundingBox3i(p.getX() - 1, p.getY() - 1, p.getZ() - 1,
                p.getX() + 2, p.getY() + 2, p.getZ() + 2);
        ServerSubLevel body = SubLevelAssemblyHelper.assembleBlocks(level, p, List.of(p), bounds);
        // On a failed assembly, nothing is tracked and the position, already polled, is not
        // retried.
        if (body == null) return;

        if (body.getMassTracker().isInvalid()) {
            removeBody(level, body);
            return;
        }

        // The offset comes from the low two bits of each coordinate: (v & 3) of 0 to 3 maps to -1,
        // -1/3, 1/3 and 1, times 0.5. Each position therefore lands on a fixed point within ±0.5
        // of the center, and neighbouring blocks spread out instead of meeting at one point.
        Vector3d target = new Vector3d(
                col.worldCenter.x + ((p.getX() & 3) - 1.5) / 1.5 * TARGET_JITTER,
                col.worldCenter.y + ((p.getY() & 3) - 1.5) / 1.5 * TARGET_JITTER,
                col.worldCenter.z + ((p.getZ() & 3) - 1.5) / 1.5 * TARGET_JITTER);
        col.bodies.add(new Debris(body, target));
    }

    /** Removes the controller block to end the sequence. */
    private static void destroyBase(ServerLevel level, BlockPos base) {
        // The block is destroyed only if it is still an ApexBaseBlock, so a base that was packaged
        // or replaced in the meantime is left alone.
        if (base != null && level.getBlockState(base).getBlock() instanceof ApexBaseBlock) {
            level.destroyBlock(base, false);
        }
    }

    private static void pullBodies(ServerLevel level, Collapse col) {
        for (int j = col.bodies.size() - 1; j >= 0; j--) {
            Debris d = col.bodies.get(j);
            ServerSubLevel body = d.body;
            if (body.isRemoved()) {
                col.bodies.remove(j);
                continue;
            }

            Vector3d pos = new Vector3d(body.logicalPose().position());
            Vector3d toTarget = new Vector3d(d.target).sub(pos);
            double dist = toTarget.length();

            // Age increments before the checks; the body is removed at DEBRIS_LIFE or once it is
            // within GRAB_DISTANCE of its target.
            if (++d.age >= DEBRIS_LIFE || dist <= GRAB_DISTANCE) {
                removeBody(level, body);
                col.bodies.remove(j);
                continue;
            }

            RigidBodyHandle handle = RigidBodyHandle.of(body);
            // dist is above GRAB_DISTANCE here, so the division is safe. The added change is
            // desired minus current velocity, which drives the body to move straight at the target
            // at PULL_SPEED with no angular change.
            Vector3d want = toTarget.mul(PULL_SPEED / dist, new Vector3d());
            Vector3d current = handle.getLinearVelocity(new Vector3d());
            handle.addLinearAndAngularVelocity(want.sub(current, new Vector3d()), new Vector3d());
        }
    }

    private static void pullLooseShips(ServerLevel level, Collapse col) {
        Vec3 center = ShipPhysics.blockWorldCenter(level, BlockPos.containing(col.center));
        // Undoes ANOMALY_SWELL to get back the meltdown radius, with a minimum of 4; both the cube
        // query and the later distance check use it.
        double r = Math.max(4.0, col.anomalySize - ANOMALY_SWELL);
        AABB box = new AABB(center.x - r, center.y - r, center.z - r, center.x + r, center.y + r, center.z + r);

        // Ships connected to the base and this collapse's own debris are skipped; pullBodies
        // already steers the debris.
        List<Integer> host = ShipPhysics.connectedShipRuntimeIds(level, col.base);
        Set<Integer> own = new HashSet<>();
        for (Debris d : col.bodies) if (!d.body.isRemoved()) own.add(d.body.getRuntimeId());

        for (ServerSubLevel ship : ShipPhysics.shipsInWorldBox(level, box)) {
            int id = ship.getRuntimeId();
            if (host.contains(id) || own.contains(id)) continue;

            BoundingBox3dc wb = ship.boundingBox();
            if (wb == null) continue;

            double vol = (wb.maxX() - wb.minX()) * (wb.maxY() - wb.minY()) * (wb.maxZ() - wb.minZ());
            if (vol > MAX_LOOSE_VOLUME) continue;

            double cx = (wb.minX() + wb.maxX()) * 0.5, cy = (wb.minY() + wb.maxY()) * 0.5, cz = (wb.minZ() + wb.maxZ()) * 0.5;
            Vector3d toCenter = new Vector3d(center.x - cx, center.y - cy, center.z - cz);
            double dist = toCenter.length();
            // The box query is a cube; this check narrows it to a sphere, measured from the ship's
            // bounding-box center.
            if (dist > r) continue;

            if (dist <= GRAB_DISTANCE) {
                removeBody(level, ship);
                continue;
            }

            RigidBodyHandle handle = RigidBodyHandle.of(ship);
            if (!handle.isValid()) continue;

            // The same velocity matching as in pullBodies, aimed at the collapse center with no
            // jitter.
            Vector3d want = toCenter.mul(PULL_SPEED / dist, new Vector3d());
            Vector3d current = handle.getLinearVelocity(new Vector3d());
            handle.addLinearAndAngularVelocity(want.sub(current, new Vector3d()), new Vector3d());
        }
    }

    private static void removeBody(ServerLevel level, ServerSubLevel body) {
        // Returns early on an already removed body, so repeated calls are harmless. If no
        // container is found, or removal throws, the body is only marked removed.
        if (body.isRemoved()) return;
        try {
            SubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container != null) {
                container.removeSubLevel(body, SubLevelRemovalReason.REMOVED);
                return;
            }
        } catch (RuntimeException e) {
            CreateRiftborne.LOGGER.debug("A.P.E.X. collapse: could not remove a debris ship, marking it removed", e);
        }
        body.markRemoved();
    }

    private static double sq(double x) {
        return x * x;
    }

    /**
     * Drops all in-progress collapses, so none carry into the next server session held in the same
     * static list.
     */
    public static void onServerStopped() {
        ACTIVE.clear();
    }
}
