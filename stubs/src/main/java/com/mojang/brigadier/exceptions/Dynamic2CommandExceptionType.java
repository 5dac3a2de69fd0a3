/* Stand-in for Brigadier's Dynamic2CommandExceptionType: makes command errors whose message depends on 2 values. */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

/**
 * Builds command errors from a two-value message function, with or without the reader's input and
 * cursor. The errors made here do not record this type, unlike Brigadier's, whose exception's
 * getType returns it.
 */
public class Dynamic2CommandExceptionType {
    private final Function function;

    @FunctionalInterface
    public interface Function {
        Message apply(Object a, Object b);
    }

    public Dynamic2CommandExceptionType(Function function) {
        this.function = function;
    }

    public CommandSyntaxException create(Object a, Object b) {
        return new CommandSyntaxException(function.apply(a, b));
    }

    public CommandSyntaxException createWithContext(StringReader reader, Object a, Object b) {
        return new CommandSyntaxException(function.apply(a, b), reader.getString(), reader.getCursor());
    }
}
