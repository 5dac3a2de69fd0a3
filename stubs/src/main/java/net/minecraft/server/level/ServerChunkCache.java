/*
 * Stand-in for Minecraft's ServerChunkCache: a server level's chunks. A chunk loads when a block of it is
 * read or set, when getChunk asks for it, when a ticket covers it, or when a player comes within
 * LOAD_RADIUS chunks; the first time, the dimension's generator fills its terrain (kept as a compact
 * array under the blocks set since) and places its biome's features. Loaded chunks are remembered, so
 * none is generated twice; features reaching into a neighbour see its terrain without loading it, as the
 * game's decoration region does. Chunks in Sable's plot grid stay empty, as Sable keeps them.
 */
package net.minecraft.server.level;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

import org.jetbrains.annotations.Nullable;

public class ServerChunkCache {
    /** How many chunks around each player are kept loaded (a 5x5 square). */
    public static final int LOAD_RADIUS = 2;
    private final ServerLevel level;
    private final List<Object[]> tickets = new ArrayList<>();
    private final LongOpenHashSet loaded = new LongOpenHashSet();
    private final Long2ObjectOpenHashMap<byte[]> terrain = new Long2ObjectOpenHashMap<>();
    private long lastKey = Long.MIN_VALUE;
    private byte[] lastTerrain;
    @Nullable private NoiseBasedChunkGenerator generator;
    private boolean decorating;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public NoiseBasedChunkGenerator getGenerator() {
        if (generator == null) generator = NoiseBasedChunkGenerator.of(level);
        return generator;
    }

    public boolean hasChunk(int x, int z) {
        return loaded.contains(ChunkPos.asLong(x, z));
    }

    @Nullable
    public LevelChunk getChunkNow(int x, int z) {
        return hasChunk(x, z) ? level.getChunk(x, z) : null;
    }

    /** Loads the chunks within {@code distance} of {@code pos} at once. */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.add(new Object[] {type, pos, distance, value});
        for (int x = -distance; x <= distance; x++)
            for (int z = -distance; z <= distance; z++) load(pos.x + x, pos.z + z);
    }

    public RandomState randomState() {
        return getGenerator().randomState();
    }

    /** Loads the chunks around each player of the level. */
    public void tick() {
        for (ServerPlayer player : level.players()) {
            int cx = player.blockPosition().getX() >> 4, cz = player.blockPosition().getZ() >> 4;
            for (int x = -LOAD_RADIUS; x <= LOAD_RADIUS; x++)
                for (int z = -LOAD_RADIUS; z <= LOAD_RADIUS; z++) load(cx + x, cz + z);
        }
    }

    /** Loads the chunk: the first time, outside another chunk's decoration, its biome's features are placed. */
    public void load(int x, int z) {
        if (decorating || !loaded.add(ChunkPos.asLong(x, z)) || inPlotGrid(x, z)) return;
        decorating = true;
        try {
            getGenerator().applyBiomeDecoration(level, new ChunkPos(x, z));
        } finally {
            decorating = false;
        }
    }

    /** The generated terrain at the position, under whatever was set there since. */
    public BlockState ground(BlockPos pos) {
        int x = pos.getX() >> 4, z = pos.getZ() >> 4;
        if (inPlotGrid(x, z)) return Blocks.AIR.defaultBlockState();
        long key = ChunkPos.asLong(x, z);
        if (key != lastKey) {
            lastTerrain = terrain.computeIfAbsent(key, k -> getGenerator().fill(new ChunkPos(x, z)));
            lastKey = key;
        }
        return getGenerator().state(lastTerrain, pos.getX(), pos.getY(), pos.getZ());
    }

    private static boolean inPlotGrid(int chunkX, int chunkZ) {
        int shift = SubLevelContainer.LOG_PLOT_SIZE - 4;
        return chunkX >> shift >= SubLevelContainer.ORIGIN.x && chunkZ >> shift >= SubLevelContainer.ORIGIN.y;
    }
}
