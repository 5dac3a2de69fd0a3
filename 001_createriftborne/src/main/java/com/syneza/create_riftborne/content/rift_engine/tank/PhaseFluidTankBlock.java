/*
 * Block of the phase fluid tank, a rift engine frame part that stacks into one vertical store
 * (see PhaseFluidTankBlockEntity). TOP and BOTTOM mark where the block sits in its column and are
 * set by the block entity when the column is rebuilt; a lone tank is both. ACTIVE is lit by the
 * engine or apex unit the tank serves, and REINFORCED is toggled through FrameReinforcement, as
 * on the noctite casing. A right click with a fluid container fills or drains the whole column.
 * When a tank is replaced by another block, its block entity first splits the column's fluid so
 * the parts above and below rebuild on their own.
 */
package com.syneza.create_riftborne.content.rift_engine.tank;

import com.syneza.create_riftborne.content.rift_engine.FrameReinforcement;
import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidUtil;

public class PhaseFluidTankBlock extends Block implements IBE<PhaseFluidTankBlockEntity> {

    /** Lit by the engine or apex unit the tank belongs to. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /** Reinforced through {@link FrameReinforcement}. */
    public static final BooleanProperty REINFORCED = BooleanProperty.create("reinforced");
    /** Top block of its column. */
    public static final BooleanProperty TOP = BooleanProperty.create("top");
    /** Bottom block of its column, the one holding the fluid. */
    public static final BooleanProperty BOTTOM = BooleanProperty.create("bottom");

    public PhaseFluidTankBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false).setValue(REINFORCED, false)
                .setValue(TOP, true).setValue(BOTTOM, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE, REINFORCED, TOP, BOTTOM);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        ItemInteractionResult reinforced = FrameReinforcement.useItemOn(stack, state, level, pos, player, REINFORCED);
        if (reinforced != null) return reinforced;
        PhaseFluidTankBlockEntity be = getBlockEntity(level, pos);
        if (be != null && !stack.isEmpty() && FluidUtil.getFluidHandler(stack).isPresent()
                && FluidUtil.interactWithFluidHandler(player, hand, be.getFluidHandler()))
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // TOP, BOTTOM, ACTIVE and REINFORCED changes keep the block and its column.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof PhaseFluidTankBlockEntity tank)
            tank.onBroken();
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<PhaseFluidTankBlockEntity> getBlockEntityClass() {
        return PhaseFluidTankBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends PhaseFluidTankBlockEntity> getBlockEntityType() {
        return RiftborneBlockEntities.PHASE_FLUID_TANK.get();
    }
}
