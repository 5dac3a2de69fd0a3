/* Stand-in for Create's MillstoneBlockEntity: a kinetic millstone that mills its input into its output with process. */
package com.simibubi.create.content.kinetics.millstone;

import java.util.List;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

public class MillstoneBlockEntity extends KineticBlockEntity {
    public final ItemStackHandler inputInv = new ItemStackHandler(1);
    public final ItemStackHandler outputInv = new ItemStackHandler(9);

    public MillstoneBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Milling results for one input; the stand-in knows no milling recipes. */
    protected List<ItemStack> getMillingResults(ItemStack input) {
        return List.of();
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
}
