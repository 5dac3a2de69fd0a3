/* Stand-in for Minecraft's BlockLootSubProvider: block loot tables, keyed blocks/<block id>, with the common drop shapes. */
package net.minecraft.data.loot;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

public abstract class BlockLootSubProvider implements LootTableSubProvider {
    private static final ResourceKey<net.minecraft.core.Registry<LootTable>> LOOT_TABLE = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("loot_table"));
    protected final HolderLookup.Provider registries;
    private final Map<Block, LootTable.Builder> map = new LinkedHashMap<>();

    protected BlockLootSubProvider(Set<Item> explosionResistant, FeatureFlagSet enabledFeatures, HolderLookup.Provider registries) {
        this.registries = registries;
    }

    protected abstract void generate();

    /** The blocks that must each have a table. */
    protected Iterable<Block> getKnownBlocks() {
        return BuiltInRegistries.BLOCK;
    }

    @Override
    public void generate(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> output) {
        generate();
        for (Block block : getKnownBlocks()) {
            LootTable.Builder table = map.get(block);
            if (table == null) throw new IllegalStateException("Missing loottable for " + BuiltInRegistries.BLOCK.getKey(block));
            output.accept(ResourceKey.create(LOOT_TABLE, BuiltInRegistries.BLOCK.getKey(block).withPrefix("blocks/")), table);
        }
    }

    protected void add(Block block, LootTable.Builder table) {
        map.put(block, table);
    }

    protected void dropSelf(Block block) {
        add(block, createSingleItemTable(block));
    }

    public LootTable.Builder createSingleItemTable(ItemLike item) {
        return LootTable.lootTable().withPool(LootPool.lootPool().setRolls(ConstantValue.exactly(1.0F)).add(LootItem.lootTableItem(item)));
    }

    /** A slab drops itself (a double slab's second item is not modelled here). */
    protected LootTable.Builder createSlabItemTable(Block block) {
        return createSingleItemTable(block);
    }

    /** An ore drops its raw item. */
    protected LootTable.Builder createOreDrop(Block block, Item item) {
        return createSingleItemTable(item);
    }
}
