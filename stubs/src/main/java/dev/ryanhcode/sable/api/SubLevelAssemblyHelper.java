/* Stand-in for Sable's SubLevelAssemblyHelper: turns blocks of a level into a new sub-level, moving them onto a free plot and posing it where they stood. */
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class SubLevelAssemblyHelper {
    private SubLevelAssemblyHelper() {
    }

    /**
     * Moves the blocks (with their block entities) to the centre of a free plot, the anchor at the plot's centre, and
     * returns the new sub-level, posed so they keep their place in the world; null when no plot is free. The bounds
     * only describe the region the blocks came from.
     */
    @Nullable
    public static ServerSubLevel assembleBlocks(ServerLevel level, BlockPos anchor, Collection<BlockPos> blocks, BoundingBox3ic bounds) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        var free = container.getFirstEmptyPlot();
        if (free == null) return null;
        Map<BlockPos, BlockState> states = new LinkedHashMap<>();
        Map<BlockPos, CompoundTag> entities = new LinkedHashMap<>();
        for (BlockPos pos : blocks) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            states.put(pos.immutable(), state);
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null) entities.put(pos.immutable(), be.saveWithFullMetadata(level.getServer().registryAccess()));
        }
        if (states.isEmpty()) return null;
        int plotMinX = (SubLevelContainer.ORIGIN.x + free.x) << SubLevelContainer.LOG_PLOT_SIZE;
        int plotMinZ = (SubLevelContainer.ORIGIN.y + free.y) << SubLevelContainer.LOG_PLOT_SIZE;
        BlockPos offset = new BlockPos(plotMinX + SubLevelContainer.PLOT_SIZE / 2 - anchor.getX(), 0, plotMinZ + SubLevelContainer.PLOT_SIZE / 2 - anchor.getZ());
        BlockPos plotAnchor = anchor.offset(offset);
        Pose3d pose = new Pose3d(new Vector3d(anchor.getX() + 0.5, anchor.getY() + 0.5, anchor.getZ() + 0.5), new Quaterniond(),
                new Vector3d(plotAnchor.getX() + 0.5, plotAnchor.getY() + 0.5, plotAnchor.getZ() + 0.5), new Vector3d(1));
        ServerSubLevel subLevel = (ServerSubLevel) container.allocateSubLevel(UUID.randomUUID(), free.x, free.y, pose);
        states.forEach((pos, state) -> {
            level.removeBlockEntity(pos);
            level.setBlock(pos.offset(offset), state, Block.UPDATE_ALL);
        });
        entities.forEach((pos, tag) -> {
            BlockPos to = pos.offset(offset);
            tag.putInt("x", to.getX());
            tag.putInt("y", to.getY());
            tag.putInt("z", to.getZ());
            BlockEntity be = BlockEntity.loadStatic(to, states.get(pos), tag, level.getServer().registryAccess());
            if (be != null) level.setBlockEntity(be);
        });
        states.keySet().forEach(pos -> level.removeBlock(pos, false));
        subLevel.updateLastPose();
        return subLevel;
    }
}
