/* Stand-in for Create's MechanicalPressBlockEntity: a kinetic press that presses items in the world or on a belt/depot below, by the create:pressing recipes. */
package com.simibubi.create.content.kinetics.press;

import java.util.List;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class MechanicalPressBlockEntity extends KineticBlockEntity {
    private PressingBehaviour pressingBehaviour;

    public MechanicalPressBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        pressingBehaviour = new PressingBehaviour(this);
        behaviours.add(pressingBehaviour);
    }

    public PressingBehaviour getPressingBehaviour() {
        return pressingBehaviour;
    }

    /** Pressing results for one input: the first matching create:pressing recipe's results, copied. */
    protected List<ItemStack> getPressingResults(ItemStack input) {
        return ProcessingRecipe.resultsFor(level, PressingRecipe.TYPE, input);
    }

    /** Presses one item of a loose item entity; false when it has no pressing result. */
    public boolean tryProcessInWorld(ItemEntity itemEntity, boolean simulate) {
        ItemStack item = itemEntity.getItem();
        List<ItemStack> results = getPressingResults(item);
        if (results.isEmpty()) return false;
        if (simulate) return true;
        ItemStack remaining = item.copy();
        remaining.shrink(1);
        itemEntity.setItem(remaining);
        for (ItemStack result : results) {
            ItemEntity created = new ItemEntity(level, itemEntity.getX(), itemEntity.getY(), itemEntity.getZ(), result.copy());
            level.addFreshEntity(created);
        }
        return true;
    }

    /** Presses a stack riding a belt, adding the results to outputList; false when it has no pressing result. */
    public boolean tryProcessOnBelt(TransportedItemStack input, List<ItemStack> outputList, boolean simulate) {
        List<ItemStack> results = getPressingResults(input.stack);
        if (results.isEmpty()) return false;
        if (simulate) return true;
        if (outputList != null) for (ItemStack result : results) outputList.add(result.copy());
        return true;
    }
}
