/* Stand-in for Minecraft's datapack command: "datapack list [available|enabled]", "datapack enable <name>" (on top) and "datapack disable <name>"; a change reloads the server's data. */
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackRepository;

public class DataPackCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Enabling here always appends the pack, placing it on top; Minecraft's enable also takes
        // first, last, before or after and refuses packs whose features are not enabled.
        dispatcher.register(Commands.literal("datapack").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("enable").then(Commands.argument("name", StringArgumentType.string())
                        .executes(c -> modify(c.getSource(), StringArgumentType.getString(c, "name"), true))))
                .then(Commands.literal("disable").then(Commands.argument("name", StringArgumentType.string())
                        .executes(c -> modify(c.getSource(), StringArgumentType.getString(c, "name"), false))))
                .then(Commands.literal("list").executes(c -> list(c.getSource(), true) + list(c.getSource(), false))
                        .then(Commands.literal("available").executes(c -> list(c.getSource(), true)))
                        .then(Commands.literal("enabled").executes(c -> list(c.getSource(), false)))));
    }

    private static int modify(CommandSourceStack source, String name, boolean enable) {
        PackRepository packs = source.getServer().getPackRepository();
        List<String> selected = new ArrayList<>(packs.getSelectedIds());
        if (packs.getPack(name) == null) {
            source.sendFailure(Component.literal("Unknown data pack '" + name + "'"));
            return 0;
        }
        if (selected.contains(name) == enable) {
            source.sendFailure(Component.literal("Pack '" + name + "' is " + (enable ? "already enabled!" : "not enabled!")));
            return 0;
        }
        if (enable) selected.add(name);
        else selected.remove(name);
        source.sendSuccess(() -> Component.literal((enable ? "Enabling" : "Disabling") + " data pack [" + name + "]"), true);
        source.getServer().reloadResources(selected);
        return selected.size();
    }

    private static int list(CommandSourceStack source, boolean available) {
        PackRepository packs = source.getServer().getPackRepository();
        Collection<String> ids = available
                ? packs.getAvailableIds().stream().filter(id -> !packs.getSelectedIds().contains(id)).toList()
                : packs.getSelectedIds();
        String names = ids.stream().map(id -> "[" + id + "]").collect(Collectors.joining(", "));
        source.sendSuccess(() -> Component.literal(ids.isEmpty()
                ? (available ? "There are no more data packs available" : "There are no data packs enabled")
                : "There are " + ids.size() + " data pack(s) " + (available ? "available" : "enabled") + ": " + names), false);
        return ids.size();
    }
}
