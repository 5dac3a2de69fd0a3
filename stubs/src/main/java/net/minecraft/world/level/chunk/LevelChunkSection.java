/* Stand-in for Minecraft's LevelChunkSection: a view of one 16x16x16 section of a level. */
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final ChunkPos chunk;
    private final int sectionY;

    LevelChunkSection(Level level, ChunkPos chunk, int sectionY) {
        this.level = level;
        this.chunk = chunk;
        this.sectionY = sectionY;
    }

    /** The state at section-local coordinates (0-15 each). */
    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos(chunk.getMinBlockX() + x, (sectionY << 4) + y, chunk.getMinBlockZ() + z));
    }

    public PalettedContainer<BlockState> getStates() {
        return new PalettedContainer<>(this::getBlockState);
    }

    /**
     * Scans up to 4096 states through the level; Minecraft checks a kept count of non-air blocks.
     */
    public boolean hasOnlyAir() {
        return !getStates().maybeHas(state -> !state.isAir());
    }
}
