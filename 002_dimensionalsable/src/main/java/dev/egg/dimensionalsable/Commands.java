/*
 * The operator command "/dimensional_sable warp <dimension> <position> [<turn>]": warps the sub-level
 * that the executing player stands on or in, with everything connected to it, into the dimension at
 * the position, turned by <turn> degrees about the vertical axis when given. It answers with the
 * number of sub-levels moved, and with a failure when no sub-level is there or none was moved.
 */
package dev.egg.dimensionalsable;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Commands {
	public static void registerCommands(RegisterCommandsEvent event) {
		event.getDispatcher().register(net.minecraft.commands.Commands.literal(DimensionalSable.MODID)
				.requires(source -> source.hasPermission(2))
				.then(net.minecraft.commands.Commands.literal("warp")
						.then(net.minecraft.commands.Commands.argument("dimension", DimensionArgument.dimension())
								.then(net.minecraft.commands.Commands.argument("position", Vec3Argument.vec3())
										.executes(context -> warp(context, null))
										.then(net.minecraft.commands.Commands.argument("turn", FloatArgumentType.floatArg())
												.executes(context -> warp(context, FloatArgumentType.getFloat(context, "turn"))))))));
	}

	private static int warp(CommandContext<CommandSourceStack> context, Float turn) throws CommandSyntaxException {
		CommandSourceStack source = context.getSource();
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel destination = DimensionArgument.getDimension(context, "dimension");
		Vec3 position = Vec3Argument.getVec3(context, "position");

		SubLevel subLevel = Sable.HELPER.getTrackingSubLevel(player);
		if (subLevel == null) subLevel = Sable.HELPER.getContaining(player.level(), player.position());
		if (!(subLevel instanceof ServerSubLevel target)) {
			source.sendFailure(Component.literal("No sub-level here to warp"));
			return 0;
		}

		Vector3d to = new Vector3d(position.x, position.y, position.z);
		int moved = turn == null
				? SubLevelWarper.warpConnectedSubLevels(target, destination, to)
				: SubLevelWarper.warpConnectedSubLevels(target, destination, to, new Quaterniond().rotateY(Math.toRadians(turn)));
		if (moved == 0) {
			source.sendFailure(Component.literal("Nothing warped to " + destination.dimension().location()));
			return 0;
		}
		source.sendSuccess(() -> Component.literal("Warped " + moved + " sub-level(s) to " + destination.dimension().location()), true);
		return moved;
	}
}
