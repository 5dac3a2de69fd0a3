/* Stand-in for Minecraft's teleport command (and its alias tp): to a position (with a rotation for targets) or an entity, the source itself or the targets; into the destination's level. */
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.RotationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class TeleportCommand {
    private static final SimpleCommandExceptionType INVALID_POSITION = new SimpleCommandExceptionType(new LiteralMessage("Invalid position for teleport"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The game's command also has facing forms, toward a position or an entity; this stub
        // registers none.
        LiteralCommandNode<CommandSourceStack> teleport = dispatcher.register(Commands.literal("teleport").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("location", Vec3Argument.vec3())
                        .executes(c -> toPos(c.getSource(), List.of(c.getSource().getEntityOrException()), c.getSource().getLevel(), Vec3Argument.getVec3(c, "location"), null)))
                .then(Commands.argument("destination", EntityArgument.entity())
                        .executes(c -> toEntity(c.getSource(), List.of(c.getSource().getEntityOrException()), EntityArgument.getEntity(c, "destination"))))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .then(Commands.argument("location", Vec3Argument.vec3())
                                .executes(c -> toPos(c.getSource(), EntityArgument.getEntities(c, "targets"), c.getSource().getLevel(), Vec3Argument.getVec3(c, "location"), null))
                                .then(Commands.argument("rotation", RotationArgument.rotation())
                                        .executes(c -> toPos(c.getSource(), EntityArgument.getEntities(c, "targets"), c.getSource().getLevel(), Vec3Argument.getVec3(c, "location"),
                                                RotationArgument.getRotation(c, "rotation").getRotation(c.getSource())))))
                        .then(Commands.argument("destination", EntityArgument.entity())
                                .executes(c -> toEntity(c.getSource(), EntityArgument.getEntities(c, "targets"), EntityArgument.getEntity(c, "destination"))))));
        dispatcher.register(Commands.literal("tp").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS)).redirect(teleport));
    }

    private static int toEntity(CommandSourceStack source, Collection<? extends Entity> targets, Entity destination) throws CommandSyntaxException {
        for (Entity target : targets) perform(target, (ServerLevel) destination.level(), destination.position(), destination.getYRot(), destination.getXRot());
        String to = destination.getDisplayName().getString();
        source.sendSuccess(() -> Component.literal(targets.size() == 1 ? "Teleported " + targets.iterator().next().getDisplayName().getString() + " to " + to
                : "Teleported " + targets.size() + " entities to " + to), true);
        return targets.size();
    }

    /** To the position, facing the rotation (pitch, yaw) if one is given, else as before. */
    private static int toPos(CommandSourceStack source, Collection<? extends Entity> targets, ServerLevel level, Vec3 pos, @Nullable Vec2 rotation) throws CommandSyntaxException {
        for (Entity target : targets)
            perform(target, level, pos, rotation == null ? target.getYRot() : rotation.y, rotation == null ? target.getXRot() : rotation.x);
        String at = String.format(Locale.ROOT, "%f, %f, %f", pos.x, pos.y, pos.z);
        source.sendSuccess(() -> Component.literal(targets.size() == 1 ? "Teleported " + targets.iterator().next().getDisplayName().getString() + " to " + at
                : "Teleported " + targets.size() + " entities to " + at), true);
        return targets.size();
    }

    private static void perform(Entity target, ServerLevel level, Vec3 pos, float yRot, float xRot) throws CommandSyntaxException {
        if (Math.abs(pos.y) >= 20_000_000 || Math.abs(pos.x) >= 30_000_000 || Math.abs(pos.z) >= 30_000_000) throw INVALID_POSITION.create();
        if (target.teleportTo(level, pos.x, pos.y, pos.z, EnumSet.noneOf(RelativeMovement.class), yRot, xRot)) {
            // The game skips these two steps for a living entity that is fall flying, and it also
            // stops a pathfinder mob's navigation; this stub always zeroes vertical motion and
            // grounds the target.
            target.setDeltaMovement(target.getDeltaMovement().multiply(1, 0, 1));
            target.setOnGround(true);
        }
    }
}
