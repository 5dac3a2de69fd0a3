/*
 * Walks every block of one chunk that matches a state predicate, for the chunk-wide decoration
 * features. It reads the chunk's sections directly: all-air sections, and sections whose palette
 * cannot hold a matching state, are skipped without touching their blocks. Matches are handed to
 * the action as one reused mutable position, bottom section first, so an action that keeps a
 * position must call immutable(). The predicate is tested on the live state, so blocks the action
 * changes are seen by the rest of the walk.
 */
package com.syneza.create_riftborne.worldgen;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

public final class ChunkBlocks {

    private ChunkBlocks() {
    }

    public static void forEach(WorldGenLevel level, ChunkPos chunkPos, Predicate<BlockState> match,
                               Consumer<BlockPos> action) {
        ChunkAccess chunk = level.getChunk(chunkPos.x, chunkPos.z);
        LevelChunkSection[] sections = chunk.getSections();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int baseX = chunkPos.getMinBlockX(), baseZ = chunkPos.getMinBlockZ();
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            if (section.hasOnlyAir() || !section.getStates().maybeHas(match)) continue;
            int baseY = SectionPos.sectionToBlockCoord(chunk.getMinSection() + i);
            // y outermost, so the walk goes up through the section layer by layer.
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        if (!match.test(section.getBlockState(x, y, z))) continue;
                        action.accept(pos.set(baseX + x, baseY + y, baseZ + z));
                    }
                }
            }
        }
    }
}
