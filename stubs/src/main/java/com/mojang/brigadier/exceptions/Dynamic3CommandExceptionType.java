/* Stand-in for Brigadier's Dynamic3CommandExceptionType: makes command errors whose message depends on 3 values. */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

/**
 * Builds command errors from a three-value message function, with or without the reader's input
 * and cursor. The errors made here do not record this type, unlike Brigadier's, whose exception's
 * getType returns it.
 */
public class Dynamic3CommandExceptionType {
    private final Function function;

    @FunctionalInterface
    public interface Function {
        Message apply(Object a, Object b, Object c);
    }

    public Dynamic3CommandExceptionType(Function function) {
        this.function = function;
    }

    public CommandSyntaxException create(Object a, Object b, Object c) {
        return new CommandSyntaxException(function.apply(a, b, c));
    }

    public CommandSyntaxException createWithContext(StringReader reader, Object a, Object b, Object c) {
        return new CommandSyntaxException(function.apply(a, b, c), reader.getString(), reader.getCursor());
    }
}
