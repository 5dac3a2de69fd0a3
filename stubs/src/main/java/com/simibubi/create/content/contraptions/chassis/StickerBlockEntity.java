/*
 * Stand-in for Create's StickerBlockEntity with the two fields Sable's mixin adds to it: while the sticker is EXTENDED
 * and the block it faces is not air, it holds on to that block (sable$hasConstraint true, sable$attachedPos that
 * position); otherwise it holds nothing. Saved as HasConstraint and AttachedPos so `data get block` shows it.
 */
package com.simibubi.create.content.contraptions.chassis;

import java.util.List;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class StickerBlockEntity extends SmartBlockEntity {
    private boolean sable$hasConstraint;
    private BlockPos sable$attachedPos;

    public StickerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) return;
        BlockState state = getBlockState();
        BlockPos front = worldPosition.relative(state.getValue(StickerBlock.FACING));
        boolean holds = state.getValue(StickerBlock.EXTENDED) && !level.getBlockState(front).isAir();
        if (holds == sable$hasConstraint) return;
        sable$hasConstraint = holds;
        sable$attachedPos = holds ? front : null;
        notifyUpdate();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putBoolean("HasConstraint", sable$hasConstraint);
        if (sable$attachedPos != null) tag.put("AttachedPos", NbtUtils.writeBlockPos(sable$attachedPos));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        sable$hasConstraint = tag.getBoolean("HasConstraint");
        sable$attachedPos = NbtUtils.readBlockPos(tag, "AttachedPos").orElse(null);
    }
}
