/* Stand-in for Minecraft's StringRepresentable: a value with a serialized name (enum block state values, codecs). */
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
