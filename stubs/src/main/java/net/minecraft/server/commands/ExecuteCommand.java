/*
 * Stand-in for Minecraft's execute command, the parts that change who runs a command and where:
 * "execute in <dimension> | as <targets> | at <targets> | positioned <pos> ... run <command>".
 */
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;

public class ExecuteCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralCommandNode<CommandSourceStack> execute = dispatcher.register(Commands.literal("execute").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS)));
        // Only run, in, as, at and positioned are registered here; Minecraft's execute also has
        // align, anchored, facing, rotated, on, summon, store, if and unless.
        dispatcher.register(Commands.literal("execute").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("run").redirect(dispatcher.getRoot()))
                .then(Commands.literal("in").then(Commands.argument("dimension", DimensionArgument.dimension())
                        .redirect(execute, c -> c.getSource().withLevel(DimensionArgument.getDimension(c, "dimension")))))
                .then(Commands.literal("as").then(Commands.argument("targets", EntityArgument.entities()).fork(execute, c -> {
                    List<CommandSourceStack> sources = new ArrayList<>();
                    for (Entity e : EntityArgument.getOptionalEntities(c, "targets")) sources.add(c.getSource().withEntity(e));
                    return sources;
                })))
                .then(Commands.literal("at").then(Commands.argument("targets", EntityArgument.entities()).fork(execute, c -> {
                    List<CommandSourceStack> sources = new ArrayList<>();
                    for (Entity e : EntityArgument.getOptionalEntities(c, "targets"))
                        sources.add(c.getSource().withLevel((ServerLevel) e.level()).withPosition(e.position()).withRotation(new Vec2(e.getXRot(), e.getYRot())));
                    return sources;
                })))
                .then(Commands.literal("positioned").then(Commands.argument("pos", Vec3Argument.vec3())
                        .redirect(execute, c -> c.getSource().withPosition(Vec3Argument.getVec3(c, "pos"))))));
    }
}
