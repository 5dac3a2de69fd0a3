/*
 * Registers the operator-only /create_riftborne nexus fill command. It ray-casts up to 12 blocks
 * from the executing player and checks that the hit block's entity is an ApexNexusBlockEntity. It
 * then calls debugFill and reports whether the nexus is active. It returns 1 on success, and 0
 * with a failure message at each failed check.
 */
package com.syneza.create_riftborne.command;

import com.syneza.create_riftborne.content.apex.nexus.ApexNexusBlockEntity;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Test tooling: {@code /create_riftborne nexus fill} fills the Nexus you're
 * looking at.
 */
public final class NexusDebugCommand {

    private NexusDebugCommand() {}

    private static final double REACH = 12;

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("create_riftborne")
                        .requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("nexus")
                                .then(Commands.literal("fill")
                                        .executes(ctx -> fill(ctx.getSource())))));
    }

    private static int fill(CommandSourceStack source) {
        // Null when the source is not a player, such as the console or a command block.
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("Run this as a player, looking at an A.P.E.X. Nexus."));
            return 0;
        }
        // Partial tick 1, and false so that fluids are ignored by the ray.
        HitResult hit = player.pick(REACH, 1f, false);
        if (hit.getType() != HitResult.Type.BLOCK) {
            source.sendFailure(Component.literal("Not looking at a block. Aim at the A.P.E.X. Nexus block."));
            return 0;
        }
        // The cast holds because the BLOCK type was checked above.
        BlockPos pos = ((BlockHitResult) hit).getBlockPos();
        Level level = player.level();
        if (!(level.getBlockEntity(pos) instanceof ApexNexusBlockEntity nexus)) {
            source.sendFailure(Component.literal("That block is not an A.P.E.X. Nexus."));
            return 0;
        }
        nexus.debugFill();
        // Read after debugFill so the message shows the state after filling; the true flag also
        // echoes the result to other operators.
        boolean active = nexus.isActive();
        source.sendSuccess(() -> Component.literal(active
                ? "Nexus filled: Genesis and Ascension are now full. Throw an item into the ball to convert."
                : "Nexus filled, but it is NOT active yet (it still needs its base and two level-9 units to charge)."), true);
        return 1;
    }
}
