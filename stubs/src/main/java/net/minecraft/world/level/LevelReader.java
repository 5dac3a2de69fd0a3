/* Stand-in for Minecraft's LevelReader: read access to a level's blocks, heights and dimension. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockAndTintGetter {
    DimensionType dimensionType();

    boolean isClientSide();

    int getMinBuildHeight();

    int getMaxBuildHeight();

    /** The y just above the topmost block of the column that counts for {@code type}. */
    default int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            if (type.isOpaque().test(getBlockState(pos.set(x, y, z)))) return y + 1;
        }
        return getMinBuildHeight();
    }

    net.minecraft.world.level.chunk.ChunkAccess getChunk(int chunkX, int chunkZ);

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    default boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    default boolean isLoaded(BlockPos pos) {
        return hasChunkAt(pos);
    }
}
