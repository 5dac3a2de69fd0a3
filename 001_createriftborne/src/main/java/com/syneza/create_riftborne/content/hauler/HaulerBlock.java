/*
 * The Hauler's block: a directional kinetic block driven by a shaft on its FACING side, with the
 * mouth that pulls items on the opposite face. Placement puts the shaft side against the block
 * the player looks at, or the other way round when sneaking. ACTIVE is kept up to date by the block entity and
 * sets the light level. A wrench, or a sneaking right-click with an empty hand, switches the block
 * entity between the front cone and the full sphere on the server, with a click whose pitch tells
 * the new shape. Redstone changes make the block entity read its signal again.
 */
package com.syneza.create_riftborne.content.hauler;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** Kinetic item collector; its shape toggle and redstone lock live in {@link HaulerBlockEntity}. */
public class HaulerBlock extends DirectionalKineticBlock implements IBE<HaulerBlockEntity>, IWrenchable {

    /** The Hauler is pulling; set by the block entity. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public HaulerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(ACTIVE);
    }

    /**
     * FACING points where the player looks, so the shaft side goes against the clicked block and
     * the mouth faces the player; sneaking flips it.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getNearestLookingDirection();
        if (context.getPlayer() != null && context.getPlayer().isShiftKeyDown()) facing = facing.getOpposite();
        return defaultBlockState().setValue(FACING, facing);
    }

    /** The drive shaft sits behind the Hauler, on its FACING side; the mouth is opposite. */
    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return face == state.getValue(FACING);
    }

    /** A wrench switches between the front cone and the full sphere instead of turning the block. */
    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        toggleShape(context.getLevel(), context.getClickedPos());
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    /** Sneaking with an empty hand does the same as the wrench. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!player.isShiftKeyDown() || !player.getMainHandItem().isEmpty())
            return super.useWithoutItem(state, level, pos, player, hit);
        toggleShape(level, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private void toggleShape(Level level, BlockPos pos) {
        // Only the server flips the shape; toggleShape then sends it to clients.
        if (level.isClientSide) return;
        HaulerBlockEntity be = getBlockEntity(level, pos);
        if (be == null) return;
        boolean sphere = be.toggleShape();
        // Pitch 1.2 for the sphere, 0.9 for the cone; everyone nearby hears it.
        level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.6f,
                sphere ? 1.2f : 0.9f);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   BlockPos neighborPos, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        // refreshPowered reads the signal on the server only.
        HaulerBlockEntity be = getBlockEntity(level, pos);
        if (be != null) be.refreshPowered();
    }

    @Override
    public Class<HaulerBlockEntity> getBlockEntityClass() {
        return HaulerBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends HaulerBlockEntity> getBlockEntityType() {
        return RiftborneBlockEntities.HAULER.get();
    }
}
