/* Stand-in for Minecraft's ChunkAccess: a view of one 16x16 column of a level, split into 16-high sections. */
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkAccess {
    protected final Level level;
    protected final ChunkPos chunkPos;

    public ChunkAccess(Level level, ChunkPos pos) {
        this.level = level;
        this.chunkPos = pos;
    }

    public ChunkPos getPos() { return chunkPos; }
    public int getMinSection() { return level.getMinSection(); }
    public int getMaxSection() { return level.getMaxSection(); }

    public BlockState getBlockState(BlockPos p) {
        return level.getBlockState(p);
    }

    public int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - getMinSection();
    }

    /**
     * Each call makes fresh section views that read through to the level; Minecraft returns the
     * chunk's own stored sections.
     */
    public LevelChunkSection[] getSections() {
        LevelChunkSection[] sections = new LevelChunkSection[getMaxSection() - getMinSection()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(level, chunkPos, getMinSection() + i);
        return sections;
    }
}
