/*
 * Shared helpers for the sneak-wrench auto-build of the multiblocks (apex base, nexus, rift
 * engine). placeable keeps the missing cells whose target position can be replaced, so a cell
 * blocked by a foreign block is never overwritten. hasAll tallies how many of each item the cells
 * need and checks the player's whole inventory holds that many; creative players always pass.
 * consumeOne takes a single item from the first inventory slot that holds it.
 */
package com.syneza.create_riftborne.multiblock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;

public final class AutoBuild {

    private AutoBuild() {
    }

    /** The cells whose world position holds air or another replaceable block, in the given order. */
    public static <C> List<C> placeable(LevelReader level, List<C> missingCells, Function<C, BlockPos> worldPos) {
        List<C> out = new ArrayList<>();
        for (C cell : missingCells) {
            if (level.getBlockState(worldPos.apply(cell)).canBeReplaced()) out.add(cell);
        }
        return out;
    }

    /** True when the player can pay one item for every cell; several cells of one block add up. */
    public static <C> boolean hasAll(Player player, List<C> cells, Function<C, Item> item) {
        if (player.getAbilities().instabuild) return true;
        Map<Item, Integer> needed = new HashMap<>();
        for (C cell : cells) needed.merge(item.apply(cell), 1, Integer::sum);
        for (Map.Entry<Item, Integer> entry : needed.entrySet()) {
            if (count(player.getInventory(), entry.getKey()) < entry.getValue()) return false;
        }
        return true;
    }

    /** Removes one of {@code item} from the player's inventory, if any slot holds it. */
    public static void consumeOne(Player player, Item item) {
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(item)) {
                stack.shrink(1);
                inventory.setChanged();
                return;
            }
        }
    }

    private static int count(Inventory inventory, Item item) {
        int total = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(item)) total += stack.getCount();
        }
        return total;
    }
}
