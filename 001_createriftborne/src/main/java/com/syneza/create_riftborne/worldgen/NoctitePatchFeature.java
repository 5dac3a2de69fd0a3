/*
 * Carves a crack-shaped patch of three End stone variants into the End stone surface near the
 * origin, then salts a few ore blocks into its core. First, buildCrackPlan writes the whole
 * footprint as a map from packed column offsets to a block state, plus a set of core columns.
 * Next, place shifts the plan once with fitShift so it lands inside the home chunk and its
 * neighbours. It then walks each column down to End stone and overwrites two or three blocks
 * there. pack, unpackX and unpackZ are the shared key format between planning and stamping.
 */
package com.syneza.create_riftborne.worldgen;

import com.syneza.create_riftborne.content.end_stone.SpreadingEndStoneBlock;
import com.syneza.create_riftborne.index.RiftborneBlocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Places one cracked patch into End stone: a nocturnal core, a gloaming ring and a dimming fringe,
 * two or three blocks deep, and salts nocturnal noctite ore into the core columns.
 */
public class NoctitePatchFeature extends Feature<NoneFeatureConfiguration>
{
    public NoctitePatchFeature()
    {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context)
    {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();

        BlockState nocturnal = RiftborneBlocks.NOCTURNAL_END_STONE.get().defaultBlockState();
        BlockState gloaming = RiftborneBlocks.GLOAMING_END_STONE.get().defaultBlockState();
        BlockState dimming = RiftborneBlocks.DIMMING_END_STONE.get().defaultBlockState();
        BlockState ore = RiftborneBlocks.NOCTURNAL_END_STONE_NOCTITE_ORE.get().defaultBlockState();

        // depth is 2 or 3, and every column of this patch uses the same value.
        int depth = 2 + random.nextInt(2);

        // ---- Author the whole patch first: a plan keyed by packed (dx,dz) offset. ----
        Map<Long, BlockState> plan = new HashMap<>();   // stage per touched column
        Set<Long> coreColumns = new HashSet<>();        // where nocturnal noctite earns a lode
        buildCrackPlan(random, nocturnal, gloaming, dimming, plan, coreColumns);

        // ---- Shift the WHOLE plan once so it fits the writable window (current chunk +
        //      the neighbour ring). Columns still outside the window are skipped. ----
        int minDx = Integer.MAX_VALUE;
        int maxDx = Integer.MIN_VALUE;
        int minDz = Integer.MAX_VALUE;
        int maxDz = Integer.MIN_VALUE;
        // The plan always holds at least column (0,0). The first segment sits at the origin with a
        // zero core radius, and d2 = 0 still counts as core.
        for (long key : plan.keySet())
        {
            minDx = Math.min(minDx, unpackX(key)); maxDx = Math.max(maxDx, unpackX(key));
            minDz = Math.min(minDz, unpackZ(key)); maxDz = Math.max(maxDz, unpackZ(key));
        }
        ChunkPos home = new ChunkPos(origin);
        // The window is the home chunk widened by 16 blocks on each side, given as offsets from
        // the origin. For example, origin x = 37 lies in chunk 32..47, so dx may run from -21 to
        // 26.
        int writableMinDx = (home.getMinBlockX() - 16) - origin.getX();
        int writableMaxDx = (home.getMaxBlockX() + 16) - origin.getX();
        int writableMinDz = (home.getMinBlockZ() - 16) - origin.getZ();
        int writableMaxDz = (home.getMaxBlockZ() + 16) - origin.getZ();
        // Each axis is shifted independently. The same shift applies to every column, so the patch
        // keeps its shape.
        int shiftX = fitShift(minDx, maxDx, writableMinDx, writableMaxDx);
        int shiftZ = fitShift(minDz, maxDz, writableMinDz, writableMaxDz);

        // ---- Stamp each column down to its found End-stone surface. ----
        boolean placedAny = false;
        List<BlockPos> oreCandidates = new ArrayList<>();
        for (Map.Entry<Long, BlockState> entry : plan.entrySet())
        {
            long key = entry.getKey();
            int dx = unpackX(key) + shiftX;
            int dz = unpackZ(key) + shiftZ;
            // After the shift, columns fall outside only when the plan is wider than the 48-block
            // window. Those overhanging columns are dropped.
            if (dx < writableMinDx || dx > writableMaxDx || dz < writableMinDz || dz > writableMaxDz) continue;

            BlockState stage = entry.getValue();
            // coreColumns holds unshifted offsets, so the lookup uses the packed key, not the
            // shifted dx and dz.
            boolean coreColumn = coreColumns.contains(key);

            // Follow the terrain under each column: start three blocks above the origin and walk
            // down a few blocks to the End stone.
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(
                    origin.getX() + dx, origin.getY() + 3, origin.getZ() + dz);
            // The search starts at origin y+3 and moves down at most ten times, reaching y-7,
            // where guard becomes 10 and the loop stops. It also stops at the world's minimum
            // build height.
            int guard = 0;
            while (!level.getBlockState(cursor).is(Blocks.END_STONE))
            {
                cursor.move(Direction.DOWN);
                if (++guard > 9 || cursor.getY() <= level.getMinBuildHeight()) break;
            }
            // The loop can exit without End stone at the cursor. Such columns, for example over
            // the void, receive nothing.
            if (!level.getBlockState(cursor).is(Blocks.END_STONE)) continue;

            int surfaceY = cursor.getY();
            for (int d = 0; d < depth; d++)
            {
                BlockPos pos = new BlockPos(origin.getX() + dx, surfaceY - d, origin.getZ() + dz);
                if (!level.getBlockState(pos).is(Blocks.END_STONE)) break; // stop at cave / off-island floor
                // The change is sent to clients. Once a block is overwritten it is no longer
                // plain End stone, so this column's walk never revisits it.
                level.setBlock(pos, stage, Block.UPDATE_CLIENTS);
                placedAny = true;
                // Nocturnal noctite is harvestable: a few lode spots in the nocturnal core, near the top.
                if (coreColumn && d <= 1) oreCandidates.add(pos);
            }
        }

        // When no column found End stone, nothing was written and no ore is attempted.
        if (!placedAny) return false;

        // ---- A handful of noctite lode spots, salted into the nocturnal core's surface. ----
        int oreCount = 2 + random.nextInt(4);
        for (int i = 0; i < oreCount && !oreCandidates.isEmpty(); i++)
        {
            // Each pick is removed from the list, so no block receives ore twice.
            level.setBlock(oreCandidates.remove(random.nextInt(oreCandidates.size())), ore, Block.UPDATE_CLIENTS);
        }
        return true;
    }

    /**
     * Lays down a thin footprint: 1–3 curving strands, each a meander whose core tapers at both ends
     * and whose ring and fringe are a band wider than the core. Later strands branch off a point of an
     * earlier one. {@code 3} = core, {@code 2} = gloaming ring, {@code 1} = dimming fringe; each
     * column takes the highest stage any segment gives it.
     */
    private static void buildCrackPlan(RandomSource random, BlockState nocturnal, BlockState gloaming,
                                       BlockState dimming, Map<Long, BlockState> plan, Set<Long> coreColumns)
    {
        // Each segment: {cx, cz, coreR², gloamR², dimR²} — squared so the hot scan skips sqrt.
        List<double[]> segs = new ArrayList<>();
        // Every segment centre is recorded here, so later strands can branch from any point of any
        // earlier strand.
        List<double[]> anchors = new ArrayList<>();

        // One to three strands. The core's maximum radius, drawn below, is 1.2 to 1.8 blocks.
        int strands = 1 + random.nextInt(3);
        final double W_CORE_MAX = 1.2 + random.nextDouble() * 0.6; // tiny nocturnal core (radius)
        final double W_BAND = 1.1;                                 // uniform gloaming -> fringe width
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        final double MAX_REACH = 26.0;                             // safety bound

        for (int s = 0; s < strands; s++)
        {
            // The first strand is the longest; later ones start at a point of an earlier strand.
            int len = s == 0 ? 20 + random.nextInt(16) : 10 + random.nextInt(10);
            double x, z;
            // Strand 0 always records its first centre, so later strands always find an anchor.
            if (s == 0 || anchors.isEmpty()) { x = 0; z = 0; }
            else { double[] a = anchors.get(random.nextInt(anchors.size())); x = a[0]; z = a[1]; }

            double heading = random.nextDouble() * Math.PI * 2.0;
            // A strand of len has len + 1 unit steps.
            for (int i = 0; i <= len; i++)
            {
                // The reach test runs before a segment is recorded, so every centre lies within 26
                // blocks of the origin.
                if (x * x + z * z > MAX_REACH * MAX_REACH) break;
                double t = (double) i / len;
                // taper rises from 0 at both ends to 1 at mid-strand. With W_CORE_MAX 1.5, the
                // midpoint has core 1.5, ring edge 1.5 + 1.1 = 2.6 and fringe edge 3.7. At an end,
                // the core is 0, the ring edge 0.44 and the fringe edge 0.88.
                double taper = Math.sin(Math.PI * t);
                double coreR = W_CORE_MAX * taper;
                double W = W_BAND * (0.4 + 0.6 * taper);               // ring narrows with the core
                double gloamR = coreR + W, dimR = coreR + 2 * W;
                segs.add(new double[]{ x, z, coreR * coreR, gloamR * gloamR, dimR * dimR });
                anchors.add(new double[]{ x, z });
                // The heading drifts by up to ±0.35 radians per step, which produces the meander.
                heading += (random.nextDouble() - 0.5) * 0.7;
                x += Math.cos(heading);
                z += Math.sin(heading);
            }
        }
        // Bounds of all segment centres. These limit the column scan below.
        for (double[] s : segs) { minX = Math.min(minX, s[0]); maxX = Math.max(maxX, s[0]); minZ = Math.min(minZ, s[1]); maxZ = Math.max(maxZ, s[1]); }

        // Score every column once; the stamp pass reuses this (re-testing a polyline is wasteful).
        final int pad = 4;
        for (int gx = (int) Math.floor(minX) - pad; gx <= (int) Math.ceil(maxX) + pad; gx++)
        {
            for (int gz = (int) Math.floor(minZ) - pad; gz <= (int) Math.ceil(maxZ) + pad; gz++)
            {
                int stage = 0;
                for (double[] s : segs)
                {
                    double ddx = gx - s[0], ddz = gz - s[1];
                    double d2 = ddx * ddx + ddz * ddz;
                    // Squared distance is compared against squared radii. Reaching stage 3 ends
                    // the loop, because no later segment can raise it.
                    int cand = d2 <= s[2] ? 3 : d2 <= s[3] ? 2 : d2 <= s[4] ? 1 : 0;
                    if (cand > stage) { stage = cand; if (stage == 3) break; }
                }
                if (stage == 0) continue;
                long key = pack(gx, gz);
                // Only core columns enter coreColumns, and only those become ore candidates.
                if (stage == 3) { plan.put(key, nocturnal); coreColumns.add(key); }
                else if (stage == 2) plan.put(key, gloaming);
                else plan.put(key, dimming);
            }
        }
    }

    /**
     * A shift that moves a span into a window: centred if the span is wider than the window,
     * otherwise as close to zero as it can get while the span fits.
     */
    private static int fitShift(int min, int max, int windowMin, int windowMax)
    {
        // A span wider than the window is centred on it. For example, span -30..30 in window
        // -21..26 gives (-21 + 26 + 30 - 30) / 2 = 2.
        if (max - min > windowMax - windowMin) return (windowMin + windowMax - min - max) / 2;
        // Otherwise, the shift is 0 if the span fits, or the smallest move that makes it fit. For
        // example, span -25..10 in window -21..26 gives clamp(0, 4, 16) = 4. Here the lower bound
        // never exceeds the upper bound, which Math.clamp requires.
        return Math.clamp(0L, windowMin - min, windowMax - max);
    }

    private static long pack(int dx, int dz)
    {
        // Biases each offset by 512 and stores x above bit 20. Offsets must stay at or above -512
        // and keep dz + 512 within 20 bits. For example, (3, -2) packs to (515 << 20) | 510.
        return ((long) (dx + 512) << 20) | (dz + 512);
    }

    private static int unpackX(long key)
    {
        // Inverse of pack: the bits above 20, minus the bias.
        return (int) (key >> 20) - 512;
    }

    private static int unpackZ(long key)
    {
        return (int) (key & 0xFFFFF) - 512;
    }
}
