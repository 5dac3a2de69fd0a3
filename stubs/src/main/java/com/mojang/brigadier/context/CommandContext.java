/* Stand-in for Brigadier's CommandContext: the source and the parsed arguments a command runs with. */
package com.mojang.brigadier.context;

import com.google.common.primitives.Primitives;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    /**
     * Values are stored bare, keyed by argument name, whereas Brigadier's context wraps each one
     * in a ParsedArgument with its range in the input.
     */
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Class<V> type = Primitives.wrap(clazz);
        if (!type.isInstance(value)) throw new IllegalArgumentException("Argument '" + name + "' is a " + value.getClass().getSimpleName() + ", not a " + clazz.getSimpleName());
        return type.cast(value);
    }
}
