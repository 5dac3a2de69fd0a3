/*
 * Registers operator-only /create_riftborne blight clear [targets] and set <value> [targets]. The
 * float argument limits value to 0..1, and targets default to the executing player. Every branch
 * ends in apply, which stores the value in each player's persistent data and sends it to that
 * player's client as a PhaseBlightPayload. At zero it also strips nausea and slowness, then it
 * reports the change. All command classes register the same root literal, and Brigadier merges
 * their branches under one node.
 */
package com.syneza.create_riftborne.command;

import com.syneza.create_riftborne.network.PhaseBlightPayload;
import com.mojang.brigadier.arguments.FloatArgumentType;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** OP tuning command for the {@code phase_blight} perturbation. */
public final class PhaseBlightCommand {

    private PhaseBlightCommand() {}

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("create_riftborne")
                        .requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("blight")
                                .then(Commands.literal("clear")
                                        .executes(ctx -> apply(ctx.getSource(),
                                                List.of(ctx.getSource().getPlayerOrException()), 0f))
                                        .then(Commands.argument("targets", EntityArgument.players())
                                                .executes(ctx -> apply(ctx.getSource(),
                                                        EntityArgument.getPlayers(ctx, "targets"), 0f))))
                                .then(Commands.literal("set")
                                        .then(Commands.argument("value", FloatArgumentType.floatArg(0f, 1f))
                                                .executes(ctx -> apply(ctx.getSource(),
                                                        List.of(ctx.getSource().getPlayerOrException()),
                                                        FloatArgumentType.getFloat(ctx, "value")))
                                                .then(Commands.argument("targets", EntityArgument.players())
                                                        .executes(ctx -> apply(ctx.getSource(),
                                                                EntityArgument.getPlayers(ctx, "targets"),
                                                                FloatArgumentType.getFloat(ctx, "value")))))))
        );
    }

    private static int apply(CommandSourceStack source, Collection<ServerPlayer> players, float value) {
        for (ServerPlayer p : players) {
            // The server-side copy lives under this key, and the payload below updates the
            // client's copy, so the two are written together.
            p.getPersistentData().putFloat("create_riftborne:phase_blight", value);
            PacketDistributor.sendToPlayer(p, new PhaseBlightPayload(value));
            // set 0 also takes this path, so it behaves the same as clear.
            if (value <= 0f) {
                // Clearing also removes the blight's side effects.
                p.removeEffect(MobEffects.CONFUSION);
                p.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            }
        }
        // Example: 0.25 is reported as 25%.
        int percent = Math.round(value * 100f);
        int count = players.size();
        source.sendSuccess(() -> Component.literal(
                "Set Phase Blight to " + percent + "% for " + count + " player(s)"), true);
        // The command result is the number of players changed.
        return count;
    }
}
