/*
 * Stand-in for Create's ChuteBlockEntity: one stack (saved as Item) behind its item capability; each server tick the
 * stack moves into the item handler below (another chute, a depot...), or drops out as an item entity over air.
 */
package com.simibubi.create.content.logistics.chute;

import java.util.List;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

public class ChuteBlockEntity extends SmartBlockEntity {
    public final ItemStackHandler itemHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            notifyUpdate();
        }
    };

    public ChuteBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void tick() {
        super.tick();
        ItemStack item = itemHandler.getStackInSlot(0);
        if (level == null || level.isClientSide || item.isEmpty()) return;
        BlockPos below = worldPosition.below();
        IItemHandler target = level.getCapability(Capabilities.ItemHandler.BLOCK, below, Direction.UP);
        if (target != null) {
            // The whole stack moves in a single tick here, whereas Create's chute carries its item
            // down through the block over several ticks before passing it on.
            ItemStack rest = ItemHandlerHelper.insertItem(target, item.copy(), false);
            if (rest.getCount() != item.getCount()) itemHandler.setStackInSlot(0, rest);
        } else if (level.getBlockState(below).isAir()) {
            level.addFreshEntity(new ItemEntity(level, below.getX() + 0.5, below.getY() + 0.5, below.getZ() + 0.5, item.copy()));
            itemHandler.setStackInSlot(0, ItemStack.EMPTY);
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("Item", itemHandler.getStackInSlot(0).saveOptional(registries));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        itemHandler.setStackInSlot(0, ItemStack.parseOptional(registries, tag.getCompound("Item")));
    }
}
