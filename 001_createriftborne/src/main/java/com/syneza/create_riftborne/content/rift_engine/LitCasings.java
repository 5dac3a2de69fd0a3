/*
 * Tracks which casing positions one engine has lit. refresh floods outward from the seeds across
 * the six face neighbours that are noctite casings or copycats clad in casing. It switches
 * everything found on, switches off positions that were lit before but are no longer reached, and
 * then replaces the stored set. clear switches everything off and empties the set. save and load
 * keep the positions as packed longs, so after a reload the same blocks can still be darkened.
 */
package com.syneza.create_riftborne.content.rift_engine;

import com.syneza.create_riftborne.compat.CopycatCasing;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The set of noctite casings currently lit, for one engine.
 *
 * <p>Lighting spreads from seed casings through connected noctite casings and through copycat blocks
 * clad in casing, and no further. Each refresh refloods from the given seeds and diffs against the
 * previous set. The set is persisted so a save/load keeps track of what is lit.
 */
public final class LitCasings {
    private static final String KEY = "LitCasings";
    /** Runaway guard for the flood fill. */
    private static final int MAX_CONNECTED = 512;

    /**
     * Positions from the last refresh or load. Their blocks may have changed since, and setActive
     * then touches only casings and block entities.
     */
    private final Set<BlockPos> lit = new HashSet<>();

    /**
     * Relight the connected casings from {@code seeds}. Returns whether the lit set changed.
     */
    public boolean refresh(Level level, Collection<BlockPos> seeds) {
        var connected = connected(level, seeds);
        // Casings that are already lit are visited again on every refresh, but setActive writes
        // nothing when the state already matches.
        for (BlockPos p : connected) setActive(level, p, true);
        // Darken only what dropped out of the connected set.
        for (BlockPos p : lit) if (!connected.contains(p)) setActive(level, p, false);
        // Equality compares positions only, so a refresh that reached the same blocks reports no
        // change even if it switched some of them back on.
        if (lit.equals(connected)) return false;
        lit.clear();
        lit.addAll(connected);
        return true;
    }

    /** Turn every lit casing off. Returns whether anything was lit. */
    public boolean clear(Level level) {
        if (lit.isEmpty()) return false;
        for (BlockPos p : lit) setActive(level, p, false);
        lit.clear();
        return true;
    }

    public void save(CompoundTag tag) {
        // An empty set writes no key at all, and load then reads an empty array for the missing
        // key.
        if (!lit.isEmpty()) tag.putLongArray(KEY, lit.stream().mapToLong(BlockPos::asLong).toArray());
    }

    public void load(CompoundTag tag) {
        // Clearing first makes a load replace the set rather than merge into it.
        lit.clear();
        for (long packed : tag.getLongArray(KEY)) lit.add(BlockPos.of(packed));
    }

    private static Set<BlockPos> connected(Level level, Collection<BlockPos> seeds) {
        var found = new HashSet<BlockPos>();
        var frontier = new ArrayDeque<BlockPos>();
        // Only seeds that are noctite casings start the flood.
        for (BlockPos p : seeds) {
            // Seeds that are not noctite casings, and duplicate seeds, are dropped, so a copycat
            // never starts a flood on its own.
            if (level.getBlockState(p).getBlock() instanceof NoctiteCasingBlock && found.add(p)) frontier.add(p);
        }
        // The cap is only checked before each expansion, and one expansion can add up to six
        // positions, so the result can reach 517.
        while (!frontier.isEmpty() && found.size() < MAX_CONNECTED) {
            BlockPos p = frontier.poll();
            for (var dir : Direction.values()) {
                var next = p.relative(dir);
                if (!found.contains(next) && conducts(level, next) && found.add(next)) frontier.add(next);
            }
        }
        return found;
    }

    private static boolean conducts(Level level, BlockPos p) {
        var state = level.getBlockState(p);
        if (state.getBlock() instanceof NoctiteCasingBlock) return true;
        // hasBlockEntity is checked first so plain blocks never cost a block entity lookup.
        return state.hasBlockEntity() && CopycatCasing.cladInCasing(level.getBlockEntity(p));
    }

    private static void setActive(Level level, BlockPos p, boolean active) {
        var state = level.getBlockState(p);
        if (state.getBlock() instanceof NoctiteCasingBlock) {
            // Only touch the block state when it changes.
            if (state.getValue(NoctiteCasingBlock.ACTIVE) != active)
                level.setBlock(p, state.setValue(NoctiteCasingBlock.ACTIVE, active), Block.UPDATE_ALL);
        } else if (state.hasBlockEntity()) {
            // Any other block with a block entity is handed to CopycatCasing, whatever its type.
            CopycatCasing.setActive(level.getBlockEntity(p), active);
        }
    }
}
