/* Stand-in for Minecraft's ItemContainerContents component: the stacks inside a container item. */
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        return new ItemContainerContents(items.stream().map(ItemStack::copy).toList());
    }

    /**
     * This stub returns copies, while Minecraft's nonEmptyItems() gives the stored stacks and
     * nonEmptyItemsCopy() gives copies.
     */
    public Iterable<ItemStack> nonEmptyItems() {
        return items.stream().filter(s -> !s.isEmpty()).map(ItemStack::copy).toList();
    }
}
