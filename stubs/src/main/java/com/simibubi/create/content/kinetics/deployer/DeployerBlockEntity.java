/* Stand-in for Create's DeployerBlockEntity: the kinetic block entity of a deployer, holding one item. */
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * This block entity only keeps and saves a held item: it does not tick, hold a fake player or
 * apply items, unlike Create's deployer.
 */
public class DeployerBlockEntity extends KineticBlockEntity {
    protected ItemStack heldItem = ItemStack.EMPTY;

    public DeployerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (!heldItem.isEmpty()) tag.put("HeldItem", heldItem.saveOptional(registries));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        heldItem = ItemStack.parseOptional(registries, tag.getCompound("HeldItem"));
    }
}
