/* Stand-in for Minecraft's ByteArrayTag: an NBT array of bytes. */
package net.minecraft.nbt;

public record ByteArrayTag(byte[] data) implements Tag {
    public byte[] getAsByteArray() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_BYTE_ARRAY;
    }

    @Override
    public Tag copy() {
        return new ByteArrayTag(data.clone());
    }
}
