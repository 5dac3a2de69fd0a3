/* Stand-in for Minecraft's LongArrayTag: an NBT array of longs. */
package net.minecraft.nbt;

public record LongArrayTag(long[] data) implements Tag {
    public long[] getAsLongArray() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public Tag copy() {
        return new LongArrayTag(data.clone());
    }
}
