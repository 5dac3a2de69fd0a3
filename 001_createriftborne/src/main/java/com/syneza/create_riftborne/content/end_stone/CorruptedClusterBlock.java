/*
 * The crystal cluster that grows on Corrupted Diurnal End Stone and drops a Corrupted Shard. It is
 * a small block resting on the face below it: when that support is gone, updateShape schedules a
 * tick and the tick breaks the cluster with its drops, unless the support came back in the
 * meantime.
 */
package com.syneza.create_riftborne.content.end_stone;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A shard cluster standing on the block below it. */
public class CorruptedClusterBlock extends Block {

    /** A 12-pixel-wide, 11-pixel-tall crystal clump standing on the floor of the cell. */
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 11, 14);

    public CorruptedClusterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Broken one tick later by tick(), as the spikes are.
        if (direction == Direction.DOWN && !canSurvive(state, level, pos)) level.scheduleTick(pos, this, 1);
        return state;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!canSurvive(state, level, pos)) level.destroyBlock(pos, true);
    }
}
