/* Stand-in for Create's SharedDepotBlockMethods: using and landing on a block that has a DepotBehaviour. */
package com.simibubi.create.content.logistics.depot;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class SharedDepotBlockMethods {
    /** Empty hand takes the held stack; a held item is put down on the depot. */
    public static ItemInteractionResult onUse(ItemStack heldItem, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        DepotBehaviour depot = BlockEntityBehaviour.get(level, pos, DepotBehaviour.TYPE);
        if (depot == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        ItemStack onDepot = depot.getHeldItemStack();
        if (heldItem.isEmpty()) {
            if (onDepot.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            player.getInventory().placeItemBackInInventory(onDepot.copy());
            depot.removeHeldItem();
            return ItemInteractionResult.SUCCESS;
        }
        // The stack merges into what the depot already holds, and the click passes when nothing
        // fits, whereas Create's depot hands its stack back to the player and puts the whole hand
        // stack down.
        ItemStack rest = depot.insert(heldItem.copy(), false);
        if (rest.getCount() == heldItem.getCount()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        player.setItemInHand(hand, rest);
        return ItemInteractionResult.SUCCESS;
    }

    /** An item entity landing on the depot is taken in as far as it fits. */
    public static void onLanded(BlockGetter level, Entity entity) {
        if (!(entity instanceof ItemEntity itemEntity) || !entity.isAlive()) return;
        if (!(level instanceof Level world) || world.isClientSide) return;
        DepotBehaviour depot = BlockEntityBehaviour.get(level, entity.blockPosition().below(), DepotBehaviour.TYPE);
        if (depot == null) depot = BlockEntityBehaviour.get(level, entity.blockPosition(), DepotBehaviour.TYPE);
        if (depot == null) return;
        ItemStack rest = depot.insert(itemEntity.getItem().copy(), false);
        if (rest.isEmpty()) itemEntity.discard();
        else itemEntity.setItem(rest);
    }
}
