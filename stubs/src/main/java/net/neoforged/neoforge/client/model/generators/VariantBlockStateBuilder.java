/* Stand-in for NeoForge's VariantBlockStateBuilder: maps a block's states to model variants (kept as the mapping functions), written as one variant per combination of the properties not ignored. */
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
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
        // The mapper is stored and only called when toJson runs, whereas NeoForge's builder calls
        // it for each state inside this method; here a later rule never replaces a variant key
        // that an earlier rule already produced.
        rules.add(new Rule(mapper, Set.of(ignored)));
        return this;
    }

    JsonObject toJson() {
        List<BlockState> states = new ArrayList<>(List.of(block.defaultBlockState()));
        for (Property<?> property : block.getStateDefinition().getProperties()) {
            List<BlockState> next = new ArrayList<>();
            for (BlockState state : states) expand(next, state, property);
            states = next;
        }
        JsonObject variants = new JsonObject();
        for (BlockState state : states) {
            for (Rule rule : rules) {
                StringBuilder key = new StringBuilder();
                block.getStateDefinition().getProperties().stream().filter(p -> !rule.ignored().contains(p))
                        .sorted(Comparator.comparing(Property::getName))
                        .forEach(p -> key.append(key.isEmpty() ? "" : ",").append(p.getName()).append('=').append(valueName(state, p)));
                if (!variants.has(key.toString()))
                    variants.add(key.toString(), ConfiguredModel.toJson(Arrays.asList(rule.mapper().apply(state))));
            }
        }
        JsonObject json = new JsonObject();
        json.add("variants", variants);
        return json;
    }

    private static <T extends Comparable<T>> void expand(List<BlockState> out, BlockState state, Property<T> property) {
        for (T value : property.getPossibleValues()) out.add(state.setValue(property, value));
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    record Rule(Function<BlockState, ConfiguredModel[]> mapper, Set<Property<?>> ignored) {}
}
