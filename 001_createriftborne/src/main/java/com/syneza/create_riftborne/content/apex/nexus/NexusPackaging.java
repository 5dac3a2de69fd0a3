/*
 * Turns a packaging click on a standing Apex Nexus into a package of its whole structure. The
 * right-click handler first requires a pack click, an ApexNexusBlock with its block entity, and at
 * least one NexusStructure cell matching the world. It then hands pack to
 * MultiblockPackaging.accept, which is given the ServerLevel to run it with. pack counts one Nexus
 * block, collects every matching cell through MultiblockPackaging.take, clears the Nexus position
 * and delivers the counts to the player.
 */
package com.syneza.create_riftborne.content.apex.nexus;

import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.multiblock.MultiblockPackaging;

import java.util.LinkedHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Packaging for the Apex Nexus: while any part of the multiblock is standing, a packaging click on
 * the Nexus hands its <b>whole build</b> back—every block the scan recognizes, plus exactly one
 * Nexus block—and clears the footprint.
 */
public final class NexusPackaging {

    private NexusPackaging() {
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Anything other than a packaging click leaves the event untouched, so normal right-clicks
        // on the Nexus still work.
        if (!MultiblockPackaging.isPackClick(event)) return;

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState clicked = level.getBlockState(pos);
        if (!(clicked.getBlock() instanceof ApexNexusBlock)) return;
        // Both the block and its block entity must be present; a block without the entity is
        // ignored.
        if (!(level.getBlockEntity(pos) instanceof ApexNexusBlockEntity)) return;

        // A single matching cell is enough; the structure does not have to be complete.
        boolean built = NexusStructure.cells().stream()
                .anyMatch(c -> c.matches(level.getBlockState(NexusStructure.worldPos(pos, c))));
        if (!built) return; // a lone Nexus isn't packed here

        MultiblockPackaging.accept(event, server ->
                pack(server, event.getEntity(), pos, event.getItemStack()));
    }

    private static void pack(ServerLevel server, Player player, BlockPos nexusPos, ItemStack cardboard) {
        // Insertion order is kept, so the Nexus item is first in the payload.
        var counts = new LinkedHashMap<Item, Integer>();
        // The Nexus block itself joins the payload.
        counts.merge(RiftborneBlocks.APEX_NEXUS.get().asItem(), 1, Integer::sum);
        for (var cell : NexusStructure.cells()) {
            BlockPos worldPos = NexusStructure.worldPos(nexusPos, cell);
            BlockState state = server.getBlockState(worldPos);
            // Cells whose current state does not match are skipped and left in the world.
            if (!cell.matches(state)) continue; // only take blocks that belong to the structure
            MultiblockPackaging.take(server, worldPos, state, counts);
        }
        // Remove the Nexus block itself; it is already counted in the payload.
        server.setBlock(nexusPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // Delivery happens after the world has been changed, using the counts gathered above and
        // the clicked cardboard stack.
        MultiblockPackaging.deliver(server, player, nexusPos, cardboard, counts);
    }
}
