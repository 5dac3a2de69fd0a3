/* Stand-in for Minecraft's setblock command: "setblock <pos> <block> [destroy|keep|replace]" sets one block, with its state and block entity data. */
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.blocks.BlockInput;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

public class SetBlockCommand {
    private static final SimpleCommandExceptionType ERROR_FAILED = new SimpleCommandExceptionType(new LiteralMessage("Could not set the block"));

    public enum Mode { REPLACE, DESTROY, KEEP }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("setblock").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("block", BlockStateArgument.block())
                                .executes(c -> setBlock(c.getSource(), BlockPosArgument.getLoadedBlockPos(c, "pos"), BlockStateArgument.getBlock(c, "block"), Mode.REPLACE))
                                .then(Commands.literal("destroy").executes(c -> setBlock(c.getSource(), BlockPosArgument.getLoadedBlockPos(c, "pos"), BlockStateArgument.getBlock(c, "block"), Mode.DESTROY)))
                                .then(Commands.literal("keep").executes(c -> setBlock(c.getSource(), BlockPosArgument.getLoadedBlockPos(c, "pos"), BlockStateArgument.getBlock(c, "block"), Mode.KEEP)))
                                .then(Commands.literal("replace").executes(c -> setBlock(c.getSource(), BlockPosArgument.getLoadedBlockPos(c, "pos"), BlockStateArgument.getBlock(c, "block"), Mode.REPLACE))))));
    }

    private static int setBlock(CommandSourceStack source, BlockPos pos, BlockInput block, Mode mode) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        if (mode == Mode.KEEP && !level.getBlockState(pos).isAir()) throw ERROR_FAILED.create();
        // In the other modes the game first empties a container block entity at the position so
        // its items aren't dropped; this stub doesn't.
        if (mode == Mode.DESTROY) level.destroyBlock(pos, true);
        if (!block.place(level, pos, Block.UPDATE_CLIENTS)) throw ERROR_FAILED.create();
        level.updateNeighborsAt(pos, block.getState().getBlock());
        source.sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
        return 1;
    }
}
