/* Stand-in for Minecraft's BlockPredicateArgument: "id[property=value]{nbt}" or "#tag[...]" tested against a block in the world (fill's replace filter). */
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.NbtPathArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockPredicateArgument implements ArgumentType<BlockPredicateArgument.Result> {
    /** Tests the block at a position of a level. */
    @FunctionalInterface
    public interface Result {
        /**
         * Minecraft's result is a predicate on a block-in-world wrapper that also tells whether
         * NBT is needed; here it takes the level and position.
         */
        boolean test(ServerLevel level, BlockPos pos);
    }

    public static BlockPredicateArgument blockPredicate() {
        return new BlockPredicateArgument();
    }

    @Override
    public Result parse(StringReader reader) throws CommandSyntaxException {
        Predicate<BlockState> state;
        CompoundTag nbt;
        if (reader.canRead() && reader.peek() == '#') {
            reader.skip();
            // An unknown tag passes parsing here, unlike Minecraft, which fails with an unknown
            // block tag error.
            TagKey<Block> tag = TagKey.create(Registries.BLOCK, ResourceLocation.read(reader));
            java.util.Map<String, String> wanted = new java.util.HashMap<>();
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                while (reader.canRead() && reader.peek() != ']') {
                    reader.skipWhitespace();
                    String name = reader.readString();
                    reader.skipWhitespace();
                    reader.expect('=');
                    reader.skipWhitespace();
                    wanted.put(name, reader.readString());
                    reader.skipWhitespace();
                    if (reader.canRead() && reader.peek() == ',') reader.skip();
                }
                reader.expect(']');
            }
            state = s -> BuiltInRegistries.BLOCK.isIn(tag, s.getBlock()) && wanted.entrySet().stream().allMatch(w -> {
                Property<?> p = s.getBlock().getStateDefinition().getProperty(w.getKey());
                return p != null && valueName(s, p).equals(w.getValue());
            });
            nbt = reader.canRead() && reader.peek() == '{' ? new TagParser(reader).readStruct() : null;
        } else {
            BlockInput input = BlockStateParser.parseForBlock(reader, true);
            state = s -> s.is(input.getState().getBlock()) && input.getDefinedProperties().stream().allMatch(p -> s.getValue(p).equals(input.getState().getValue(p)));
            nbt = input.tag();
        }
        return (level, pos) -> {
            if (!state.test(level.getBlockState(pos))) return false;
            if (nbt == null) return true;
            BlockEntity entity = level.getBlockEntity(pos);
            return entity != null && NbtPathArgument.matches(nbt, entity.saveWithFullMetadata(level.registryAccess()));
        };
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    public static Result getBlockPredicate(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Result.class);
    }
}
