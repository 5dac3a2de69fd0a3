/*
 * Swaps end stone, dimming end stone or gloaming end stone placed by an entity in the rift for
 * nocturnal end stone, after the placement has already happened.
 */
package com.syneza.create_riftborne.content.rift_dimension;

import com.syneza.create_riftborne.index.RiftborneBlocks;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * End stone, dimming end stone and gloaming end stone placed by an entity inside the rift turn into
 * nocturnal end stone.
 */
public final class RiftPlacementGate {

    private RiftPlacementGate() {}

    public static void onEntityPlace(BlockEvent.EntityPlaceEvent event) {
        // Client-side levels and every dimension other than the rift leave the placed block
        // unchanged.
        if (!(event.getLevel() instanceof ServerLevel level) || !level.dimension().equals(RiftDimension.RIFT)) return;
        BlockState placed = event.getPlacedBlock();
        // The replacement uses the default state, so any properties on the placed state are not
        // carried over.
        if (placed.is(Blocks.END_STONE) || placed.is(RiftborneBlocks.DIMMING_END_STONE.get())
                || placed.is(RiftborneBlocks.GLOAMING_END_STONE.get()))
            level.setBlockAndUpdate(event.getPos(), RiftborneBlocks.NOCTURNAL_END_STONE.get().defaultBlockState());
    }
}
