/* Stand-in for Minecraft's GameModeArgument: a game mode by its name (survival, creative, adventure, spectator). */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.level.GameType;

public class GameModeArgument implements ArgumentType<GameType> {
    private static final DynamicCommandExceptionType INVALID = new DynamicCommandExceptionType(name -> new LiteralMessage("Unknown game mode: " + name));

    public static GameModeArgument gameMode() {
        return new GameModeArgument();
    }

    /**
     * No suggestions are offered, unlike Minecraft's game mode argument, which suggests the four
     * mode names.
     */
    @Override
    public GameType parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String name = reader.readUnquotedString();
        GameType type = GameType.byName(name);
        if (type != null) return type;
        reader.setCursor(start);
        throw INVALID.createWithContext(reader, name);
    }

    public static GameType getGameMode(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, GameType.class);
    }
}
