/* Stand-in for Sable's PlotChunkHolder: one loaded chunk of a sub-level's plot. */
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

public record PlotChunkHolder(@Nullable LevelChunk chunk) {
    @Nullable
    public LevelChunk getChunk() {
        return chunk;
    }
}
