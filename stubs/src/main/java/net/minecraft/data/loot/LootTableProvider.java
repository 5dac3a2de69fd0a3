/*
 * Stand-in for Minecraft's LootTableProvider: runs its sub-providers and writes each loot table
 * they make to data/<namespace>/loot_table/<path>.json, in the game's JSON form: the context type,
 * the pools (rolls, item entries with their weight when not 1) and the random sequence.
 */
package net.minecraft.data.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootTableProvider implements DataProvider {
    private final PackOutput output;
    private final List<SubProviderEntry> subProviders;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final Map<ResourceKey<LootTable>, LootTable> tables = new LinkedHashMap<>();

    /**
     * Ignores requiredTables; the game's provider fails the run when one of them was not made, and
     * also validates the tables, which is not done here.
     */
    public LootTableProvider(PackOutput output, Set<ResourceKey<LootTable>> requiredTables, List<SubProviderEntry> subProviders, CompletableFuture<HolderLookup.Provider> registries) {
        this.output = output;
        this.subProviders = subProviders;
        this.registries = registries;
    }

    public Map<ResourceKey<LootTable>, LootTable> getTables() {
        return tables;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        return registries.thenCompose(lookup -> {
            tables.clear();
            List<CompletableFuture<?>> writes = new ArrayList<>();
            for (SubProviderEntry entry : subProviders) {
                entry.provider().apply(lookup).generate((key, builder) -> {
                    LootTable table = builder.build();
                    if (tables.put(key, table) != null) throw new IllegalStateException("Duplicate loot table " + key.location());
                    writes.add(DataProvider.saveStable(cache, toJson(key, table, entry.paramSet()), output.getOutputFolder()
                            .resolve("data/" + key.location().getNamespace() + "/loot_table/" + key.location().getPath() + ".json")));
                });
            }
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    private static JsonObject toJson(ResourceKey<LootTable> key, LootTable table, LootContextParamSet paramSet) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:" + paramSet.name());
        JsonArray pools = new JsonArray();
        for (LootPool pool : table.pools()) {
            JsonObject p = new JsonObject();
            // Pools are written without bonus_rolls, which the game's codec always writes, as 0.0
            // by default.
            p.addProperty("rolls", pool.rolls().getFloat());
            JsonArray entries = new JsonArray();
            for (LootItem item : pool.entries()) {
                JsonObject e = new JsonObject();
                e.addProperty("type", "minecraft:item");
                e.addProperty("name", BuiltInRegistries.ITEM.getKey(item.item()).toString());
                if (item.weight() != 1) e.addProperty("weight", item.weight());
                entries.add(e);
            }
            p.add("entries", entries);
            pools.add(p);
        }
        if (!pools.isEmpty()) json.add("pools", pools);
        json.addProperty("random_sequence", key.location().toString());
        return json;
    }

    @Override
    public String getName() {
        return "Loot Tables";
    }

    public record SubProviderEntry(Function<HolderLookup.Provider, LootTableSubProvider> provider, LootContextParamSet paramSet) {
    }
}
