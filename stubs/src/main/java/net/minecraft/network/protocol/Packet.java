/* Stand-in for Minecraft's Packet: a message to the listener of type T; nothing goes over a wire here. */
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
