/* Stand-in for Minecraft's time command: "time set day|noon|night|midnight|<time>", "time add <time>", "time query daytime|gametime|day", over every level. */
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.TimeArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class TimeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("time").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("set")
                        .then(Commands.literal("day").executes(c -> setTime(c.getSource(), 1000)))
                        .then(Commands.literal("noon").executes(c -> setTime(c.getSource(), 6000)))
                        .then(Commands.literal("night").executes(c -> setTime(c.getSource(), 13000)))
                        .then(Commands.literal("midnight").executes(c -> setTime(c.getSource(), 18000)))
                        .then(Commands.argument("time", TimeArgument.time()).executes(c -> setTime(c.getSource(), c.getArgument("time", Integer.class)))))
                .then(Commands.literal("add")
                        .then(Commands.argument("time", TimeArgument.time()).executes(c -> addTime(c.getSource(), c.getArgument("time", Integer.class)))))
                .then(Commands.literal("query")
                        .then(Commands.literal("daytime").executes(c -> query(c.getSource(), dayTime(c.getSource().getLevel()))))
                        .then(Commands.literal("gametime").executes(c -> query(c.getSource(), (int) (c.getSource().getLevel().getGameTime() % Integer.MAX_VALUE))))
                        .then(Commands.literal("day").executes(c -> query(c.getSource(), (int) (c.getSource().getLevel().getDayTime() / 24000 % Integer.MAX_VALUE))))));
    }

    private static int dayTime(ServerLevel level) {
        return (int) (level.getDayTime() % 24000);
    }

    private static int query(CommandSourceStack source, int time) {
        // The game sends a translatable message; this stub sends plain English text.
        source.sendSuccess(() -> Component.literal("The time is " + time), false);
        return time;
    }

    public static int setTime(CommandSourceStack source, int time) {
        for (ServerLevel level : source.getServer().getAllLevels()) level.setDayTime(time);
        source.sendSuccess(() -> Component.literal("Set the time to " + time), true);
        return dayTime(source.getLevel());
    }

    public static int addTime(CommandSourceStack source, int amount) {
        for (ServerLevel level : source.getServer().getAllLevels()) level.setDayTime(level.getDayTime() + amount);
        int time = dayTime(source.getLevel());
        source.sendSuccess(() -> Component.literal("Set the time to " + time), true);
        return time;
    }
}
