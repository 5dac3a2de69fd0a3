/* Stand-in for Minecraft's PacketListener: the side that handles a connection's packets. */
package net.minecraft.network;

public interface PacketListener {
}
