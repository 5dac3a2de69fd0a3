/*
 * Describes a kinetic block that takes its rotation axis and its one shaft side from FACING, and
 * records in BASE which perpendicular neighbour face the housing rests on. When placed, it gets
 * FACING from where the player looks and BASE from the clicked face, falling back to a fixed scan.
 * updateShape runs the same scan again whenever a perpendicular neighbour changes. Using it with
 * an empty hand on the server calls the block entity's toggleTether and plays a leash sound that
 * matches the returned attach state.
 */
package com.syneza.create_riftborne.content.tether_winch;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * The Tether Winch: a directional kinetic block whose drum axis follows its {@code FACING}
 * direction. The housing is grounded on a sturdy neighbor perpendicular to the drum axis (the
 * {@link #BASE} side), picked automatically on placement and kept in sync when neighbors change.
 * Right-clicking it with an empty main hand toggles the tether.
 */
public class TetherWinchBlock extends DirectionalKineticBlock implements IBE<TetherWinchBlockEntity> {

    /**
     * Which face of the housing is flush against the structure it hangs from ({@link BaseSide#NONE}
     * = floating, anchored to nothing).
     */
    public static final EnumProperty<BaseSide> BASE = EnumProperty.create("base", BaseSide.class);

    /**
     * Serialized names are the lowercase constant names, for example NORTH gives "north", and
     * these become the block state values.
     */
    public enum BaseSide implements StringRepresentable {
        NONE, DOWN, UP, NORTH, SOUTH, EAST, WEST;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * The switch covers all six Direction values, so it never returns NONE; NONE comes only
         * from the fallback in pickBase.
         */
        public static BaseSide from(Direction face) {
            return switch (face) {
                case DOWN -> DOWN;
                case UP -> UP;
                case NORTH -> NORTH;
                case SOUTH -> SOUTH;
                case EAST -> EAST;
                case WEST -> WEST;
            };
        }
    }

    /** Scan order for a base when the preferred side isn't usable: ground first, then sides. */
    private static final Direction[] BASE_SCAN = {Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH,
            Direction.EAST, Direction.WEST};

    public TetherWinchBlock(BlockBehaviour.Properties p) {
        super(p);
        // BASE is added in createBlockStateDefinition, so the default state needs a value for it;
        // a new state stays floating until placement or a shape update sets a side.
        registerDefaultState(defaultBlockState().setValue(BASE, BaseSide.NONE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Calling super first keeps FACING registered; without this add, every setValue(BASE, ...)
        // call would fail because the property would be missing.
        builder.add(BASE);
    }

    /**
     * Faces opposite the player's nearest looking direction (flipped when sneaking); the base prefers
     * the clicked block, or else whichever perpendicular neighbor is sturdy.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Worked case: a player looking straight down gets DOWN as the nearest direction, so
        // facing is UP; sneaking flips it back to DOWN.
        Direction facing = ctx.getNearestLookingDirection().getOpposite();
        if (ctx.getPlayer() != null && ctx.getPlayer().isShiftKeyDown()) facing = facing.getOpposite();
        // The opposite of the clicked face points from the new block back at the clicked block:
        // clicking the top of a block gives UP, so DOWN is preferred.
        BaseSide base = pickBase(ctx.getLevel(), ctx.getClickedPos(), facing, ctx.getClickedFace().getOpposite());
        return defaultBlockState().setValue(FACING, facing).setValue(BASE, base);
    }

    /** Preferred face if usable, else first sturdy perpendicular neighbor, else floating. */
    private static BaseSide pickBase(BlockGetter level, BlockPos pos, Direction facing, Direction prefer) {
        Direction.Axis driveAxis = facing.getAxis();
        // A preferred side on the drive axis is rejected even when it is sturdy. Example: facing
        // UP and clicking the top of a floor gives DOWN on the same Y axis, so the scan decides
        // instead. A null prefer, passed by updateShape, goes straight to the scan.
        if (prefer != null && prefer.getAxis() != driveAxis && sturdyToward(level, pos, prefer))
            return BaseSide.from(prefer);
        // Scan order settles ties: a winch facing EAST with sturdy blocks both below and to the
        // north picks DOWN.
        for (Direction d : BASE_SCAN) {
            if (d.getAxis() != driveAxis && sturdyToward(level, pos, d)) return BaseSide.from(d);
        }
        return BaseSide.NONE;
    }

    private static boolean sturdyToward(BlockGetter level, BlockPos pos, Direction d) {
        BlockPos n = pos.relative(d);
        // Tests the neighbour's face that touches this block, which is why the direction is
        // reversed.
        return level.getBlockState(n).isFaceSturdy(level, n, d.getOpposite());
    }

    /** Keep the base grounded as neighbors come and go; neighbors along the drum axis are ignored. */
    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Starts from the parent's result so any changes it made are kept before FACING is read.
        BlockState next = super.updateShape(state, dir, neighbor, level, pos, neighborPos);
        Direction facing = next.getValue(FACING);
        // Re-homing passes no preference, so a winch placed against a wall that also sits on a
        // floor moves its base to DOWN after any perpendicular update.
        if (dir.getAxis() != facing.getAxis()) // a perpendicular neighbor changed -> re-home the base
            next = next.setValue(BASE, pickBase(level, pos, facing, null));
        return next;
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(FACING).getAxis();
    }

    /** Shaft only on the side opposite {@code FACING}. */
    @Override
    public boolean hasShaftTowards(net.minecraft.world.level.LevelReader world, BlockPos pos, BlockState state,
                                   Direction face) {
        // Example: FACING NORTH accepts a shaft only on SOUTH.
        return face == state.getValue(FACING).getOpposite();
    }

    /** Empty main hand → toggle the tether (server side); anything in the main hand → default handling. */
    @Override
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level,
                                                                   BlockPos pos, net.minecraft.world.entity.player.Player player,
                                                                   net.minecraft.world.phys.BlockHitResult hit) {
        if (!player.getMainHandItem().isEmpty())
            return super.useWithoutItem(state, level, pos, player, hit);
        // On the client, or for a player who is not a ServerPlayer, the code skips the toggle but
        // still falls through to the success result.
        if (!level.isClientSide && player instanceof net.minecraft.server.level.ServerPlayer sp
                && level.getBlockEntity(pos) instanceof TetherWinchBlockEntity be) {
            boolean attached = be.toggleTether(sp);
            if (attached) {
                level.playSound(null, pos, net.minecraft.sounds.SoundEvents.LEASH_KNOT_PLACE,
                        net.minecraft.sounds.SoundSource.BLOCKS, 0.7f, 1.2f);
            } else {
                level.playSound(null, pos, net.minecraft.sounds.SoundEvents.LEASH_KNOT_BREAK,
                        net.minecraft.sounds.SoundSource.BLOCKS, 0.55f, 1.2f);
            }
        }
        // sidedSuccess gives SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public Class<TetherWinchBlockEntity> getBlockEntityClass() {
        return TetherWinchBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends TetherWinchBlockEntity> getBlockEntityType() {
        // The type is read from the registry holder on each call, so registration must be finished
        // before this runs.
        return RiftborneBlockEntities.TETHER_WINCH.get();
    }
}
