/* Stand-in for Create's ArmInteractionPoint: a block a mechanical arm puts items into or takes them from; the base point uses the block's item handler capability. */
package com.simibubi.create.content.kinetics.mechanicalArm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.simibubi.create.api.registry.CreateRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.registries.RegistryManager;

import org.jetbrains.annotations.Nullable;

public class ArmInteractionPoint {
    protected final ArmInteractionPointType type;
    protected Level level;
    protected final BlockPos pos;
    protected BlockState cachedState;

    public ArmInteractionPoint(ArmInteractionPointType type, Level level, BlockPos pos, BlockState state) {
        this.type = type;
        this.level = level;
        this.pos = pos;
        this.cachedState = state;
    }

    /** The point the registered type of highest priority that accepts the block makes; null when none does. */
    @Nullable
    public static ArmInteractionPoint create(Level level, BlockPos pos, BlockState state) {
        Registry<ArmInteractionPointType> registry = RegistryManager.find(CreateRegistries.ARM_INTERACTION_POINT_TYPE);
        if (registry == null) return null;
        List<ArmInteractionPointType> types = new ArrayList<>();
        registry.forEach(types::add);
        types.sort(Comparator.comparingInt(ArmInteractionPointType::getPriority).reversed());
        for (ArmInteractionPointType type : types)
            if (type.canCreatePoint(level, pos, state)) return type.createPoint(level, pos, state);
        return null;
    }

    @Nullable
    protected IItemHandler getHandler() {
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
    }

    public int getSlotCount(ArmBlockEntity armBlockEntity) {
        IItemHandler handler = getHandler();
        return handler == null ? 0 : handler.getSlots();
    }

    /** Puts what it can of the stack here and returns the rest. */
    public ItemStack insert(ArmBlockEntity armBlockEntity, ItemStack stack, boolean simulate) {
        IItemHandler handler = getHandler();
        return handler == null ? stack : ItemHandlerHelper.insertItem(handler, stack, simulate);
    }

    public ItemStack extract(ArmBlockEntity armBlockEntity, int slot, int amount, boolean simulate) {
        IItemHandler handler = getHandler();
        return handler == null || slot >= handler.getSlots() ? ItemStack.EMPTY : handler.extractItem(slot, amount, simulate);
    }
}
