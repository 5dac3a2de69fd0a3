/* Stand-in for NeoForge's TicketController: a mod's chunk-loading tickets, each owned by a block position, kept per level. */
package net.neoforged.neoforge.common.world.chunk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

public record TicketController(ResourceLocation id, @Nullable LoadingValidationCallback callback) {
    private static final Map<TicketController, Map<ServerLevel, Map<BlockPos, Set<Long>>>> TICKETS = new HashMap<>();

    /** Run when a level's saved tickets load, to drop those no longer wanted. */
    @FunctionalInterface
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper helper);
    }

    /** The tickets of one level, by owner, for the loading callback. */
    public record TicketHelper(Map<BlockPos, Set<Long>> tickets) {
        public Map<BlockPos, Set<Long>> getBlockTickets() {
            return tickets;
        }

        public void removeAllTickets(BlockPos owner) {
            tickets.remove(owner);
        }
    }

    /** Adds or removes the owner's ticket on the chunk; returns whether that changed anything. */
    public boolean forceChunk(ServerLevel level, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        synchronized (TICKETS) {
            Map<BlockPos, Set<Long>> byOwner = TICKETS.computeIfAbsent(this, k -> new WeakHashMap<>()).computeIfAbsent(level, k -> new HashMap<>());
            long chunk = ChunkPos.asLong(chunkX, chunkZ);
            if (add) return byOwner.computeIfAbsent(owner.immutable(), k -> new HashSet<>()).add(chunk);
            Set<Long> chunks = byOwner.get(owner);
            if (chunks == null || !chunks.remove(chunk)) return false;
            if (chunks.isEmpty()) byOwner.remove(owner);
            return true;
        }
    }

    /** The chunks this controller's tickets force in the level. */
    public Set<Long> forcedChunks(ServerLevel level) {
        Set<Long> out = new HashSet<>();
        synchronized (TICKETS) {
            TICKETS.getOrDefault(this, Map.of()).getOrDefault(level, Map.of()).values().forEach(out::addAll);
        }
        return out;
    }
}
