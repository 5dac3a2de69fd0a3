/*
 * Fluid slipgate block, a full-height sibling of ItemSlipgateBlock. Its payload is the cargo tank
 * of FluidSlipgateBlockEntity. A right click with a fluid container first tries the fuel tank, when
 * the container holds a fluid the fuel tank accepts, and otherwise fills or drains the cargo tank.
 * Clicks with anything else fall back to default block interaction.
 */
package com.syneza.create_riftborne.content.slipgate;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class FluidSlipgateBlock extends AbstractSlipgateBlock<FluidSlipgateBlockEntity> {

    public FluidSlipgateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected double moteHeight() {
        // Level with the top of the tank.
        return 1.0;
    }

    @Override
    protected ItemInteractionResult usePayload(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                               Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        Optional<IFluidHandlerItem> container = FluidUtil.getFluidHandler(stack);
        FluidSlipgateBlockEntity be = getBlockEntity(level, pos);
        if (container.isEmpty() || be == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        // Phase fuel goes to the fuel tank; everything else, and emptying, goes through the cargo.
        FluidStack contents = container.get().getFluidInTank(0);
        boolean fuel = !contents.isEmpty() && be.getFuelHandler().isFluidValid(0, contents);
        if (fuel && FluidUtil.interactWithFluidHandler(player, hand, be.getFuelHandler()))
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        if (FluidUtil.interactWithFluidHandler(player, hand, be.getCargoHandler()))
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    public Class<FluidSlipgateBlockEntity> getBlockEntityClass() {
        return FluidSlipgateBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends FluidSlipgateBlockEntity> getBlockEntityType() {
        return RiftborneBlockEntities.FLUID_SLIPGATE.get();
    }
}
