/*
 * Handles a packing right-click on a Rift Engine base. It checks that the click is a pack click on
 * a real base block entity with at least one wall cell built, then defers to
 * `MultiblockPackaging.accept` with a callback. That callback, `pack`, receives a `ServerLevel`.
 * It tallies the base item plus every matching wall cell into an ordered count map, clears the
 * base, and hands the counts to `MultiblockPackaging.deliver`.
 */
package com.syneza.create_riftborne.content.rift_engine;

import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlock;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlockEntity;
import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.multiblock.MultiblockPackaging;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class RiftEnginePackaging {
    private RiftEnginePackaging() {
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!MultiblockPackaging.isPackClick(event)) return;
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState baseState = level.getBlockState(pos);
        // Both the block and its block entity must be the base type; otherwise the event is left
        // untouched for other handlers.
        if (!(baseState.getBlock() instanceof RiftEngineBaseBlock) || !(level.getBlockEntity(pos) instanceof RiftEngineBaseBlockEntity)) return;

        Direction facing = baseState.getValue(RiftEngineBaseBlock.FACING);
        // No placed cell -> nothing to dismantle.
        boolean anythingBuilt = RiftEngineStructure.cells().stream()
                .anyMatch(cell -> cell.matches(level.getBlockState(RiftEngineStructure.worldPos(pos, facing, cell))));
        if (!anythingBuilt) return;

        // Hand the dismantle off to MultiblockPackaging.
        MultiblockPackaging.accept(event,
                server -> pack(server, event.getEntity(), pos, facing, event.getItemStack()));
    }

    private static void pack(ServerLevel server, Player player, BlockPos basePos, Direction facing, ItemStack cardboard) {
        Map<Item, Integer> counts = new LinkedHashMap<>();
        // The `LinkedHashMap` keeps insertion order, so the base item comes first, followed by
        // cell items in `cells()` order, highest row first.
        counts.merge(RiftborneBlocks.RIFT_ENGINE_BASE.get().asItem(), 1, Integer::sum);
        for (RiftEngineStructure.Cell cell : RiftEngineStructure.cells()) {
            BlockPos p = RiftEngineStructure.worldPos(basePos, facing, cell);
            BlockState st = server.getBlockState(p);
            // Cells that are empty or hold a non-matching block are skipped; they stay in the
            // world and are not counted.
            if (cell.matches(st)) MultiblockPackaging.take(server, p, st, counts);
        }
        // The base is cleared after the loop, which computed every cell position from it.
        // `UPDATE_ALL` notifies neighbours and clients of the removal.
        server.setBlock(basePos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        MultiblockPackaging.deliver(server, player, basePos, cardboard, counts);
    }
}
