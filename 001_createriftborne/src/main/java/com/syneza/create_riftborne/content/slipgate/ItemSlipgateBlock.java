/*
 * Item slipgate block whose top works like a Create depot. Right clicks with a fluid container go
 * to the fuel tank first. Other clicks on the top face, and entities falling onto the block, use
 * Create's shared depot methods, so stacks placed there end up in the block entity's depot.
 */
package com.syneza.create_riftborne.content.slipgate;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.simibubi.create.AllShapes;
import com.simibubi.create.content.logistics.depot.SharedDepotBlockMethods;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class ItemSlipgateBlock extends AbstractSlipgateBlock<ItemSlipgateBlockEntity> {

    public ItemSlipgateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Always the upward 13px casing shape, whatever the state or facing.
        return AllShapes.CASING_13PX.get(Direction.UP);
    }

    @Override
    public void updateEntityAfterFallOn(BlockGetter level, Entity entity) {
        // Depot handling of the landed entity runs before the default fall-on behaviour.
        SharedDepotBlockMethods.onLanded(level, entity);
        super.updateEntityAfterFallOn(level, entity);
    }

    @Override
    protected double moteHeight() {
        return 0.83;
    }

    @Override
    protected ItemInteractionResult usePayload(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                               Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand skips all fluid handling and goes straight to the face check below.
        if (!stack.isEmpty()) {

            Optional<IFluidHandlerItem> container = FluidUtil.getFluidHandler(stack);
            if (container.isPresent()) {
                // First tries to fill or drain the gate's fluid handler from the held container
                // through the clicked face. Any transfer ends the click on both sides.
                if (FluidUtil.interactWithFluidHandler(player, hand, level, pos, hit.getDirection()))
                    return ItemInteractionResult.sidedSuccess(level.isClientSide);


                // When no fluid moved but the container still holds a fluid the fuel tank accepts,
                // the click is consumed anyway. Such a fuel container is therefore never handed to
                // the depot logic below.
                if (holdsAcceptedFuel(level, pos, container.get()))
                    return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
        }

        // Only clicks on the top face reach the depot; clicks on any other face fall back to
        // default block interaction.
        if (hit.getDirection() != Direction.UP)
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        return SharedDepotBlockMethods.onUse(stack, state, level, pos, player, hand, hit);
    }
    /**
     * Looks only at the container's first tank. An empty container or a missing block entity gives
     * false.
     */
    private boolean holdsAcceptedFuel(Level level, BlockPos pos, IFluidHandlerItem container) {
        FluidStack contents = container.getFluidInTank(0);
        if (contents.isEmpty())
            return false;
        ItemSlipgateBlockEntity be = getBlockEntity(level, pos);
        return be != null && be.getFuelHandler().isFluidValid(0, contents);
    }

    @Override
    public Class<ItemSlipgateBlockEntity> getBlockEntityClass() {
        return ItemSlipgateBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ItemSlipgateBlockEntity> getBlockEntityType() {
        return RiftborneBlockEntities.ITEM_SLIPGATE.get();
    }
}
