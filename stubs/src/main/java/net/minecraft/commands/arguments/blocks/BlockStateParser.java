/* Stand-in for Minecraft's BlockStateParser: reads "id[property=value,...]{nbt}" into a block state of a registered block. */
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.Dynamic3CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockStateParser {
    private static final DynamicCommandExceptionType UNKNOWN_BLOCK = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown block type '" + id + "'"));
    private static final Dynamic2CommandExceptionType UNKNOWN_PROPERTY = new Dynamic2CommandExceptionType((b, p) -> new LiteralMessage("Block " + b + " does not have property '" + p + "'"));
    private static final Dynamic2CommandExceptionType DUPLICATE_PROPERTY = new Dynamic2CommandExceptionType((p, b) -> new LiteralMessage("Property '" + p + "' can only be set once for block " + b));
    private static final Dynamic3CommandExceptionType INVALID_VALUE = new Dynamic3CommandExceptionType((b, v, p) -> new LiteralMessage("Block " + b + " does not accept '" + v + "' for " + p + " property"));
    private static final Dynamic2CommandExceptionType NO_VALUE = new Dynamic2CommandExceptionType((p, b) -> new LiteralMessage("Expected value for property '" + p + "' on block " + b));
    private static final SimpleCommandExceptionType UNCLOSED = new SimpleCommandExceptionType(new LiteralMessage("Expected closing ] for block state properties"));

    private BlockStateParser() {
    }

    /**
     * No suggestions are recorded while reading, unlike Minecraft's parser, which gathers them for
     * ids, properties and values.
     */
    public static BlockInput parseForBlock(StringReader reader, boolean allowNbt) throws CommandSyntaxException {
        int start = reader.getCursor();
        ResourceLocation id = ResourceLocation.read(reader);
        // Blocks come from the built-in registry; Minecraft's parser uses a block lookup given by
        // its caller.
        Block block = BuiltInRegistries.BLOCK.containsKey(id) ? BuiltInRegistries.BLOCK.get(id) : null;
        if (block == null) {
            reader.setCursor(start);
            throw UNKNOWN_BLOCK.createWithContext(reader, id);
        }
        BlockState state = block.defaultBlockState();
        Set<Property<?>> named = new LinkedHashSet<>();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                reader.skipWhitespace();
                int at = reader.getCursor();
                String name = reader.readString();
                Property<?> property = block.getStateDefinition().getProperty(name);
                if (property == null) {
                    reader.setCursor(at);
                    throw UNKNOWN_PROPERTY.createWithContext(reader, id, name);
                }
                if (!named.add(property)) {
                    reader.setCursor(at);
                    throw DUPLICATE_PROPERTY.createWithContext(reader, name, id);
                }
                reader.skipWhitespace();
                if (!reader.canRead() || reader.peek() != '=') throw NO_VALUE.createWithContext(reader, name, id);
                reader.skip();
                reader.skipWhitespace();
                at = reader.getCursor();
                String value = reader.readString();
                BlockState set = with(state, property, value);
                if (set == null) {
                    reader.setCursor(at);
                    throw INVALID_VALUE.createWithContext(reader, id, value, name);
                }
                state = set;
                reader.skipWhitespace();
                if (!reader.canRead()) break;
                if (reader.peek() == ',') reader.skip();
                else if (reader.peek() != ']') throw UNCLOSED.createWithContext(reader);
            }
            if (!reader.canRead()) throw UNCLOSED.createWithContext(reader);
            reader.skip();
        }
        CompoundTag tag = allowNbt && reader.canRead() && reader.peek() == '{' ? new TagParser(reader).readStruct() : null;
        return new BlockInput(state, named, tag);
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        Optional<T> parsed = property.getValue(value);
        return parsed.map(v -> state.setValue(property, v)).orElse(null);
    }
}
