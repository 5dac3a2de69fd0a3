/* Stand-in for NeoForge's VariantBlockStateBuilder: maps a block's states to model variants (kept as the mapping functions). */
package net.neoforged.neoforge.client.model.generators;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class VariantBlockStateBuilder {
    private final Block block;
    private final List<Rule> rules = new ArrayList<>();

    public VariantBlockStateBuilder(Block block) { this.block = block; }

    public VariantBlockStateBuilder forAllStates(Function<BlockState, ConfiguredModel[]> mapper) {
        return forAllStatesExcept(mapper);
    }

    public VariantBlockStateBuilder forAllStatesExcept(Function<BlockState, ConfiguredModel[]> mapper, Property<?>... ignored) {
        rules.add(new Rule(mapper, Set.of(ignored)));
        return this;
    }

    record Rule(Function<BlockState, ConfiguredModel[]> mapper, Set<Property<?>> ignored) {}
}
