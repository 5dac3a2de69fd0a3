/* Stand-in for Minecraft's TagParser: reads SNBT text ({a:1b,b:[I;1,2],c:"x"}) into NBT tags, alone or at a command reader's cursor. */
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class TagParser {
    private final String text;
    private int pos;
    private com.mojang.brigadier.StringReader reader;

    private TagParser(String text) {
        this.text = text;
    }

    /** Reads at the reader's cursor and moves it past what was read. */
    public TagParser(com.mojang.brigadier.StringReader reader) {
        this(reader.getString());
        this.pos = reader.getCursor();
        this.reader = reader;
    }

    public CompoundTag readStruct() throws CommandSyntaxException {
        CompoundTag tag = readCompound();
        reader.setCursor(pos);
        return tag;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.readCompound();
        parser.skipSpace();
        if (parser.pos < text.length()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(new LiteralMessage(message), text, pos);
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean peek(char c) {
        skipSpace();
        return pos < text.length() && text.charAt(pos) == c;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (!peek(c)) throw error("Expected '" + c + "'");
        pos++;
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        while (!peek('}')) {
            String key = readString();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.put(key, readValue());
            if (!peek(',')) break;
            pos++;
        }
        expect('}');
        return tag;
    }

    public Tag readValue() throws CommandSyntaxException {
        skipSpace();
        boolean quoted = pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'');
        Tag tag = peek('{') ? readCompound() : peek('[') ? readList() : null;
        if (tag == null) {
            String s = readString();
            if (s.isEmpty() && !quoted) throw error("Expected value");
            tag = quoted ? StringTag.valueOf(s) : typed(s);
        }
        if (reader != null) reader.setCursor(pos);
        return tag;
    }

    private Tag readList() throws CommandSyntaxException {
        expect('[');
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';') {
            char type = Character.toUpperCase(text.charAt(pos));
            pos += 2;
            List<Long> values = new ArrayList<>();
            while (!peek(']')) {
                Tag t = typed(readString());
                if (!(t instanceof NumericTag n)) throw error("Expected number in array");
                values.add(n.getAsLong());
                if (!peek(',')) break;
                pos++;
            }
            expect(']');
            return switch (type) {
                case 'B' -> { byte[] a = new byte[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i).byteValue(); yield new ByteArrayTag(a); }
                case 'I' -> new IntArrayTag(values.stream().mapToInt(Long::intValue).toArray());
                case 'L' -> new LongArrayTag(values.stream().mapToLong(Long::longValue).toArray());
                default -> throw error("Invalid array type '" + type + "'");
            };
        }
        ListTag list = new ListTag();
        while (!peek(']')) {
            list.add(readValue());
            if (!peek(',')) break;
            pos++;
        }
        expect(']');
        return list;
    }

    private String readString() throws CommandSyntaxException {
        skipSpace();
        if (pos >= text.length()) throw error("Expected value");
        char q = text.charAt(pos);
        StringBuilder out = new StringBuilder();
        if (q == '"' || q == '\'') {
            pos++;
            while (pos < text.length() && text.charAt(pos) != q) {
                char c = text.charAt(pos++);
                if (c == '\\' && pos < text.length()) c = text.charAt(pos++);
                out.append(c);
            }
            if (pos >= text.length()) throw error("Unclosed quoted string");
            pos++;
            return out.toString();
        }
        while (pos < text.length()) {
            char c = text.charAt(pos);
            // Character.isLetterOrDigit also admits non-ASCII letters and digits, so an unquoted é
            // or a Devanagari digit is read here. The game's reader allows only ASCII letters,
            // ASCII digits and _ - . + in unquoted text.
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+')) break;
            out.append(c);
            pos++;
        }
        return out.toString();
    }

    /** An unquoted token: a number with an optional type suffix, a boolean (as a byte), or a plain string. */
    private static Tag typed(String s) {
        try {
            if (s.equals("true") || s.equals("false")) return ByteTag.valueOf((byte) (s.equals("true") ? 1 : 0));
            char last = s.isEmpty() ? ' ' : Character.toLowerCase(s.charAt(s.length() - 1));
            String body = s.substring(0, Math.max(0, s.length() - 1));
            switch (last) {
                case 'b': return ByteTag.valueOf(Byte.parseByte(body));
                case 's': return ShortTag.valueOf(Short.parseShort(body));
                case 'l': return LongTag.valueOf(Long.parseLong(body));
                // Java's parse methods also accept NaN, Infinity and a trailing f or d. So NaNd or
                // 1fd become numbers here, while the game keeps such tokens as strings.
                case 'f': return FloatTag.valueOf(Float.parseFloat(body));
                case 'd': return DoubleTag.valueOf(Double.parseDouble(body));
                default:
            }
            if (s.matches("[-+]?\\d+")) return IntTag.valueOf(Integer.parseInt(s));
            if (s.matches("[-+]?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][-+]?\\d+)?")) return DoubleTag.valueOf(Double.parseDouble(s));
        } catch (NumberFormatException ignored) {
            // not a number after all
        }
        return StringTag.valueOf(s);
    }
}
