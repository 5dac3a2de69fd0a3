/*
 * Keeps a per-level set of packed block positions in the level's data storage under a fixed name.
 * add and remove mark the data dirty only when the set really changes, so only real edits cause a
 * save. crossFrameTick reads the world and the sublevel poses and may react pairs. save and load
 * store the set as a plain long array under one key. get creates the data on first use, while
 * getExisting can come back with nothing when none is stored yet.
 */
package com.syneza.create_riftborne.content.end_stone;

import com.syneza.create_riftborne.compat.ShipPhysics;

import dev.ryanhcode.sable.sublevel.SubLevel;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Saved set of reactive end-stone block positions that sit on a Sable sublevel. Each pass
 * drops entries whose block is no longer reactive or no longer on a sublevel, and probes
 * the neighbourhood of the rest for a contact with a different reactive variant.
 */
public class EndStoneReactionData extends SavedData {

    private static final String NAME = "create_riftborne_end_stone_reaction";

    /** probe ray length from the block centre, in blocks */
    private static final double PROBE_REACH = 1.6D;

    /**
     * Positions are packed with BlockPos.asLong, so adding the same position twice keeps a single
     * entry.
     */
    private final LongOpenHashSet shipBlocks = new LongOpenHashSet();

    public static EndStoneReactionData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                EndStoneReactionData::new, EndStoneReactionData::load), NAME);
    }

    public static EndStoneReactionData getExisting(ServerLevel level) {
        return level.getDataStorage().get(new SavedData.Factory<>(
                EndStoneReactionData::new, EndStoneReactionData::load), NAME);
    }

    public void add(BlockPos pos) {
        if (this.shipBlocks.add(pos.asLong())) {
            this.setDirty();
        }
    }

    public void remove(BlockPos pos) {
        if (this.shipBlocks.remove(pos.asLong())) {
            this.setDirty();
        }
    }

    /**
     * Verifies every entry, trimming stale ones, and casts a ray toward each of the 26
     * neighbour directions of every remaining block. The first hit on a different reactive
     * variant that is not on the same sublevel reacts the pair at their world midpoint.
     */
    public void crossFrameTick(ServerLevel level) {
        if (this.shipBlocks.isEmpty()) {
            return;
        }
        // The loop walks a copied array because remove() changes the set in the middle of the
        // loop.
        for (long packed : this.shipBlocks.toLongArray()) {
            BlockPos pos = BlockPos.of(packed);
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof ReactiveEndStoneBlock)) {
                this.remove(pos); // block is gone or no longer reactive
                continue;
            }
            SubLevel mine = ShipPhysics.subLevelAt(level, pos);
            if (mine == null) {
                this.remove(pos); // no longer on a sublevel
                continue;
            }
            // The block's centre is moved from sublevel coordinates into world space, where the
            // probes and the midpoint are computed.
            Vec3 mineWorld = mine.logicalPose().transformPosition(Vec3.atCenterOf(pos));
            // only the first qualifying neighbour reacts
            nbrs:
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) {
                            continue;
                        }
                        // Normalising gives diagonal rays the same length as axis rays. For
                        // example, (1,1,1) becomes about 0.577 on each axis.
                        Vec3 dir = new Vec3(dx, dy, dz).normalize();
                        // Each ray runs from 0.55 to 1.6 blocks out from the world-space centre,
                        // roughly across one neighbouring cell.
                        Vec3 probeStart = mineWorld.add(dir.scale(0.55D));
                        Vec3 probeEnd = mineWorld.add(dir.scale(PROBE_REACH));
                        // Rays test outline shapes and ignore fluids.
                        BlockHitResult hit = level.clip(new ClipContext(probeStart, probeEnd,
                                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, CollisionContext.empty()));
                        if (hit.getType() != HitResult.Type.BLOCK) {
                            continue;
                        }
                        BlockPos hitPos = hit.getBlockPos();
                        BlockState hitState = level.getBlockState(hitPos);
                        // A hit is skipped when it lands on the block's own position, on a
                        // non-reactive block, or on the same variant, so only two different
                        // variants can react.
                        if (hitPos.equals(pos) || !(hitState.getBlock() instanceof ReactiveEndStoneBlock)
                                || hitState.getBlock() == state.getBlock()) {
                            continue;
                        }
                        SubLevel theirs = ShipPhysics.subLevelAt(level, hitPos);
                        // Sublevels are compared by reference. A world block, with no sublevel,
                        // always counts as different here, because mine is never null at this
                        // point.
                        if (theirs == mine) {
                            continue; // same sublevel: no reaction
                        }
                        // A world block's centre is already in world space, so only sublevel
                        // blocks are transformed.
                        Vec3 theirWorld = theirs == null
                                ? Vec3.atCenterOf(hitPos)
                                : theirs.logicalPose().transformPosition(Vec3.atCenterOf(hitPos));
                        // The reaction point is the midpoint. For example, centres at (0,64,0) and
                        // (1,64,0) react at (0.5,64,0).
                        ReactiveEndStoneBlock.reactPair(level, pos, hitPos, mineWorld.add(theirWorld).scale(0.5D));
                        // Breaking the labelled loop ends probing for this block only; the outer
                        // loop moves on to the next entry.
                        break nbrs;
                    }
                }
            }
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLongArray("ShipBlocks", this.shipBlocks.toLongArray());
        return tag;
    }

    public static EndStoneReactionData load(CompoundTag tag, HolderLookup.Provider registries) {
        EndStoneReactionData data = new EndStoneReactionData();
        // Repeated values in a stored array collapse into one entry.
        for (long packed : tag.getLongArray("ShipBlocks")) {
            data.shipBlocks.add(packed);
        }
        return data;
    }
}
