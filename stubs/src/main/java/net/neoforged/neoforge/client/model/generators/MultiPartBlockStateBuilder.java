/* Stand-in for NeoForge's MultiPartBlockStateBuilder: a blockstate made of parts, each a set of models (with no conditions here). */
package net.neoforged.neoforge.client.model.generators;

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

    public class PartBuilder {
        final List<ConfiguredModel> models = new ArrayList<>();

        public MultiPartBlockStateBuilder end() {
            parts.add(this);
            return MultiPartBlockStateBuilder.this;
        }
    }
}
