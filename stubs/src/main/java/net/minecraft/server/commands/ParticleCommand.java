/* Stand-in for Minecraft's particle command: "particle <name> [<pos>] [<delta> <speed> <count>]" sends a simple particle to the level's players. */
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class ParticleCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The game's command also takes force or normal and a viewers selector after count; this
        // stub registers neither.
        dispatcher.register(Commands.literal("particle").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("name", ResourceArgument.resource(Registries.PARTICLE_TYPE))
                        .executes(c -> send(c, c.getSource().getPosition(), Vec3.ZERO, 0f, 0))
                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                .executes(c -> send(c, Vec3Argument.getVec3(c, "pos"), Vec3.ZERO, 0f, 0))
                                .then(Commands.argument("delta", Vec3Argument.vec3(false))
                                        .then(Commands.argument("speed", FloatArgumentType.floatArg(0f))
                                                .then(Commands.argument("count", IntegerArgumentType.integer(0))
                                                        .executes(c -> send(c, Vec3Argument.getVec3(c, "pos"), Vec3Argument.getVec3(c, "delta"),
                                                                FloatArgumentType.getFloat(c, "speed"), IntegerArgumentType.getInteger(c, "count")))))))));
    }

    @SuppressWarnings("unchecked")
    private static int send(CommandContext<CommandSourceStack> c, Vec3 pos, Vec3 delta, float speed, int count) {
        ParticleType<?> type = ((Holder.Reference<ParticleType<?>>) c.getArgument("name", Holder.Reference.class)).value();
        // A type that is not itself a ParticleOptions, such as dust, fails here, while the game
        // reads its options from the argument.
        if (!(type instanceof ParticleOptions options)) {
            c.getSource().sendFailure(Component.literal("Particle " + c.getInput() + " needs options"));
            return 0;
        }
        int seen = c.getSource().getLevel().sendParticles(options, pos.x, pos.y, pos.z, count, delta.x, delta.y, delta.z, speed);
        // Nobody seeing the particle gives a failure message and 0 here, where the game throws a
        // command error.
        if (seen == 0) c.getSource().sendFailure(Component.literal("The particle was not visible for anybody"));
        else c.getSource().sendSuccess(() -> Component.literal("Displaying particle " + c.getArgument("name", Holder.Reference.class).key().location()), true);
        return seen;
    }
}
