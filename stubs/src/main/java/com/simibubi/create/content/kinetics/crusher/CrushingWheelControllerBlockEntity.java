/* Stand-in for Create's CrushingWheelControllerBlockEntity: holds the item between crushing wheels and crushes it with applyRecipe. */
package com.simibubi.create.content.kinetics.crusher;

import java.util.List;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public class CrushingWheelControllerBlockEntity extends SmartBlockEntity {
    public final ItemStackHandler inventory = new ItemStackHandler(10);

    public CrushingWheelControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    /** Crushing results for one input; the stand-in knows no crushing recipes. */
    protected List<ItemStack> getCrushingResults(ItemStack input) {
        return List.of();
    }

    /** Replaces the held stack in slot 0 by its crushing results, one result set per input item. */
    public void applyRecipe() {
        ItemStack input = inventory.getStackInSlot(0);
        if (input.isEmpty()) return;
        List<ItemStack> results = getCrushingResults(input);
        if (results.isEmpty()) return;
        int count = input.getCount();
        inventory.setStackInSlot(0, ItemStack.EMPTY);
        int slot = 1;
        for (ItemStack result : results) {
            if (slot >= inventory.getSlots()) break;
            inventory.setStackInSlot(slot++, result.copyWithCount(result.getCount() * count));
        }
        notifyUpdate();
    }
}
