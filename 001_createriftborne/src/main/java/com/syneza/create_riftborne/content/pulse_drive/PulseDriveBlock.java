/*
 * Block for the pulse drive, a redstone-fired thruster. FACING is the exhaust side: placement
 * points it back toward the player (away when sneaking), and the dash pushes the other way. The
 * block entity watches the redstone signal itself in its tick, so the block only supplies the
 * state, the block entity and the fuelling: a right click with a fluid container fills or drains
 * the stabilized phase fluid tank. The creative drive reuses all of this with its own block entity
 * type.
 */
package com.syneza.create_riftborne.content.pulse_drive;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidUtil;

public class PulseDriveBlock extends Block implements IBE<PulseDriveBlockEntity>, IWrenchable {

    /** The exhaust side; the dash pushes opposite to it. */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public PulseDriveBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getNearestLookingDirection().getOpposite();
        if (context.getPlayer() != null && context.getPlayer().isShiftKeyDown()) facing = facing.getOpposite();
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }

    /** Buckets and other fluid containers fill or drain the fuel tank. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        PulseDriveBlockEntity be = getBlockEntity(level, pos);
        if (be != null && !stack.isEmpty() && FluidUtil.getFluidHandler(stack).isPresent()
                && FluidUtil.interactWithFluidHandler(player, hand, be.getFluidHandler()))
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    public Class<PulseDriveBlockEntity> getBlockEntityClass() {
        return PulseDriveBlockEntity.class;
    }

    /** The creative drive overrides this to hand out its own block entity. */
    @Override
    public BlockEntityType<? extends PulseDriveBlockEntity> getBlockEntityType() {
        return RiftborneBlockEntities.PULSE_DRIVE.get();
    }
}
