/* Stand-in for Minecraft's NbtUtils: block states and positions to and from NBT, and NBT printed as the game's chat shows it (SNBT). */
package net.minecraft.nbt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NbtUtils {
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            state.getValues().forEach((p, v) -> props.putString(p.getName(), name(p, v)));
            tag.put("Properties", props);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    public static BlockState readBlockState(net.minecraft.core.HolderLookup.RegistryLookup<Block> blocks, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        return read(id == null ? null : blocks.get(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.BLOCK, id))
                .map(net.minecraft.core.Holder::value).orElse(null), tag);
    }

    public static BlockState readBlockState(CompoundTag tag) {
        return read(BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(tag.getString("Name"))), tag);
    }

    private static BlockState read(Block block, CompoundTag tag) {
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompound("Properties");
        for (String key : props.getAllKeys()) {
            Property<?> p = block.getStateDefinition().getProperty(key);
            if (p != null) state = set(state, p, props.getString(key));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState set(BlockState state, Property<T> property, String value) {
        // A value the property cannot read leaves the state unchanged. The game does the same but
        // also logs a warning.
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    /** The position stored under {@code key} as an int array of three. */
    public static java.util.Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        int[] a = tag.getIntArray(key);
        return a.length == 3 ? java.util.Optional.of(new BlockPos(a[0], a[1], a[2])) : java.util.Optional.empty();
    }

    public static IntArrayTag writeBlockPos(BlockPos pos) {
        return new IntArrayTag(new int[]{pos.getX(), pos.getY(), pos.getZ()});
    }

    /** The tag as SNBT on one line, as the game prints it in chat: {key: value, ...}, [a, b], [I; 1, 2], 1b, 2s, 3L, 1.5f, 2.0d, "text". */
    public static net.minecraft.network.chat.Component toPrettyComponent(Tag tag) {
        StringBuilder out = new StringBuilder();
        pretty(tag, out);
        // The text here is plain and uncoloured. The game colours keys, strings, numbers and type
        // suffixes.
        return net.minecraft.network.chat.Component.literal(out.toString());
    }

    private static void pretty(Tag tag, StringBuilder out) {
        switch (tag) {
            case CompoundTag c -> {
                out.append('{');
                String sep = "";
                for (String key : c.getAllKeys()) {
                    out.append(sep).append(key.matches("[A-Za-z0-9._+-]+") ? key : quote(key)).append(": ");
                    pretty(c.get(key), out);
                    sep = ", ";
                }
                out.append('}');
            }
            case ListTag l -> {
                out.append('[');
                for (int i = 0; i < l.size(); i++) {
                    if (i > 0) out.append(", ");
                    pretty(l.get(i), out);
                }
                out.append(']');
            }
            case ByteArrayTag a -> {
                out.append("[B;");
                for (int i = 0; i < a.data().length; i++) out.append(i > 0 ? ", " : " ").append(a.data()[i]).append('B');
                out.append(']');
            }
            case IntArrayTag a -> {
                out.append("[I;");
                for (int i = 0; i < a.data().length; i++) out.append(i > 0 ? ", " : " ").append(a.data()[i]);
                out.append(']');
            }
            case LongArrayTag a -> {
                out.append("[L;");
                for (int i = 0; i < a.data().length; i++) out.append(i > 0 ? ", " : " ").append(a.data()[i]).append('L');
                out.append(']');
            }
            case StringTag s -> out.append(quote(s.value()));
            case ByteTag b -> out.append(b.getAsByte()).append('b');
            case ShortTag s -> out.append(s.getAsShort()).append('s');
            case LongTag l -> out.append(l.getAsLong()).append('L');
            case FloatTag f -> out.append(f.getAsFloat()).append('f');
            case DoubleTag d -> out.append(d.getAsDouble()).append('d');
            default -> out.append(tag.getAsString());
        }
    }

    /** In double quotes, or single ones when the text's first quote is a double one; backslashes and that quote escaped. */
    private static String quote(String text) {
        int dq = text.indexOf('"'), sq = text.indexOf('\'');
        char q = dq >= 0 && (sq < 0 || dq < sq) ? '\'' : '"';
        StringBuilder out = new StringBuilder().append(q);
        for (char ch : text.toCharArray()) {
            if (ch == '\\' || ch == q) out.append('\\');
            out.append(ch);
        }
        return out.append(q).toString();
    }
}
