/*
 * Diurnal End Stone that Nocturnal corruption has reached in the End. It carries the Corrupted
 * Cluster placed on top of it and is used up with it: once the block above is no longer a
 * cluster, updateShape schedules a short delay after which the stone crumbles in a puff of reverse
 * portal particles, dropping nothing, so each Diurnal End Stone yields one harvest.
 */
package com.syneza.create_riftborne.content.end_stone;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The stone under a Corrupted Cluster, which crumbles once the cluster is gone. */
public class CorruptedDiurnalBlock extends Block {

    /** Ticks between losing the cluster and crumbling. */
    private static final int CRUMBLE_DELAY = 6;

    public CorruptedDiurnalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (direction == Direction.UP && !(neighbor.getBlock() instanceof CorruptedClusterBlock))
            level.scheduleTick(pos, this, CRUMBLE_DELAY);
        return state;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Checked again, in case a cluster was put back during the delay.
        if (level.getBlockState(pos.above()).getBlock() instanceof CorruptedClusterBlock) return;
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                12, 0.3, 0.3, 0.3, 0.05);
        // Its loot table is empty, so nothing drops either way.
        level.destroyBlock(pos, false);
    }
}
