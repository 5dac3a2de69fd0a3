/* Stand-in for Minecraft's IntArrayTag: an NBT array of ints. */
package net.minecraft.nbt;

public record IntArrayTag(int[] data) implements Tag {
    public int[] getAsIntArray() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public Tag copy() {
        return new IntArrayTag(data.clone());
    }
}
