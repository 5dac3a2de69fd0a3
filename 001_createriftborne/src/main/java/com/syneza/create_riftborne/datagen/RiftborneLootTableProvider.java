/*
 * Loot table provider of the mod's data generation. It wraps RiftborneBlockLootTables as its only
 * sub-provider, run with the block loot parameter set, and requires no extra tables by name. The
 * block tables receive the registry lookup once the event's lookup future completes.
 */
package com.syneza.create_riftborne.datagen;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;

public class RiftborneLootTableProvider extends LootTableProvider {

    public RiftborneLootTableProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, Set.of(),
                List.of(new SubProviderEntry(RiftborneBlockLootTables::new, LootContextParamSets.BLOCK)),
                registries);
    }
}
