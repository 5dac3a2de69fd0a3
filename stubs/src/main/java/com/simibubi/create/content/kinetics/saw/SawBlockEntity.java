/* Stand-in for Create's SawBlockEntity: a kinetic saw that, while turning, cuts the stack in its inventory's first slot with applyRecipe, by the create:cutting recipes; a cut takes 100 work, done at |speed|/16 (at least 1) a tick. */
package com.simibubi.create.content.kinetics.saw;

import java.util.List;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public class SawBlockEntity extends KineticBlockEntity {
    public final ItemStackHandler inventory = new ItemStackHandler(10);
    public int timer;

    public SawBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide || getSpeed() == 0 || inventory.getStackInSlot(0).isEmpty()) {
            timer = 0;
            return;
        }
        timer += Math.max(1, (int) Math.abs(getSpeed()) / 16);
        if (timer < 100) return;
        timer = 0;
        applyRecipe();
    }

    /** Cutting results for one input: the first matching create:cutting recipe's results, copied. */
    protected List<ItemStack> getCuttingResults(ItemStack input) {
        return ProcessingRecipe.resultsFor(level, CuttingRecipe.TYPE, input);
    }

    /** Replaces the stack in slot 0 by its cutting results, one result set per input item, stacked into the other slots. */
    public void applyRecipe() {
        ItemStack input = inventory.getStackInSlot(0);
        if (input.isEmpty()) return;
        List<ItemStack> results = getCuttingResults(input);
        if (results.isEmpty()) return;
        int count = input.getCount();
        inventory.setStackInSlot(0, ItemStack.EMPTY);
        for (ItemStack result : results) {
            ItemStack rest = result.copyWithCount(result.getCount() * count);
            for (int slot = 1; slot < inventory.getSlots() && !rest.isEmpty(); slot++) rest = inventory.insertItem(slot, rest, false);
        }
        notifyUpdate();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.put("Inventory", inventory.serializeNBT(registries));
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        super.read(tag, registries, clientPacket);
    }
}
