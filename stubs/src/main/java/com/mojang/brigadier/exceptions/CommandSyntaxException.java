/* Stand-in for Brigadier's CommandSyntaxException: a command error, with where in the input it happened when known. */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        this.message = message;
        this.input = input;
        this.cursor = input == null ? -1 : Math.min(cursor, input.length());
    }

    public Message getRawMessage() {
        return message;
    }

    /** The input the error is in, or null when it has no place in the input. */
    public String getInput() {
        return input;
    }

    /** Where in the input the error is, or -1 when it has no place in the input. */
    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        String text = message.getString();
        if (cursor < 0) return text;
        return text + " at position " + cursor + ": " + (cursor > 10 ? "..." : "") + input.substring(Math.max(0, cursor - 10), cursor) + "<--[HERE]";
    }
}
