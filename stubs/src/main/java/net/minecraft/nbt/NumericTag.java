/* Stand-in for Minecraft's NumericTag: one number of a fixed NBT type. */
package net.minecraft.nbt;

import java.util.Objects;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public byte getAsByte() { return getAsNumber().byteValue(); }
    public short getAsShort() { return getAsNumber().shortValue(); }
    public int getAsInt() { return getAsNumber().intValue(); }
    public long getAsLong() { return getAsNumber().longValue(); }
    public float getAsFloat() { return getAsNumber().floatValue(); }
    public double getAsDouble() { return getAsNumber().doubleValue(); }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.getId() == getId() && n.getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId(), getAsNumber());
    }

    @Override
    public String toString() {
        // This prints the bare number, such as 3 for a long three. The game's tags print their
        // SNBT form with the type suffix, such as 3L.
        return String.valueOf(getAsNumber());
    }
}
