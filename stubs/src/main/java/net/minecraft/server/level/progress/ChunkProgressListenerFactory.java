/* Stand-in for Minecraft's ChunkProgressListenerFactory: reports world-generation progress; nothing is reported here. */
package net.minecraft.server.level.progress;

public interface ChunkProgressListenerFactory {
}
