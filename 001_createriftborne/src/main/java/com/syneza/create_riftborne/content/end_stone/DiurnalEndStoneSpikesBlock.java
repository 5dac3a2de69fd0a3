/*
 * A waterloggable block that forms vertical spike columns. Each block points up or down and takes
 * its thickness from the spikes beside it along that axis. Placement picks the direction and
 * thickness. When a vertical neighbour changes, updateShape recomputes the thickness. When support
 * is lost, updateShape schedules a tick, and tick breaks the block.
 */
package com.syneza.create_riftborne.content.end_stone;

import com.syneza.create_riftborne.index.RiftborneShapes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DiurnalEndStoneSpikesBlock extends Block implements SimpleWaterloggedBlock {

    /**
     * VERTICAL_DIRECTION only allows UP and DOWN, so every check below works along the Y axis.
     */
    public static final EnumProperty<Direction> TIP_DIRECTION = BlockStateProperties.VERTICAL_DIRECTION;
    public static final EnumProperty<DripstoneThickness> THICKNESS = BlockStateProperties.DRIPSTONE_THICKNESS;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public DiurnalEndStoneSpikesBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(TIP_DIRECTION, Direction.UP)
                .setValue(THICKNESS, DripstoneThickness.TIP)
                .setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TIP_DIRECTION, THICKNESS, WATERLOGGED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clicked = context.getClickedFace();
        Direction tip;
        // Clicking a top or bottom face points the tip away from that face, so clicking a block's
        // top gives an UP spike.
        if (clicked.getAxis() == Direction.Axis.Y) {
            tip = clicked;
        } else {
            // On a side face, a click in the upper half hangs the spike. For example, a click at y
            // 64.7 on a block at y 64 gives 0.7, which is above 0.5, so the tip is DOWN.
            boolean top = context.getClickLocation().y - context.getClickedPos().getY() > 0.5D;
            tip = top ? Direction.DOWN : Direction.UP;
        }
        // Only a water source waterlogs the spike, because flowing water is a separate fluid from
        // Fluids.WATER.
        boolean waterlogged = context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER;
        BlockState state = this.defaultBlockState()
                .setValue(TIP_DIRECTION, tip)
                .setValue(WATERLOGGED, waterlogged);
        // Thickness is worked out only after the tip is chosen, since calculateThickness needs
        // that direction.
        return state.setValue(THICKNESS, this.calculateThickness(context.getLevel(), context.getClickedPos(), tip));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (state.getValue(WATERLOGGED)) {
            // Keeps the contained water ticking so it still spreads to neighbours.
            level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        // An unsupported spike keeps its state here and is broken one tick later by tick().
        if (!this.canSurvive(state, level, pos)) {
            level.scheduleTick(pos, this, 1);
            return state;
        }
        // Only vertical neighbours feed calculateThickness, so a side change never alters
        // thickness.
        if (direction.getAxis() == Direction.Axis.Y) {
            return state.setValue(THICKNESS,
                    this.calculateThickness(level, pos, state.getValue(TIP_DIRECTION)));
        }
        return state;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction tip = state.getValue(TIP_DIRECTION);
        BlockPos supportPos = pos.relative(tip.getOpposite());
        // A spike survives if the block behind its tip is a spike pointing the same way, or has a
        // face that is sturdy toward the tip. For example, an UP spike needs a sturdy top face
        // below it.
        return isSameSpike(level, supportPos, tip)
                || level.getBlockState(supportPos).isFaceSturdy(level, supportPos, tip);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!this.canSurvive(state, level, pos)) {
            // Drops are enabled, and the block re-checks survival in case support came back before
            // the tick ran.
            level.destroyBlock(pos, true);
        }
    }

    /**
     * For a column of four UP spikes, bottom to top, this gives BASE, MIDDLE, FRUSTUM, TIP. A
     * spike facing an opposite spike tip to tip becomes TIP_MERGE. BASE is tested before MIDDLE,
     * so in a two-block column the lower block is BASE.
     */
    private DripstoneThickness calculateThickness(LevelReader level, BlockPos pos, Direction tip) {
        if (!isSameSpike(level, pos.relative(tip), tip)) {
            return isSameSpike(level, pos.relative(tip), tip.getOpposite())
                    ? DripstoneThickness.TIP_MERGE
                    : DripstoneThickness.TIP;
        }
        if (!isSameSpike(level, pos.relative(tip.getOpposite()), tip)) {
            return DripstoneThickness.BASE;
        }
        return isSameSpike(level, pos.relative(tip).relative(tip), tip)
                ? DripstoneThickness.MIDDLE
                : DripstoneThickness.FRUSTUM;
    }

    private boolean isSameSpike(LevelReader level, BlockPos pos, Direction requiredTip) {
        BlockState state = level.getBlockState(pos);
        // Only this exact block with the given tip counts, so other spike blocks never join a
        // column.
        return state.is(this) && state.getValue(TIP_DIRECTION) == requiredTip;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every state shares one shape, whatever its thickness or direction.
        return RiftborneShapes.DIURNAL_END_STONE_SPIKES;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }
}
