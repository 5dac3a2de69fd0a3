/* Stand-in for Create's SawBlockEntity: a kinetic saw that cuts the item in its inventory with applyRecipe. */
package com.simibubi.create.content.kinetics.saw;

import java.util.List;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public class SawBlockEntity extends KineticBlockEntity {
    public final ItemStackHandler inventory = new ItemStackHandler(10);

    public SawBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Cutting results for one input; the stand-in knows no cutting recipes. */
    protected List<ItemStack> getCuttingResults(ItemStack input) {
        return List.of();
    }

    /** Replaces the input in slot 0 by its cutting results in the other slots. */
    public void applyRecipe() {
        ItemStack input = inventory.getStackInSlot(0);
        if (input.isEmpty()) return;
        List<ItemStack> results = getCuttingResults(input);
        if (results.isEmpty()) return;
        inventory.setStackInSlot(0, ItemStack.EMPTY);
        int slot = 1;
        for (ItemStack result : results) {
            if (slot >= inventory.getSlots()) break;
            inventory.setStackInSlot(slot++, result.copy());
        }
        notifyUpdate();
    }
}
