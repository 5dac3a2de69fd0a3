/*
 * Handles block drop events for Phase Collection by inserting each dropped item into the breaking
 * player's inventory before it spawns. Entities that fit entirely are removed, and leftovers are
 * moved to the player.
 */
package com.syneza.create_riftborne.content.enchantment;

import com.syneza.create_riftborne.index.RiftborneEnchantments;

import java.util.Iterator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

/** Phase Collection: drops go straight into the player's inventory. */
public final class CollectionEvents {

    private CollectionEvents() {}

    /** Moves block drops into the breaking player's inventory when the tool has Phase Collection. */
    public static void onBlockDrops(BlockDropsEvent event) {
        // Only non-spectator server players collect; any other breaker keeps normal drops.
        if (!(event.getBreaker() instanceof ServerPlayer player) || player.isSpectator()) return;
        ServerLevel level = event.getLevel();
        // The check uses the breaking tool, and without Phase Collection the drops are left as
        // they are.
        if (!RiftborneEnchantments.hasPhaseCollection(level, event.getTool())) return;

        // An explicit iterator lets fully absorbed drops be removed from the event's list mid-loop
        // without a ConcurrentModificationException.
        Iterator<ItemEntity> iterator = event.getDrops().iterator();
        while (iterator.hasNext()) {
            ItemEntity drop = iterator.next();
            ItemStack stack = drop.getItem();
            // add() shrinks the entity's stack by whatever fits.
            player.getInventory().add(stack);
            // For example, 64 cobblestone with room for 40 leaves 24 here, so the entity is kept
            // and moved.
            if (stack.isEmpty()) {
                iterator.remove(); // fully consumed: never spawns
            } else {
                // Overflow: drop it at the player's position.
                drop.setPos(player.getX(), player.getY(), player.getZ());
                // Zero delay lets the player pick up the leftover on the next touch instead of
                // waiting out the usual delay.
                drop.setPickUpDelay(0);
            }
        }
    }
}
