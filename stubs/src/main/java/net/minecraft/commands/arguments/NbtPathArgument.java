/*
 * Stand-in for Minecraft's NbtPathArgument: a path into NBT such as a.b[0].c, "quoted key", list[] (every element),
 * list[-1] (from the end), list[{k:v}] and a{k:v} (only matching compounds), {k:v} at the start (the root if it matches).
 */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;

public class NbtPathArgument implements ArgumentType<NbtPathArgument.NbtPath> {
    private static final SimpleCommandExceptionType INVALID_NODE = new SimpleCommandExceptionType(new LiteralMessage("Invalid NBT path element"));
    private static final DynamicCommandExceptionType NOTHING_FOUND = new DynamicCommandExceptionType(path -> new LiteralMessage("Found no elements matching " + path));

    public static NbtPathArgument nbtPath() {
        return new NbtPathArgument();
    }

    public static NbtPath getPath(CommandContext<?> context, String name) {
        return context.getArgument(name, NbtPath.class);
    }

    @Override
    public NbtPath parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        List<Function<Tag, List<Tag>>> nodes = new ArrayList<>();
        while (reader.canRead() && reader.peek() != ' ') {
            nodes.add(node(reader, nodes.isEmpty()));
            if (reader.canRead() && reader.peek() != ' ' && reader.peek() != '[' && reader.peek() != '{') reader.expect('.');
        }
        return new NbtPath(reader.getString().substring(start, reader.getCursor()), nodes);
    }

    private static Function<Tag, List<Tag>> node(StringReader reader, boolean first) throws CommandSyntaxException {
        char c = reader.peek();
        if (c == '{' && first) {
            CompoundTag filter = new TagParser(reader).readStruct();
            return tag -> matches(filter, tag) ? List.of(tag) : List.of();
        }
        if (c == '[') {
            reader.skip();
            if (reader.canRead() && reader.peek() == '{') {
                CompoundTag filter = new TagParser(reader).readStruct();
                reader.expect(']');
                return tag -> elements(tag).stream().filter(e -> matches(filter, e)).toList();
            }
            if (reader.canRead() && reader.peek() == ']') {
                reader.skip();
                return NbtPathArgument::elements;
            }
            int index = reader.readInt();
            reader.expect(']');
            return tag -> {
                List<Tag> all = elements(tag);
                int i = index < 0 ? all.size() + index : index;
                return i >= 0 && i < all.size() ? List.of(all.get(i)) : List.of();
            };
        }
        String name;
        if (c == '"' || c == '\'') {
            name = reader.readQuotedString();
        } else {
            int start = reader.getCursor();
            while (reader.canRead() && " \"'[]{}.".indexOf(reader.peek()) < 0) reader.skip();
            if (reader.getCursor() == start) throw INVALID_NODE.createWithContext(reader);
            name = reader.getString().substring(start, reader.getCursor());
        }
        CompoundTag filter = reader.canRead() && reader.peek() == '{' ? new TagParser(reader).readStruct() : null;
        return tag -> tag instanceof CompoundTag compound && compound.get(name) != null && (filter == null || matches(filter, compound.get(name)))
                ? List.of(compound.get(name)) : List.of();
    }

    /** The elements of a list or an array, as tags. */
    private static List<Tag> elements(Tag tag) {
        List<Tag> out = new ArrayList<>();
        if (tag instanceof ListTag list) out.addAll(list);
        else if (tag instanceof ByteArrayTag a) for (byte b : a.data()) out.add(ByteTag.valueOf(b));
        else if (tag instanceof IntArrayTag a) for (int i : a.data()) out.add(IntTag.valueOf(i));
        else if (tag instanceof LongArrayTag a) for (long l : a.data()) out.add(LongTag.valueOf(l));
        return out;
    }

    /** Whether actual has all of expected: each key of a compound, each element of a list somewhere; other tags equal. */
    public static boolean matches(Tag expected, Tag actual) {
        if (expected instanceof CompoundTag e) {
            if (!(actual instanceof CompoundTag a)) return false;
            for (String key : e.getAllKeys()) if (a.get(key) == null || !matches(e.get(key), a.get(key))) return false;
            return true;
        }
        if (expected instanceof ListTag e && actual instanceof ListTag a) {
            // An empty expected list passes here against any list, whereas Minecraft's partial NBT
            // comparison matches an empty list only with an empty one.
            for (Tag want : e) if (a.stream().noneMatch(have -> matches(want, have))) return false;
            return true;
        }
        return expected.equals(actual);
    }

    /** A parsed path: its text and the steps that each turn the tags found so far into the next ones. */
    public static class NbtPath {
        private final String original;
        private final List<Function<Tag, List<Tag>>> nodes;

        NbtPath(String original, List<Function<Tag, List<Tag>>> nodes) {
            this.original = original;
            this.nodes = nodes;
        }

        /**
         * Only reading is offered here; Minecraft's path can also set, insert, remove and count
         * the tags it finds.
         */
        public List<Tag> get(Tag root) throws CommandSyntaxException {
            List<Tag> found = List.of(root);
            for (Function<Tag, List<Tag>> node : nodes) {
                List<Tag> next = new ArrayList<>();
                for (Tag tag : found) next.addAll(node.apply(tag));
                // The error names the whole path text, unlike Minecraft, which names only the path
                // up to the step that found nothing.
                if (next.isEmpty()) throw NOTHING_FOUND.create(original);
                found = next;
            }
            return found;
        }

        @Override
        public String toString() {
            return original;
        }
    }
}
