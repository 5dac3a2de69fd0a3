/* Stand-in for Create's MillstoneBlockEntity: a kinetic millstone that, while turning, mills its input into its output with process, by the create:milling recipes; a mill takes 100 work, done at |speed|/16 (at least 1) a tick. */
package com.simibubi.create.content.kinetics.millstone;

import java.util.List;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

public class MillstoneBlockEntity extends KineticBlockEntity {
    public final ItemStackHandler inputInv = new ItemStackHandler(1);
    public final ItemStackHandler outputInv = new ItemStackHandler(9);
    public int timer;

    public MillstoneBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide || getSpeed() == 0 || inputInv.getStackInSlot(0).isEmpty()) {
            timer = 0;
            return;
        }
        timer += Math.max(1, (int) Math.abs(getSpeed()) / 16);
        if (timer < 100) return;
        timer = 0;
        process();
    }

    /** Milling results for one input: the first matching create:milling recipe's results, copied. */
    protected List<ItemStack> getMillingResults(ItemStack input) {
        return ProcessingRecipe.resultsFor(level, MillingRecipe.TYPE, input);
    }

    /** Mills one item of the input into the output slots. */
    public void process() {
        ItemStack input = inputInv.getStackInSlot(0);
        if (input.isEmpty()) return;
        List<ItemStack> results = getMillingResults(input);
        if (results.isEmpty()) return;
        inputInv.extractItem(0, 1, false);
        for (ItemStack result : results) ItemHandlerHelper.insertItem(outputInv, result.copy(), false);
        notifyUpdate();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.put("InputInventory", inputInv.serializeNBT(registries));
        tag.put("OutputInventory", outputInv.serializeNBT(registries));
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        inputInv.deserializeNBT(registries, tag.getCompound("InputInventory"));
        outputInv.deserializeNBT(registries, tag.getCompound("OutputInventory"));
        super.read(tag, registries, clientPacket);
    }
}
