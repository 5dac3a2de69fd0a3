/* Stand-in for Minecraft's ServerChunkCache: a server level's chunks; the stand-in level holds every chunk, so each one is present; tickets are recorded. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

import org.jetbrains.annotations.Nullable;

public class ServerChunkCache {
    private final ServerLevel level;
    private final List<Object[]> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public boolean hasChunk(int x, int z) {
        return true;
    }

    public LevelChunk getChunkNow(int x, int z) {
        return level.getChunk(x, z);
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.add(new Object[] {type, pos, distance, value});
    }

    /** World generation does not run here. */
    @Nullable
    public RandomState randomState() {
        return null;
    }
}
