/* Stand-in for Minecraft's RedStoneWireBlock: dust on a sturdy floor whose power is the best signal around it or a neighbouring wire's (also one block up or down a slope) less one; it powers the block below and its sides. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Wire whose POWER is the strongest signal beside it or a nearby wire's power less one;
 * shouldSignal is dropped while it measures, so that wires don't count each other as sources. It
 * has no side connection states, so getSignal gives its power in every direction but DOWN, unlike
 * Minecraft, where dust powers only the sides it connects to.
 */
public class RedStoneWireBlock extends Block {
    public static final IntegerProperty POWER = BlockStateProperties.POWER;
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 1, 16);
    /** Off while the wire measures its own input, so that wires don't feed each other's signal. */
    private boolean shouldSignal = true;

    public RedStoneWireBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(POWER, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWER);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return direction == Direction.DOWN && !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (oldState.is(this) || level.isClientSide()) return;
        updatePowerStrength(level, pos, state);
        updateAround(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (!movedByPiston && !state.is(newState.getBlock())) updateAround(level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (level.isClientSide()) return;
        // Unlike Minecraft, which drops the dust as an item before removing it, this stub removes
        // it with no drop.
        if (!state.canSurvive(level, pos)) level.removeBlock(pos, false);
        else updatePowerStrength(level, pos, state);
    }

    private void updatePowerStrength(Level level, BlockPos pos, BlockState state) {
        int power = calculateTargetStrength(level, pos);
        if (state.getValue(POWER) == power) return;
        if (level.getBlockState(pos) == state) level.setBlock(pos, state.setValue(POWER, power), UPDATE_CLIENTS);
        updateAround(level, pos);
    }

    /** The wire's neighbours and theirs hear the change (the blocks it powers pass it on). */
    private void updateAround(Level level, BlockPos pos) {
        level.updateNeighborsAt(pos, this);
        for (Direction d : Direction.values()) level.updateNeighborsAt(pos.relative(d), this);
    }

    private int calculateTargetStrength(Level level, BlockPos pos) {
        shouldSignal = false;
        int received = level.getBestNeighborSignal(pos);
        shouldSignal = true;
        int wire = 0;
        if (received < 15) {
            boolean roofed = level.getBlockState(pos.above()).isRedstoneConductor(level, pos.above());
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = pos.relative(d);
                BlockState side = level.getBlockState(n);
                wire = Math.max(wire, powerOf(side));
                if (side.isRedstoneConductor(level, n)) {
                    if (!roofed) wire = Math.max(wire, powerOf(level.getBlockState(n.above())));
                } else {
                    wire = Math.max(wire, powerOf(level.getBlockState(n.below())));
                }
            }
        }
        return Math.max(received, wire - 1);
    }

    private int powerOf(BlockState state) {
        return state.is(this) ? state.getValue(POWER) : 0;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return shouldSignal;
    }

    /** Its power to the block below and at its sides, none upwards. */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return shouldSignal && direction != Direction.DOWN ? state.getValue(POWER) : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return getSignal(state, level, pos, direction);
    }
}
