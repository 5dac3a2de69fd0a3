/* Stand-in for Minecraft's kill command: "kill [<targets>]" kills the targets, or the source itself. */
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class KillCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("kill").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(c -> kill(c.getSource(), List.of(c.getSource().getEntityOrException())))
                .then(Commands.argument("targets", EntityArgument.entities()).executes(c -> kill(c.getSource(), EntityArgument.getEntities(c, "targets")))));
    }

    private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
        for (Entity target : targets) target.kill();
        // Literal English text here, where Minecraft sends the translatable commands.kill.success
        // messages.
        source.sendSuccess(() -> Component.literal(targets.size() == 1 ? "Killed " + targets.iterator().next().getDisplayName().getString()
                : "Killed " + targets.size() + " entities"), true);
        return targets.size();
    }
}
