/* Stand-in for Sable's SubLevelContainer: a level's grid of plots, one bit of occupancy per plot, and the sub-levels on them. */
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector2i;

public abstract class SubLevelContainer {
    /** The grid is 2^DEFAULT_LOG_SIZE_LENGTH plots on a side. */
    public static final int DEFAULT_LOG_SIZE_LENGTH = 8;
    /** A plot is 2^LOG_PLOT_SIZE blocks on a side. */
    public static final int LOG_PLOT_SIZE = 7;
    public static final int PLOT_SIZE = 1 << LOG_PLOT_SIZE;
    /** The grid's corner in plot units: far out in every level, away from the world's own blocks. */
    public static final Vector2i ORIGIN = new Vector2i(20_000_000 >> LOG_PLOT_SIZE, 20_000_000 >> LOG_PLOT_SIZE);
    private static final Map<ServerLevel, ServerSubLevelContainer> CONTAINERS = new WeakHashMap<>();
    private static final Map<Level, ClientSubLevelContainer> CLIENT_CONTAINERS = new WeakHashMap<>();

    protected final int logSideLength = DEFAULT_LOG_SIZE_LENGTH;
    private final BitSet occupancy = new BitSet(1 << 2 * DEFAULT_LOG_SIZE_LENGTH);
    private final Map<Integer, SubLevel> subLevels = new LinkedHashMap<>();

    /** The container of a server level, made (with its saved occupancy) the first time it is asked for. */
    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        ServerSubLevelContainer container;
        synchronized (CONTAINERS) {
            container = CONTAINERS.get(level);
            if (container != null) return container;
            container = new ServerSubLevelContainer(level);
            CONTAINERS.put(level, container);
        }
        container.loadOccupancy();
        return container;
    }

    /** The container of any level: a server level's, or a client level's (filled by whatever syncs it). */
    @Nullable
    public static SubLevelContainer getContainer(Level level) {
        if (level instanceof ServerLevel server) return getContainer(server);
        synchronized (CLIENT_CONTAINERS) {
            return CLIENT_CONTAINERS.computeIfAbsent(level, ClientSubLevelContainer::new);
        }
    }

    /** A plot's side in chunks, as a power of two. */
    public int getLogPlotSize() {
        return LOG_PLOT_SIZE - 4;
    }

    /** Whether the block lies in the plot grid. */
    public boolean inBounds(BlockPos pos) {
        int x = (pos.getX() >> LOG_PLOT_SIZE) - ORIGIN.x, z = (pos.getZ() >> LOG_PLOT_SIZE) - ORIGIN.y;
        int side = 1 << logSideLength;
        return x >= 0 && x < side && z >= 0 && z < side;
    }

    /** The sub-levels whose world boxes meet the box. */
    public List<SubLevel> queryIntersecting(BoundingBox3dc box) {
        List<SubLevel> out = new ArrayList<>();
        for (SubLevel s : getAllSubLevels()) if (s.boundingBox().intersects(box)) out.add(s);
        return out;
    }

    public BitSet getOccupancy() { return occupancy; }
    public Vector2i getOrigin() { return ORIGIN; }

    public int getIndex(int x, int z) {
        return x + (z << logSideLength);
    }

    /** The first free plot, as grid coordinates, or null when the grid is full. */
    @Nullable
    public Vector2i getFirstEmptyPlot() {
        int count = 1 << 2 * logSideLength;
        for (int i = 0; i < count; i++) {
            if (!occupancy.get(i)) return new Vector2i(i & (1 << logSideLength) - 1, i >> logSideLength);
        }
        return null;
    }

    public SubLevel allocateSubLevel(UUID uuid, int x, int z, Pose3d pose) {
        int index = getIndex(x, z);
        if (occupancy.get(index)) throw new IllegalStateException("Plot " + x + ", " + z + " is already taken");
        occupancy.set(index);
        SubLevel subLevel = createSubLevel(uuid, x, z, pose);
        subLevels.put(index, subLevel);
        onChanged();
        return subLevel;
    }

    protected abstract SubLevel createSubLevel(UUID uuid, int x, int z, Pose3d pose);

    protected void onChanged() {
    }

    public void removeSubLevel(SubLevel subLevel, SubLevelRemovalReason reason) {
        removeSubLevel(subLevel.getPlot().x, subLevel.getPlot().z, reason);
    }

    public void removeSubLevel(int x, int z, SubLevelRemovalReason reason) {
        int index = getIndex(x, z);
        SubLevel subLevel = subLevels.remove(index);
        if (subLevel == null) return;
        onRemoved(subLevel, reason);
        subLevel.markRemoved();
        occupancy.clear(index);
        onChanged();
    }

    protected abstract void onRemoved(SubLevel subLevel, SubLevelRemovalReason reason);

    @Nullable
    public SubLevel getSubLevel(int x, int z) {
        return subLevels.get(getIndex(x, z));
    }

    @Nullable
    public SubLevel getSubLevel(UUID id) {
        for (SubLevel s : subLevels.values()) if (s.getUniqueId().equals(id)) return s;
        return null;
    }

    public Collection<SubLevel> getAllSubLevels() {
        return List.copyOf(subLevels.values());
    }
}
