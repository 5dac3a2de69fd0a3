/* Stand-in for Minecraft's ListTag: an NBT list whose elements share one type. */
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    public int getElementType() {
        return type;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    private void check(Tag tag) {
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Can't add an end tag to a list");
        if (type == TAG_END) type = tag.getId();
        else if (type != tag.getId()) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }

    @Override
    public Tag set(int index, Tag tag) {
        check(tag);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        check(tag);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag removed = list.remove(index);
        if (list.isEmpty()) type = TAG_END;
        return removed;
    }

    private NumericTag numeric(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof NumericTag n ? n : null;
    }

    /**
     * These accept any numeric element and convert it; the game's getDouble, getFloat and getInt
     * return 0 unless the element is of exactly that type.
     */
    public double getDouble(int i) { NumericTag n = numeric(i); return n == null ? 0 : n.getAsDouble(); }
    public float getFloat(int i) { NumericTag n = numeric(i); return n == null ? 0 : n.getAsFloat(); }
    public int getInt(int i) { NumericTag n = numeric(i); return n == null ? 0 : n.getAsInt(); }
    public long getLong(int i) { NumericTag n = numeric(i); return n == null ? 0 : n.getAsLong(); }

    public String getString(int i) {
        return i >= 0 && i < list.size() ? list.get(i).getAsString() : "";
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof ListTag l ? l : new ListTag();
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.copy());
        return copy;
    }

    @Override
    public String toString() {
        // Prints the list's own form, not SNBT as the game does.
        return list.toString();
    }
}
