/* Stand-in for NeoForge's MultiPartBlockStateBuilder: a blockstate made of parts, each a set of models (with no conditions here), written as parts that always apply; a builder without parts writes no file. */
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Block;

public class MultiPartBlockStateBuilder {
    private final Block block;
    private final List<PartBuilder> parts = new ArrayList<>();

    public MultiPartBlockStateBuilder(Block block) { this.block = block; }

    public ConfiguredModel.Builder<PartBuilder> part() {
        PartBuilder part = new PartBuilder();
        return new ConfiguredModel.Builder<>(b -> {
            part.models.add(b.buildLast());
            return part;
        });
    }

    JsonObject toJson() {
        if (parts.isEmpty()) return null;
        JsonArray multipart = new JsonArray();
        for (PartBuilder part : parts) {
            JsonObject entry = new JsonObject();
            entry.add("apply", ConfiguredModel.toJson(part.models));
            multipart.add(entry);
        }
        JsonObject json = new JsonObject();
        json.add("multipart", multipart);
        return json;
    }

    public class PartBuilder {
        final List<ConfiguredModel> models = new ArrayList<>();

        public MultiPartBlockStateBuilder end() {
            parts.add(this);
            return MultiPartBlockStateBuilder.this;
        }
    }
}
