/* Stand-in for Minecraft's fill command: "fill <from> <to> <block> [destroy|hollow|keep|outline|replace [<filter>]]" sets every block of a box (at most 32768). */
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.blocks.BlockInput;
import net.minecraft.commands.arguments.blocks.BlockPredicateArgument;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class FillCommand {
    /**
     * Fixed here, while Minecraft reads the limit from the commandModificationBlockLimit game
     * rule, whose default is 32768.
     */
    private static final int MAX_FILL_AREA = 32768;
    private static final SimpleCommandExceptionType ERROR_FAILED = new SimpleCommandExceptionType(new LiteralMessage("No blocks were filled"));

    public enum Mode { REPLACE, DESTROY, HOLLOW, KEEP, OUTLINE }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        var block = Commands.argument("block", BlockStateArgument.block()).executes(c -> fill(c, Mode.REPLACE, null));
        for (Mode mode : Mode.values()) {
            var literal = Commands.literal(mode.name().toLowerCase(java.util.Locale.ROOT)).executes(c -> fill(c, mode, null));
            if (mode == Mode.REPLACE) literal.then(Commands.argument("filter", BlockPredicateArgument.blockPredicate())
                    .executes(c -> fill(c, mode, BlockPredicateArgument.getBlockPredicate(c, "filter"))));
            block.then(literal);
        }
        dispatcher.register(Commands.literal("fill").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("from", BlockPosArgument.blockPos()).then(Commands.argument("to", BlockPosArgument.blockPos()).then(block))));
    }

    private static int fill(CommandContext<CommandSourceStack> context, Mode mode, @org.jetbrains.annotations.Nullable BlockPredicateArgument.Result filter) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        BlockPos a = BlockPosArgument.getLoadedBlockPos(context, "from"), b = BlockPosArgument.getLoadedBlockPos(context, "to");
        BlockInput block = BlockStateArgument.getBlock(context, "block");
        BlockPos min = new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
        BlockPos max = new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
        long volume = (long) (max.getX() - min.getX() + 1) * (max.getY() - min.getY() + 1) * (max.getZ() - min.getZ() + 1);
        if (volume > MAX_FILL_AREA) throw new SimpleCommandExceptionType(new LiteralMessage("Too many blocks in the specified area (maximum " + MAX_FILL_AREA + ", specified " + volume + ")")).create();
        ServerLevel level = source.getLevel();
        List<BlockPos> changed = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(min, max)) {
            BlockPos pos = p.immutable();
            boolean edge = pos.getX() == min.getX() || pos.getX() == max.getX() || pos.getY() == min.getY() || pos.getY() == max.getY()
                    || pos.getZ() == min.getZ() || pos.getZ() == max.getZ();
            BlockInput input = block;
            if (!edge && mode == Mode.HOLLOW) input = new BlockInput(Blocks.AIR.defaultBlockState(), java.util.Set.of(), null);
            else if (!edge && mode == Mode.OUTLINE || mode == Mode.KEEP && !level.getBlockState(pos).isAir() || filter != null && !filter.test(level, pos)) continue;
            if (mode == Mode.DESTROY) level.destroyBlock(pos, true);
            // Unlike Minecraft, which clears a container's contents before replacing its block,
            // this stub places the new block without emptying the container first.
            if (input.place(level, pos, Block.UPDATE_CLIENTS)) changed.add(pos);
        }
        for (BlockPos pos : changed) level.updateNeighborsAt(pos, level.getBlockState(pos).getBlock());
        if (changed.isEmpty()) throw ERROR_FAILED.create();
        source.sendSuccess(() -> Component.literal("Successfully filled " + changed.size() + " block(s)"), true);
        return changed.size();
    }
}
