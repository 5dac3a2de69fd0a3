/* Stand-in for Create's IWrenchable: a block that reacts to the wrench; sneak-wrenching picks it up. */
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface IWrenchable {
    default InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // This stub returns PASS, whereas Create's default rotates the block.
        return InteractionResult.PASS;
    }

    default InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // This stub gives one plain item, not Create's loot-table drops, and plays no sound.
        if (player != null && !player.isCreative())
            player.getInventory().placeItemBackInInventory(new ItemStack(state.getBlock()));
        level.removeBlock(pos, false);
        return InteractionResult.SUCCESS;
    }
}
