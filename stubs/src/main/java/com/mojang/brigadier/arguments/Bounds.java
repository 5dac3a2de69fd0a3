/* Stand-in helper for Brigadier's number argument types: rejects a parsed number outside its bounds. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

final class Bounds {
    private Bounds() {
    }

    static <N extends Comparable<N>> N check(StringReader reader, int start, String kind, N value, N min, N max) throws CommandSyntaxException {
        String problem = value.compareTo(min) < 0 ? "less than " + min : value.compareTo(max) > 0 ? "more than " + max : null;
        if (problem == null) return value;
        reader.setCursor(start);
        throw new SimpleCommandExceptionType(new LiteralMessage(kind + " must not be " + problem + ", found " + value)).createWithContext(reader);
    }
}
