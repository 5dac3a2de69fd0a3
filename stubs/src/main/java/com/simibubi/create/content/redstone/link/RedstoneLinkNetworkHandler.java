/* Stand-in for Create's RedstoneLinkNetworkHandler: only its Frequency, an item (with components) that keys a link channel. */
package com.simibubi.create.content.redstone.link;

import net.minecraft.world.item.ItemStack;

public class RedstoneLinkNetworkHandler {
    public static final class Frequency {
        public static final Frequency EMPTY = new Frequency(ItemStack.EMPTY);

        private final ItemStack stack;

        private Frequency(ItemStack stack) {
            this.stack = stack;
        }

        public static Frequency of(ItemStack stack) {
            return stack.isEmpty() ? EMPTY : new Frequency(stack.copyWithCount(1));
        }

        public ItemStack getStack() {
            return stack;
        }

        public boolean isEmpty() {
            return stack.isEmpty();
        }

        @Override
        public boolean equals(Object o) {
            // Equality here needs every component to match, while Create's Frequency compares only
            // the item and its dye colour.
            return o instanceof Frequency f && (stack.isEmpty() ? f.stack.isEmpty()
                    : ItemStack.isSameItemSameComponents(stack, f.stack));
        }

        @Override
        public int hashCode() {
            return stack.isEmpty() ? 0 : stack.getItem().hashCode();
        }

        @Override
        public String toString() {
            return "Frequency[" + stack + "]";
        }
    }
}
