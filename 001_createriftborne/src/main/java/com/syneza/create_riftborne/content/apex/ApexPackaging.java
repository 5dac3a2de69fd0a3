/*
 * Handles a packaging click on a reactor base. If the click qualifies and at least one structural
 * cell is built, it hands a server task to MultiblockPackaging. That task collects the base item,
 * every structural cell that matches its expected block, and any item-backed block in the column
 * cells. It then clears the base and delivers the tally.
 */
package com.syneza.create_riftborne.content.apex;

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
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class ApexPackaging {

    private ApexPackaging() {
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!MultiblockPackaging.isPackClick(event)) return;
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState baseState = level.getBlockState(pos);
        if (!(baseState.getBlock() instanceof ApexBaseBlock)) return;
        if (!(level.getBlockEntity(pos) instanceof ApexBaseBlockEntity be)) return;

        int tier = be.getTier();
        // Falls back to NORTH when the state has no facing, so cell positions can still be
        // resolved.
        Direction facing = baseState.getOptionalValue(ApexBaseBlock.FACING).orElse(Direction.NORTH);
        boolean anythingBuilt = ApexStructure.structuralCells(tier).stream()
                .anyMatch(cell -> cell.matches(level.getBlockState(ApexStructure.worldPos(pos, facing, cell))));
        // With nothing built, the event is not accepted, and the click behaves as usual.
        if (!anythingBuilt) return;

        MultiblockPackaging.accept(event, server -> pack(server, event.getEntity(), pos, facing, tier, event.getItemStack()));
    }

    private static void pack(ServerLevel server, Player player, BlockPos basePos, Direction facing,
                             int tier, ItemStack cardboard) {
        Map<Item, Integer> counts = new LinkedHashMap<>();
        // The base is counted first; LinkedHashMap keeps items in the order they were taken.
        counts.merge(RiftborneBlocks.APEX_BASE.get().asItem(), 1, Integer::sum);

        for (ApexStructure.Cell cell : ApexStructure.structuralCells(tier)) {
            BlockPos p = ApexStructure.worldPos(basePos, facing, cell);
            BlockState st = server.getBlockState(p);
            // Structural cells give their block only when it matches the expected one; other
            // blocks there stay in place.
            if (cell.matches(st)) MultiblockPackaging.take(server, p, st, counts);
        }
        for (ApexStructure.Cell cell : ApexStructure.columnCells(tier)) {
            BlockPos p = ApexStructure.worldPos(basePos, facing, cell);
            BlockState st = server.getBlockState(p);
            // Column cells take any block that has an item, skipping air, replaceable blocks and
            // blocks without an item.
            if (st.isAir() || st.canBeReplaced() || st.getBlock().asItem() == Items.AIR) continue;
            MultiblockPackaging.take(server, p, st, counts);
        }

        // The base is cleared last with setBlock, after every cell has been collected.
        server.setBlock(basePos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        MultiblockPackaging.deliver(server, player, basePos, cardboard, counts);
    }
}
