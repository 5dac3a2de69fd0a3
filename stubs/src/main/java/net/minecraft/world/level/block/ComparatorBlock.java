/*
 * Stand-in for Minecraft's ComparatorBlock: on a sturdy floor, it reads the block behind it (its analog output, through one
 * solid block too, else its redstone signal) against the strongest side signal and outputs forward (FACING points to the
 * input); using it switches compare/subtract. The output, kept in its block entity, is recomputed two ticks after a
 * neighbour changes.
 */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ComparatorBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ComparatorMode;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ComparatorBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 2, 16);

    public ComparatorBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(BlockStateProperties.MODE_COMPARATOR, ComparatorMode.COMPARE)
                .setValue(BlockStateProperties.POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, BlockStateProperties.MODE_COMPARATOR, BlockStateProperties.POWERED);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ComparatorBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** Placed with its output away from the player. */
    @Override
    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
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
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!player.getAbilities().mayBuild) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            // Minecraft plays a click sound when the mode switches; this stub is silent.
            BlockState next = state.cycle(BlockStateProperties.MODE_COMPARATOR);
            level.setBlock(pos, next, UPDATE_CLIENTS);
            refreshOutputState(level, pos, next);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!oldState.is(this)) level.scheduleTick(pos, this, 2);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (!movedByPiston && !state.is(newState.getBlock())) updateFront(level, pos, state);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (level.isClientSide()) return;
        // Minecraft drops the comparator's loot before removing it here; this stub removes it with
        // no drops, and when it survives it always schedules a tick rather than only when the
        // output would change.
        if (!state.canSurvive(level, pos)) level.removeBlock(pos, false);
        else level.scheduleTick(pos, this, 2);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        refreshOutputState(level, pos, state);
    }

    private void refreshOutputState(Level level, BlockPos pos, BlockState state) {
        if (!(level.getBlockEntity(pos) instanceof ComparatorBlockEntity be)) return;
        int output = calculateOutputSignal(level, pos, state);
        int old = be.getOutputSignal();
        be.setOutputSignal(output);
        boolean on = output > 0;
        if (state.getValue(BlockStateProperties.POWERED) != on) level.setBlock(pos, state = state.setValue(BlockStateProperties.POWERED, on), UPDATE_CLIENTS);
        if (old != output) updateFront(level, pos, state);
    }

    /** The block in front and its neighbours hear the new output. */
    private void updateFront(Level level, BlockPos pos, BlockState state) {
        BlockPos front = pos.relative(state.getValue(FACING).getOpposite());
        level.getBlockState(front).handleNeighborChanged(level, front, this, pos, false);
        // This notifies every neighbour of the front block, the comparator included, whereas
        // Minecraft skips the side facing back toward the comparator.
        level.updateNeighborsAt(front, this);
    }

    private int calculateOutputSignal(Level level, BlockPos pos, BlockState state) {
        int input = getInputSignal(level, pos, state);
        if (input == 0) return 0;
        int side = getAlternateSignal(level, pos, state);
        if (side > input) return 0;
        return state.getValue(BlockStateProperties.MODE_COMPARATOR) == ComparatorMode.SUBTRACT ? input - side : input;
    }

    private int getInputSignal(Level level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        BlockPos back = pos.relative(facing);
        BlockState behind = level.getBlockState(back);
        if (behind.hasAnalogOutputSignal()) return behind.getAnalogOutputSignal(level, back);
        int signal = level.getSignal(back, facing);
        BlockPos beyond = back.relative(facing);
        // Minecraft replaces the signal with the analog value beyond the solid block, and also
        // reads item frames there; this stub keeps whichever is higher and ignores item frames.
        if (signal < 15 && behind.isRedstoneConductor(level, back) && level.getBlockState(beyond).hasAnalogOutputSignal())
            signal = Math.max(signal, level.getBlockState(beyond).getAnalogOutputSignal(level, beyond));
        return signal;
    }

    private int getAlternateSignal(Level level, BlockPos pos, BlockState state) {
        int best = 0;
        for (Direction d : new Direction[] {state.getValue(FACING).getClockWise(), state.getValue(FACING).getClockWise().getOpposite()}) {
            BlockPos side = pos.relative(d);
            // Minecraft reads a side's direct signal, a redstone wire's power level and 15 for a
            // redstone block; this stub takes the side's getSignal instead.
            if (level.getBlockState(side).isSignalSource()) best = Math.max(best, level.getSignal(side, d));
        }
        return best;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    /** Its output, forward only. */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return direction == state.getValue(FACING) && level.getBlockEntity(pos) instanceof ComparatorBlockEntity be ? be.getOutputSignal() : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return getSignal(state, level, pos, direction);
    }
}
