/* Stand-in for Minecraft's WorldCoordinate: one coordinate, absolute or relative ("~") to the source's. */
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public record WorldCoordinate(boolean relative, double value) {
    /**
     * These are fixed English messages, where Minecraft's class uses translatable components that
     * a client shows in its own language.
     */
    static final SimpleCommandExceptionType EXPECTED_INT = new SimpleCommandExceptionType(new LiteralMessage("Expected a block position"));
    static final SimpleCommandExceptionType EXPECTED_DOUBLE = new SimpleCommandExceptionType(new LiteralMessage("Expected a coordinate"));
    static final SimpleCommandExceptionType MIXED = new SimpleCommandExceptionType(new LiteralMessage("Cannot mix world & local coordinates (everything must either use ^ or not)"));

    public double get(double origin) {
        return relative ? origin + value : value;
    }

    /** A block coordinate: a whole number, or "~" with an optional offset (which may have decimals). */
    public static WorldCoordinate parseInt(StringReader reader) throws CommandSyntaxException {
        boolean relative = start(reader, EXPECTED_INT);
        if (!reader.canRead() || reader.peek() == ' ') return new WorldCoordinate(relative, 0);
        return new WorldCoordinate(relative, relative ? reader.readDouble() : reader.readInt());
    }

    /** A coordinate; with centerCorrect an absolute whole number is taken at the middle of its block. */
    public static WorldCoordinate parseDouble(StringReader reader, boolean centerCorrect) throws CommandSyntaxException {
        boolean relative = start(reader, EXPECTED_DOUBLE);
        int start = reader.getCursor();
        double value = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
        boolean whole = !reader.getString().substring(start, reader.getCursor()).contains(".");
        return new WorldCoordinate(relative, value + (!relative && centerCorrect && whole ? 0.5 : 0));
    }

    private static boolean start(StringReader reader, SimpleCommandExceptionType expected) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '^') throw MIXED.createWithContext(reader);
        if (!reader.canRead()) throw expected.createWithContext(reader);
        if (reader.peek() != '~') return false;
        reader.skip();
        return true;
    }
}
