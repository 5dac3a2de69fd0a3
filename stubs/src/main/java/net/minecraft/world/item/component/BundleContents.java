/* Stand-in for Minecraft's BundleContents component: the stacks inside a bundle. */
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class BundleContents {
    public static final BundleContents EMPTY = new BundleContents(List.of());
    private final List<ItemStack> items;

    public BundleContents(List<ItemStack> items) {
        this.items = List.copyOf(items);
    }

    /**
     * This stub hands out copies, while Minecraft's items() returns the stored stacks themselves.
     */
    public Iterable<ItemStack> items() {
        return items.stream().map(ItemStack::copy).toList();
    }
}
