/* Stand-in for Minecraft's Connection: a network connection; the integrated game here has none, so handlers are given null. */
package net.minecraft.network;

public class Connection {
}
