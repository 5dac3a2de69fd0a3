/* Stand-in for Create's DepotBehaviour: holds one item stack on top of a block, exposed as a one-slot item handler. */
package com.simibubi.create.content.logistics.depot;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

public class DepotBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<DepotBehaviour> TYPE = new BehaviourType<>("depot");

    private Predicate<ItemStack> acceptedItems = stack -> true;
    private Consumer<ItemStack> onHeldInserted = stack -> {};

    public final ItemStackHandler itemHandler = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return acceptedItems.test(stack);
        }

        @Override
        protected void onContentsChanged(int slot) {
            ItemStack held = getStackInSlot(slot);
            blockEntity.setChanged();
            // The callback runs on every change that leaves a stack, including read and
            // setCenteredHeldItem, whereas Create's depot runs it only when an item is inserted.
            if (!held.isEmpty()) onHeldInserted.accept(held);
        }
    };

    public DepotBehaviour(SmartBlockEntity be) {
        super(be);
    }

    public void onlyAccepts(Predicate<ItemStack> filter) {
        acceptedItems = filter;
    }

    public void withCallback(Consumer<ItemStack> callback) {
        onHeldInserted = callback;
    }

    /** The stand-in depot moves no items on belts, so it has no sub-behaviours. */
    public void addSubBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    public ItemStack getHeldItemStack() {
        return itemHandler.getStackInSlot(0);
    }

    public void removeHeldItem() {
        itemHandler.setStackInSlot(0, ItemStack.EMPTY);
    }

    public void setCenteredHeldItem(TransportedItemStack heldItem) {
        // Keeps only the stack and drops the rest of the transported item's state.
        itemHandler.setStackInSlot(0, heldItem.stack);
    }

    /** Puts as much of the stack as fits and is accepted; returns the rest. */
    public ItemStack insert(ItemStack stack, boolean simulate) {
        return itemHandler.insertItem(0, stack, simulate);
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        nbt.put("HeldItem", getHeldItemStack().saveOptional(registries));
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        itemHandler.setStackInSlot(0, ItemStack.parseOptional(registries, nbt.getCompound("HeldItem")));
    }
}
