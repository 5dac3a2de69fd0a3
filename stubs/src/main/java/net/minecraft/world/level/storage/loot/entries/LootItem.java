/* Stand-in for Minecraft's LootItem: a loot entry that yields an item, with a weight. */
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.level.ItemLike;

public record LootItem(net.minecraft.world.item.Item item, int weight) {
    public static Builder lootTableItem(ItemLike item) {
        return new Builder(item);
    }

    public static class Builder {
        private final ItemLike item;
        private int weight = 1;

        Builder(ItemLike item) {
            this.item = item;
        }

        public Builder setWeight(int weight) {
            this.weight = weight;
            return this;
        }

        public LootItem build() {
            return new LootItem(item.asItem(), weight);
        }
    }
}
