/* Stand-in for Create's CrushingWheelControllerBlockEntity: holds the item between crushing wheels and, while a wheel beside it turns, crushes it with applyRecipe by the create:crushing recipes; a crush takes 100 work, done at |speed|/16 (at least 1) of the fastest wheel a tick. */
package com.simibubi.create.content.kinetics.crusher;

import java.util.List;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public class CrushingWheelControllerBlockEntity extends SmartBlockEntity {
    public final ItemStackHandler inventory = new ItemStackHandler(10);
    public int timer;

    public CrushingWheelControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void tick() {
        super.tick();
        float speed = 0;
        if (level != null && !level.isClientSide)
            for (Direction side : Direction.Plane.HORIZONTAL)
                if (level.getBlockEntity(worldPosition.relative(side)) instanceof CrushingWheelBlockEntity wheel) speed = Math.max(speed, Math.abs(wheel.getSpeed()));
        if (speed == 0 || inventory.getStackInSlot(0).isEmpty()) {
            timer = 0;
            return;
        }
        timer += Math.max(1, (int) speed / 16);
        if (timer < 100) return;
        timer = 0;
        applyRecipe();
    }

    /** Crushing results for one input: the first matching create:crushing recipe's results, copied. */
    protected List<ItemStack> getCrushingResults(ItemStack input) {
        return ProcessingRecipe.resultsFor(level, CrushingRecipe.TYPE, input);
    }

    /** Replaces the held stack in slot 0 by its crushing results, one result set per input item, stacked into the other slots. */
    public void applyRecipe() {
        ItemStack input = inventory.getStackInSlot(0);
        if (input.isEmpty()) return;
        List<ItemStack> results = getCrushingResults(input);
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
