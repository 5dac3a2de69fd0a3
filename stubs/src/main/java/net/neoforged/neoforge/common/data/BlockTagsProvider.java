/* Stand-in for NeoForge's BlockTagsProvider: a data provider whose addTags fills block tags; running it writes each tag to data/<namespace>/tags/block/<path>.json as {"values": [block ids in the order added]}. */
package net.neoforged.neoforge.common.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public abstract class BlockTagsProvider implements DataProvider {
    private final PackOutput output;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    private final String modId;
    private final Map<TagKey<Block>, TagAppender> builders = new LinkedHashMap<>();

    /**
     * The ExistingFileHelper is ignored in this stub; NeoForge's tag provider uses it to check
     * that referenced tags exist.
     */
    public BlockTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, String modId, ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.lookupProvider = lookupProvider;
        this.modId = modId;
    }

    protected abstract void addTags(HolderLookup.Provider provider);

    protected TagAppender tag(TagKey<Block> tag) {
        return builders.computeIfAbsent(tag, t -> new TagAppender());
    }

    /** The blocks given to each tag. */
    public Map<TagKey<Block>, List<Block>> getBuiltTags() {
        Map<TagKey<Block>, List<Block>> out = new LinkedHashMap<>();
        builders.forEach((tag, appender) -> out.put(tag, Collections.unmodifiableList(appender.blocks)));
        return out;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return lookupProvider.thenCompose(provider -> {
            builders.clear();
            addTags(provider);
            List<CompletableFuture<?>> writes = new ArrayList<>();
            builders.forEach((tag, appender) -> {
                JsonArray values = new JsonArray();
                appender.blocks.forEach(block -> values.add(BuiltInRegistries.BLOCK.getKey(block).toString()));
                JsonObject json = new JsonObject();
                json.add("values", values);
                writes.add(DataProvider.saveStable(output, json, this.output.getOutputFolder()
                        .resolve("data/" + tag.location().getNamespace() + "/tags/block/" + tag.location().getPath() + ".json")));
            });
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String getName() {
        return "Block Tags: " + modId;
    }

    public static class TagAppender {
        private final List<Block> blocks = new ArrayList<>();

        public TagAppender add(Block... values) {
            Collections.addAll(blocks, values);
            return this;
        }
    }
}
