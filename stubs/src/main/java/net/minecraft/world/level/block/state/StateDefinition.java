/* Stand-in for Minecraft's StateDefinition: the properties of a block, its every state, and the builder a block adds them through. */
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final List<Property<?>> properties;
    private final S any;

    /**
     * Only the default state is built here, and the others come from setValue on demand; Minecraft
     * builds every combination up front.
     */
    private StateDefinition(O owner, List<Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        // Properties keep their add order here; Minecraft's StateDefinition keeps them sorted by
        // name.
        this.properties = List.copyOf(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().getFirst());
        any = factory.apply(owner, values);
    }

    public S any() {
        return any;
    }

    public Collection<Property<?>> getProperties() {
        return properties;
    }

    /** Every combination of the properties' values, from the default-valued state. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<S> getPossibleStates() {
        List<S> states = List.of(any);
        for (Property p : properties) states = states.stream().flatMap(s -> p.getPossibleValues().stream().map(v -> (S) s.setValue(p, (Comparable) v))).toList();
        return states;
    }

    @Nullable
    public Property<?> getProperty(String name) {
        for (Property<?> p : properties) if (p.getName().equals(name)) return p;
        return null;
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> p : added) {
                if (properties.stream().anyMatch(q -> q.getName().equals(p.getName()))) throw new IllegalArgumentException("Duplicate property " + p + " on " + owner);
                properties.add(p);
            }
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
