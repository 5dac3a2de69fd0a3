/*
 * Shared block of the stasis and repulsor fields. It is a directional kinetic block driven by a
 * shaft on the face opposite FACING, with the zone projected out of the FACING face, which is
 * turned toward the placing player (away when sneaking). Besides FACING the state holds ACTIVE,
 * which the block entity keeps in line with the running field, and SUPPORTED, which is true while
 * a sturdy block lies below and picks the chassis model. A wrench calls the subclass's toggleMode,
 * a Spatial Lens used on the top unlocks the organic upgrade, redstone changes make the block
 * entity re-read its signal, and comparators read whether a ship is in the zone.
 */
package com.syneza.create_riftborne.content.field;

import com.syneza.create_riftborne.index.RiftborneItems;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Behaviour shared by the field blocks: the ACTIVE/SUPPORTED state, the shaft on the back face,
 * the wrench mode toggle, the lens upgrade, redstone and the comparator output. The mode itself is
 * the subclass's, through {@link #toggleMode}.
 */
public abstract class AbstractFieldBlock<T extends AbstractFieldBlockEntity> extends DirectionalKineticBlock
        implements IBE<T>, IWrenchable {

    /** The field is running; set by the block entity. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /** A sturdy block lies below, so the model stands on its chassis. */
    public static final BooleanProperty SUPPORTED = BooleanProperty.create("supported");

    protected AbstractFieldBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(ACTIVE, false).setValue(SUPPORTED, false));
    }

    /** Switches the subclass's mode; called on both sides by a wrench. */
    protected abstract void toggleMode(Level level, BlockPos pos);

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(ACTIVE, SUPPORTED);
    }

    /**
     * The zone faces back toward the player, so the shaft side is against what they look at;
     * sneaking flips it.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getNearestLookingDirection().getOpposite();
        if (context.getPlayer() != null && context.getPlayer().isShiftKeyDown()) facing = facing.getOpposite();
        return defaultBlockState().setValue(FACING, facing)
                .setValue(SUPPORTED, isSupported(context.getLevel(), context.getClickedPos()));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        BlockState next = super.updateShape(state, direction, neighbor, level, pos, neighborPos);
        // Only the block below decides SUPPORTED.
        return direction == Direction.DOWN ? next.setValue(SUPPORTED, isSupported(level, pos)) : next;
    }

    private static boolean isSupported(BlockGetter level, BlockPos pos) {
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    /** The shaft enters from the back, opposite the face the zone is projected from. */
    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return face == state.getValue(FACING).getOpposite();
    }

    /** A wrench switches the mode instead of turning the block. */
    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        toggleMode(context.getLevel(), context.getClickedPos());
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    /** A Spatial Lens used on the top face unlocks the organic (lens) upgrade once. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (hit.getDirection() != Direction.UP || !stack.is(RiftborneItems.SPATIAL_LENS.get()))
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        T be = getBlockEntity(level, pos);
        if (be == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client reports success right away; the server decides.
        if (level.isClientSide) return ItemInteractionResult.sidedSuccess(true);
        // An upgrade that is already unlocked keeps the lens.
        if (!be.tryUnlockOrganic()) return ItemInteractionResult.FAIL;
        if (!player.isCreative()) stack.shrink(1);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.8f, 1.2f);
        return ItemInteractionResult.sidedSuccess(false);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   BlockPos neighborPos, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        // refreshPowered reads the signal on the server only.
        T be = getBlockEntity(level, pos);
        if (be != null) be.refreshPowered();
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    /** Full strength while a ship touches the zone, otherwise none. */
    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        T be = getBlockEntity(level, pos);
        return be != null && be.hasShipInZone() ? 15 : 0;
    }
}
