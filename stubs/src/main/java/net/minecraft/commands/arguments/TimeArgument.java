/* Stand-in for Minecraft's TimeArgument: a duration in ticks, typed as a number with an optional unit (d days, s seconds, t ticks). */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class TimeArgument implements ArgumentType<Integer> {
    private static final SimpleCommandExceptionType INVALID_UNIT = new SimpleCommandExceptionType(new LiteralMessage("Invalid unit"));
    private final int minimum;

    private TimeArgument(int minimum) {
        this.minimum = minimum;
    }

    public static TimeArgument time() {
        return new TimeArgument(0);
    }

    public static TimeArgument time(int minimum) {
        return new TimeArgument(minimum);
    }

    /**
     * No unit suggestions follow the number, unlike Minecraft, which suggests d, s and t.
     */
    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        float amount = reader.readFloat();
        String unit = reader.readUnquotedString();
        int factor = switch (unit) {
            case "", "t" -> 1;
            case "s" -> 20;
            case "d" -> 24000;
            default -> throw INVALID_UNIT.createWithContext(reader);
        };
        int ticks = Math.round(amount * factor);
        if (ticks < minimum) throw new SimpleCommandExceptionType(new LiteralMessage("The tick count must not be less than " + minimum + ", found " + ticks)).createWithContext(reader);
        return ticks;
    }
}
