/* Stand-in for Minecraft's BlockStateArgument: a block state with optional block entity data, as setblock and fill take it. */
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;

public class BlockStateArgument implements ArgumentType<BlockInput> {
    public static BlockStateArgument block() {
        return new BlockStateArgument();
    }

    @Override
    public BlockInput parse(StringReader reader) throws CommandSyntaxException {
        return BlockStateParser.parseForBlock(reader, true);
    }

    public static BlockInput getBlock(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, BlockInput.class);
    }
}
