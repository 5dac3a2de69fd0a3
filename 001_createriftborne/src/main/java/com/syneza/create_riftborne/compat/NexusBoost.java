/*
 * Keeps the positions and factors of boosting Nexus blocks for each dimension, and answers range
 * queries against them. setActive adds and removes entries, while boostFactor and
 * nearestActiveNexus read them, all on the server side only. For one machine's work, begin stores
 * the factor in a thread-local that factor() reads until end resets it. multiplied expands a
 * result list by such a factor.
 */
package com.syneza.create_riftborne.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks active Nexus boosts per server level and multiplies machine output near them.
 *
 * <p>Active positions are kept per dimension in a {@link ConcurrentHashMap}. The factor for the
 * current dispatch is held per thread.
 */
public final class NexusBoost {
    private NexusBoost() {}

    /** The Nexus's boost radius. */
    public static final double BOOST_RANGE = 16.0;
    private static final double BOOST_RANGE_SQ = BOOST_RANGE * BOOST_RANGE;

    private static final Map<ResourceKey<Level>, Map<BlockPos, Integer>> ACTIVE = new ConcurrentHashMap<>();

    /** Records the boost factor of the Nexus at {@code pos}; a factor of 1 or less removes it.
     *  Ignored on the client. */
    public static void setActive(Level level, BlockPos pos, int factor) {
        if (level == null || level.isClientSide()) return;
        ResourceKey<Level> dim = level.dimension();
        if (factor > 1) {
            // The position is stored as an immutable copy because it is a map key and the caller's
            // instance may be mutable.
            ACTIVE.computeIfAbsent(dim, k -> new ConcurrentHashMap<>()).put(pos.immutable(), factor);
        } else {
            Map<BlockPos, Integer> map = ACTIVE.get(dim);
            if (map != null) {
                map.remove(pos);
                // Empty dimension maps are dropped, so readers usually stop at the outer lookup.
                if (map.isEmpty()) ACTIVE.remove(dim);
            }
        }
    }

    /** The highest active Nexus factor within {@link #BOOST_RANGE} of {@code machinePos}, or 1
     *  when unboosted. */
    public static int boostFactor(Level level, BlockPos machinePos) {
        if (level == null || level.isClientSide() || machinePos == null) return 1;
        Map<BlockPos, Integer> map = ACTIVE.get(level.dimension());
        if (map == null || map.isEmpty()) return 1;
        int best = 1;
        for (Map.Entry<BlockPos, Integer> e : map.entrySet()) {
            // distSqr measures between block coordinates. A Nexus 16 blocks away along one axis
            // gives 256 and counts, while one at offset (12, 12, 0) gives 288 and does not.
            if (e.getKey().distSqr(machinePos) <= BOOST_RANGE_SQ) {
                // Overlapping boosts do not add; the largest factor wins.
                best = Math.max(best, e.getValue());
            }
        }
        return best;
    }

    /** True iff any active Nexus covers {@code machinePos} in {@code level}. */
    public static boolean isBoosted(Level level, BlockPos machinePos) {
        return boostFactor(level, machinePos) > 1;
    }

    /** The nearest active Nexus within {@code range} of {@code pos}, measured to block centers, or
     *  {@code null} when there is none. */
    public static BlockPos nearestActiveNexus(Level level, Vec3 pos, double range) {
        if (level == null || level.isClientSide() || pos == null) return null;
        Map<BlockPos, Integer> map = ACTIVE.get(level.dimension());
        if (map == null || map.isEmpty()) return null;
        double rangeSq = range * range;
        BlockPos best = null;
        double bestSq = Double.MAX_VALUE;
        for (BlockPos p : map.keySet()) {
            // Unlike boostFactor, this measures from the Nexus block's centre to the given point,
            // and a tie keeps the first position iterated.
            double d = p.distToCenterSqr(pos);
            if (d <= rangeSq && d < bestSq) {
                bestSq = d;
                best = p;
            }
        }
        return best;
    }

    private static final ThreadLocal<Integer> FACTOR = ThreadLocal.withInitial(() -> 1);

    /** Starts a dispatch for the machine at {@code machinePos}, setting this thread's factor. */
    public static void begin(Level level, BlockPos machinePos) {
        FACTOR.set(boostFactor(level, machinePos));
    }

    /** Ends a dispatch, resetting this thread's factor to 1. */
    public static void end() {
        // This sets 1 instead of restoring a previous value, so begin/end pairs do not nest. Every
        // begin needs its end, or later work on the same thread keeps the factor.
        FACTOR.set(1);
    }

    /** The factor in force for this thread's dispatch, 1 outside one. */
    public static int factor() {
        return FACTOR.get();
    }

    /** Each result repeated {@code factor} times in place, every repeat its own copy. Null, empty
     *  or a factor of 1 or less returns the input unchanged. */
    public static List<ItemStack> multiplied(List<ItemStack> results, int factor) {
        if (results == null || results.isEmpty() || factor <= 1) return results;
        List<ItemStack> out = new ArrayList<>(results.size() * factor);
        for (ItemStack stack : results) {
            // The original stack comes first, followed by factor − 1 copies. For example, [A, B]
            // with factor 3 gives A, A', A'', B, B', B''.
            out.add(stack);
            for (int i = 1; i < factor; i++) {
                out.add(stack.copy());
            }
        }
        return out;
    }

}
