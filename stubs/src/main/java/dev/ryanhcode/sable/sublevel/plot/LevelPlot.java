/* Stand-in for Sable's LevelPlot: the square of a level's plot grid where a sub-level's blocks are kept. */
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class LevelPlot {
    /** The plot's coordinates in plot units, the container's origin included. */
    public final ChunkPos plotPos;
    public final int x, z;
    /** Chunks added empty, by packed global chunk position. */
    private final Set<Long> chunks = new LinkedHashSet<>();

    protected LevelPlot(int x, int z) {
        this.x = x;
        this.z = z;
        this.plotPos = new ChunkPos(SubLevelContainer.ORIGIN.x + x, SubLevelContainer.ORIGIN.y + z);
    }

    public abstract SubLevel getSubLevel();

    public int minBlockX() { return plotPos.x << SubLevelContainer.LOG_PLOT_SIZE; }
    public int minBlockZ() { return plotPos.z << SubLevelContainer.LOG_PLOT_SIZE; }

    public boolean contains(double bx, double bz) {
        return bx >= minBlockX() && bx < minBlockX() + SubLevelContainer.PLOT_SIZE && bz >= minBlockZ() && bz < minBlockZ() + SubLevelContainer.PLOT_SIZE;
    }

    public BlockPos center() {
        return new BlockPos(minBlockX() + SubLevelContainer.PLOT_SIZE / 2, 64, minBlockZ() + SubLevelContainer.PLOT_SIZE / 2);
    }

    /** The plot's chunk at plot-local chunk coordinates, or null when the plot has no such chunk yet. */
    @Nullable
    public PlotChunkHolder getChunkHolder(ChunkPos local) {
        int x = local.x + (minBlockX() >> 4), z = local.z + (minBlockZ() >> 4);
        return chunks.contains(ChunkPos.asLong(x, z)) || hasBlocksInChunk(x, z) ? new PlotChunkHolder(getSubLevel().getLevel().getChunk(x, z)) : null;
    }

    /** Adds the plot's chunk at global chunk coordinates, empty, so blocks can go there. */
    public void newEmptyChunk(ChunkPos global) {
        chunks.add(global.toLong());
    }

    public ChunkPos toLocal(ChunkPos global) {
        return new ChunkPos(global.x - (minBlockX() >> 4), global.z - (minBlockZ() >> 4));
    }

    /** The chunks the plot has: those added empty and those holding its blocks. */
    public Collection<PlotChunkHolder> getLoadedChunks() {
        Set<Long> all = new LinkedHashSet<>(chunks);
        forEachBlock((pos, state) -> all.add(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4)));
        List<PlotChunkHolder> out = new ArrayList<>();
        for (long key : all) out.add(new PlotChunkHolder(getSubLevel().getLevel().getChunk((int) key, (int) (key >>> 32))));
        return out;
    }

    private boolean hasBlocksInChunk(int chunkX, int chunkZ) {
        boolean[] found = {false};
        forEachBlock((pos, state) -> found[0] |= pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ);
        return found[0];
    }

    /** The block entities on the plot that act with the sub-level. */
    public List<BlockEntitySubLevelActor> getBlockEntityActors() {
        List<BlockEntitySubLevelActor> out = new ArrayList<>();
        for (BlockEntity be : getSubLevel().getLevel().blockEntities())
            if (be instanceof BlockEntitySubLevelActor actor && contains(be.getBlockPos().getX(), be.getBlockPos().getZ())) out.add(actor);
        return out;
    }

    /** Every non-air block on the plot. */
    public void forEachBlock(BiConsumer<BlockPos, BlockState> action) {
        getSubLevel().getLevel().forEachBlock((pos, state) -> {
            if (contains(pos.getX(), pos.getZ())) action.accept(pos, state);
        });
    }

    /** The inclusive block bounds of the plot's blocks, or null when it holds none. */
    @Nullable
    public BoundingBox3ic getBoundingBox() {
        int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        forEachBlock((pos, state) -> {
            b[0] = Math.min(b[0], pos.getX()); b[1] = Math.min(b[1], pos.getY()); b[2] = Math.min(b[2], pos.getZ());
            b[3] = Math.max(b[3], pos.getX()); b[4] = Math.max(b[4], pos.getY()); b[5] = Math.max(b[5], pos.getZ());
        });
        return b[0] > b[3] ? null : new BoundingBox3i(b[0], b[1], b[2], b[3], b[4], b[5]);
    }
}
