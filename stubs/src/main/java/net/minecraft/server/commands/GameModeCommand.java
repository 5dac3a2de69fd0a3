/* Stand-in for Minecraft's gamemode command: "gamemode <gamemode> [<target>]" puts the players in that mode; a player already in it is left alone. */
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.GameModeArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class GameModeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("gamemode").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("gamemode", GameModeArgument.gameMode())
                        .executes(c -> setMode(c.getSource(), List.of(c.getSource().getPlayerOrException()), GameModeArgument.getGameMode(c, "gamemode")))
                        .then(Commands.argument("target", EntityArgument.players())
                                .executes(c -> setMode(c.getSource(), EntityArgument.getPlayers(c, "target"), GameModeArgument.getGameMode(c, "gamemode"))))));
    }

    private static int setMode(CommandSourceStack source, Collection<ServerPlayer> players, GameType mode) {
        int changed = 0;
        String name = mode.getLongDisplayName().getString();
        for (ServerPlayer player : players) {
            if (!player.setGameMode(mode)) continue;
            changed++;
            if (source.getEntity() == player) {
                source.sendSuccess(() -> Component.literal("Set own game mode to " + name), true);
            } else {
                // Sent regardless of game rules here; Minecraft tells the target player only while
                // the sendCommandFeedback game rule is on.
                player.sendSystemMessage(Component.literal("Your game mode has been updated to " + name));
                source.sendSuccess(() -> Component.literal("Set " + player.getDisplayName().getString() + "'s game mode to " + name), true);
            }
        }
        return changed;
    }
}
