/* Stand-in for Minecraft's StringTag: one NBT string. */
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    /**
     * Accepts null; Minecraft's StringTag throws on null.
     */
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return value;
    }
}
