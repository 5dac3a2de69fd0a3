/*
 * Registers operator-only /create_riftborne anomaly with spawn, clear and list branches, all
 * delegating to RiftAnomalyManager. spawn takes an optional kind, rift or stable, and an optional
 * position. Bare spawn and spawn <pos> use the rift kind, and a missing position falls back to the
 * command source's position. clear hands the whole server to the manager, and list prints one line
 * per active anomaly; each returns its count as the command result.
 */
package com.syneza.create_riftborne.command;

import com.syneza.create_riftborne.content.rift_dimension.RiftAnomalyManager;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class RiftAnomalyCommand {

    private RiftAnomalyCommand() {}

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("create_riftborne")
                        .requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("anomaly")
                                .then(Commands.literal("spawn")
                                        .executes(ctx -> spawn(ctx.getSource(), ctx.getSource().getPosition(), RiftAnomalyManager.AnomalyKind.RIFT))
                                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                                .executes(ctx -> spawn(ctx.getSource(),
                                                        Vec3Argument.getVec3(ctx, "pos"),
                                                        RiftAnomalyManager.AnomalyKind.RIFT)))
                                        .then(Commands.literal("rift")
                                                .executes(ctx -> spawn(ctx.getSource(), ctx.getSource().getPosition(), RiftAnomalyManager.AnomalyKind.RIFT))
                                                .then(Commands.argument("pos", Vec3Argument.vec3())
                                                        .executes(ctx -> spawn(ctx.getSource(),
                                                                Vec3Argument.getVec3(ctx, "pos"),
                                                                RiftAnomalyManager.AnomalyKind.RIFT))))
                                        .then(Commands.literal("stable")
                                                .executes(ctx -> spawn(ctx.getSource(), ctx.getSource().getPosition(), RiftAnomalyManager.AnomalyKind.STABLE))
                                                .then(Commands.argument("pos", Vec3Argument.vec3())
                                                        .executes(ctx -> spawn(ctx.getSource(),
                                                                Vec3Argument.getVec3(ctx, "pos"),
                                                                RiftAnomalyManager.AnomalyKind.STABLE)))))
                                .then(Commands.literal("clear")
                                        .executes(ctx -> clear(ctx.getSource())))
                                .then(Commands.literal("list")
                                        .executes(ctx -> list(ctx.getSource())))
                        )
        );
    }

    private static int spawn(CommandSourceStack source, Vec3 pos, RiftAnomalyManager.AnomalyKind kind) {
        ServerLevel level = source.getLevel();
        // The returned count is only echoed in the message; the command result stays 1 whatever it
        // is.
        int active = RiftAnomalyManager.spawnAt(level, pos.x, pos.y, pos.z, kind);
        String name = kind == RiftAnomalyManager.AnomalyKind.STABLE ? "Stable anomaly" : "Anomaly";
        // Locale.ROOT keeps '.' as the decimal separator, and each coordinate is shown to one
        // place.
        source.sendSuccess(() -> Component.literal(String.format(
                Locale.ROOT, "%s placed at %.1f %.1f %.1f (%d here)",
                name, pos.x, pos.y, pos.z, active)), true);
        return 1;
    }

    private static int clear(CommandSourceStack source) {
        // Given the server rather than the source's level, unlike spawnAt above.
        int removed = RiftAnomalyManager.clearAll(source.getServer());
        // The true flag echoes the change to other operators; the read-only list replies pass
        // false instead.
        source.sendSuccess(() -> Component.literal("Removed " + removed + " anomaly/anomalies"), true);
        return removed;
    }

    private static int list(CommandSourceStack source) {
        List<String> active = RiftAnomalyManager.describeActive();
        if (active.isEmpty()) {
            source.sendSuccess(() -> Component.literal("No active anomalies"), false);
            return 0;
        }
        // The header carries the count, and each anomaly then goes on its own indented line
        // through %n.
        StringBuilder sb = new StringBuilder(active.size() + " active:");
        for (String line : active) sb.append(String.format("%n  %s", line));
        source.sendSuccess(() -> Component.literal(sb.toString()), false);
        return active.size();
    }
}
