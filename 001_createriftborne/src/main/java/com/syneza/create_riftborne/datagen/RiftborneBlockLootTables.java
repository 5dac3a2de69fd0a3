/*
 * Builds the block loot tables for the mod's blocks during data generation. generate() assigns one
 * table to each block, mostly through the base class's helpers, and the private weightedPick()
 * supplies the tables with two possible outcomes. The base class calls generate() and then checks
 * every block from getKnownBlocks() against the tables that were added. The two methods must
 * therefore be kept in step whenever a block is registered or removed.
 */
package com.syneza.create_riftborne.datagen;

import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.index.RiftborneItems;

import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

public class RiftborneBlockLootTables extends BlockLootSubProvider {
    protected RiftborneBlockLootTables(HolderLookup.Provider registries) {
        // The empty set marks no item as explosion-resistant, so every table the base helpers
        // build keeps its survives-explosion condition. Enabling all feature flags means no block
        // is skipped as disabled.
        super(Set.of(), FeatureFlags.REGISTRY.allFlags(), registries);
    }

    @Override
    protected void generate() {
        // createOreDrop drops the ore block itself when mined with Silk Touch. Otherwise it drops
        // raw noctite, with the Fortune bonus and explosion decay applied by the base class.
        add(RiftborneBlocks.NOCTURNAL_END_STONE_NOCTITE_ORE.get(), createOreDrop(RiftborneBlocks.NOCTURNAL_END_STONE_NOCTITE_ORE.get(), RiftborneItems.RAW_NOCTITE.get()));
        dropSelf(RiftborneBlocks.NOCTURNAL_END_STONE.get());
        dropSelf(RiftborneBlocks.DIURNAL_END_STONE.get());
        dropSelf(RiftborneBlocks.PRIMORDIAL_HEAVY_CORE.get());
        // A single draw decides the drop. With weights 70 and 30, nocturnal end stone comes out on
        // 70 of 100 breaks on average and vanilla end stone on 30. The dimming variant below
        // inverts these odds, and neither table checks for Silk Touch.
        add(RiftborneBlocks.GLOAMING_END_STONE.get(), weightedPick(RiftborneBlocks.NOCTURNAL_END_STONE.get(), 70, Blocks.END_STONE, 30));
        add(RiftborneBlocks.DIMMING_END_STONE.get(), weightedPick(RiftborneBlocks.NOCTURNAL_END_STONE.get(), 30, Blocks.END_STONE, 70));
        dropSelf(RiftborneBlocks.DIURNAL_END_STONE_SPIKES.get());
        dropSelf(RiftborneBlocks.DIURNAL_END_STONE_BRICKS.get());
        dropSelf(RiftborneBlocks.DIURNAL_END_STONE_BRICK_STAIRS.get());
        // The slab table drops two items when the broken block is a double slab and one item
        // otherwise.
        add(RiftborneBlocks.DIURNAL_END_STONE_BRICK_SLAB.get(), createSlabItemTable(RiftborneBlocks.DIURNAL_END_STONE_BRICK_SLAB.get()));
        dropSelf(RiftborneBlocks.DIURNAL_END_STONE_BRICK_WALL.get());
        dropSelf(RiftborneBlocks.NOCTURNAL_END_STONE_BRICKS.get());
        dropSelf(RiftborneBlocks.NOCTURNAL_END_STONE_BRICK_STAIRS.get());
        add(RiftborneBlocks.NOCTURNAL_END_STONE_BRICK_SLAB.get(), createSlabItemTable(RiftborneBlocks.NOCTURNAL_END_STONE_BRICK_SLAB.get()));
        dropSelf(RiftborneBlocks.NOCTURNAL_END_STONE_BRICK_WALL.get());
        dropSelf(RiftborneBlocks.CHISELED_DIURNAL_END_STONE_BRICKS.get());
        dropSelf(RiftborneBlocks.CHISELED_NOCTURNAL_END_STONE_BRICKS.get());
        add(RiftborneBlocks.CORRUPTED_CLUSTER.get(), createSingleItemTable(RiftborneItems.CORRUPTED_SHARD.get()));
        // An empty table still counts as this block's table, so validation passes, but breaking
        // the block yields nothing.
        add(RiftborneBlocks.CORRUPTED_DIURNAL_END_STONE.get(), LootTable.lootTable());
        dropSelf(RiftborneBlocks.NOCTITE_CASING.get());
        dropSelf(RiftborneBlocks.RIFT_ANCHOR.get());
        dropSelf(RiftborneBlocks.CREATIVE_RIFT_ANCHOR.get());
        dropSelf(RiftborneBlocks.STASIS_CORE.get());
        dropSelf(RiftborneBlocks.STASIS_FIELD.get());
        dropSelf(RiftborneBlocks.REPULSOR_FIELD.get());
        dropSelf(RiftborneBlocks.TETHER_WINCH.get());
        dropSelf(RiftborneBlocks.PHASE_JELLY.get());
        dropSelf(RiftborneBlocks.PULSE_DRIVE.get());
        dropSelf(RiftborneBlocks.CREATIVE_PULSE_DRIVE.get());
        dropSelf(RiftborneBlocks.HAULER.get());
        dropSelf(RiftborneBlocks.MATTER_LOOM.get());
        dropSelf(RiftborneBlocks.ITEM_SLIPGATE.get());
        dropSelf(RiftborneBlocks.FLUID_SLIPGATE.get());
        dropSelf(RiftborneBlocks.PHASE_STICKER.get());
        dropSelf(RiftborneBlocks.APEX_BASE.get());
        dropSelf(RiftborneBlocks.APEX_TAP.get());
        dropSelf(RiftborneBlocks.APEX_GLASS.get());
        dropSelf(RiftborneBlocks.ANOMALY_MANIPULATOR.get());
        dropSelf(RiftborneBlocks.APEX_NEXUS.get());
        dropSelf(RiftborneBlocks.SHULKER_BURNER.get());
        dropSelf(RiftborneBlocks.EMPTY_SHULKER_BURNER.get());
        dropSelf(RiftborneBlocks.RIFT_ENGINE_BASE.get());
        dropSelf(RiftborneBlocks.RIFT_ENGINE_CORE.get());
        dropSelf(RiftborneBlocks.RIFT_ENGINE_STABILIZER.get());
        dropSelf(RiftborneBlocks.PHASE_FLUID_TANK.get());
        dropSelf(RiftborneBlocks.RIFT_ENGINE_CONSOLE.get());
    }

    /**
     * Builds one pool rolled exactly once, whose two entries are chosen in proportion to their
     * weights. The first entry wins with chance firstWeight / (firstWeight + secondWeight), and no
     * explosion condition is attached.
     */
    private static LootTable.Builder weightedPick(ItemLike first, int firstWeight, ItemLike second, int secondWeight) {
        return LootTable.lootTable().withPool(LootPool.lootPool().setRolls(ConstantValue.exactly(1.0F))
            .add(LootItem.lootTableItem(first).setWeight(firstWeight))
            .add(LootItem.lootTableItem(second).setWeight(secondWeight)));
    }

    @Override
    protected Iterable<Block> getKnownBlocks() {
        // Every block registered in RiftborneBlocks.BLOCKS must receive a table in generate(), or
        // the base class rejects the run. The cast turns each registry holder's value into a
        // Block.
        return RiftborneBlocks.BLOCKS.getEntries().stream().map(holder -> (Block) holder.value()).toList();
    }
}
