/* Stand-in for Minecraft's KnownPack: a pack's identity shared by server and client. */
package net.minecraft.server.packs.repository;

public record KnownPack(String namespace, String id, String version) {
}
