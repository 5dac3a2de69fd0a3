/* Stand-in for Minecraft's tick command, its step part: "tick step [<time>]" runs that many server ticks (1 if none is given) before the next line. */
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.TimeArgument;
import net.minecraft.network.chat.Component;

public class TickCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tick").requires(s -> s.hasPermission(3))
                .then(Commands.literal("step")
                        .executes(c -> step(c.getSource(), 1))
                        .then(Commands.argument("time", TimeArgument.time(1)).executes(c -> step(c.getSource(), c.getArgument("time", Integer.class))))));
    }

    private static int step(CommandSourceStack source, int ticks) {
        source.sendSuccess(() -> Component.literal("Stepping " + ticks + " tick(s)"), true);
        for (int i = 0; i < ticks; i++) source.getServer().tickServer();
        return 1;
    }
}
