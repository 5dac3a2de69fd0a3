/* Stand-in for Sable's SubLevel: a body of blocks kept on a plot of its level and shown in the world at its pose. */
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.level.Level;

import org.joml.Vector3d;

public abstract class SubLevel {
    private static final AtomicInteger NEXT_RUNTIME_ID = new AtomicInteger();
    private final UUID uniqueId;
    private final int runtimeId = NEXT_RUNTIME_ID.getAndIncrement();
    private final Pose3d logicalPose;
    /** The pose at the end of the previous tick. */
    private final Pose3d lastPose;
    private boolean removed;

    protected SubLevel(UUID uniqueId, Pose3d pose) {
        this.uniqueId = uniqueId;
        this.logicalPose = pose;
        this.lastPose = new Pose3d().set(pose);
    }

    /** An id unique among the sub-levels of this run, not saved. */
    public int getRuntimeId() { return runtimeId; }
    public Pose3d lastPose() { return lastPose; }

    public void updateLastPose() {
        lastPose.set(logicalPose);
    }

    /** Bounds are computed from the plot and pose whenever asked for, so there is no cached box to refresh. */
    public void updateBoundingBox() {
    }

    public void forceUpdateGlobalBounds() {
    }

    public void forceUpdateBounds() {
    }

    public UUID getUniqueId() { return uniqueId; }
    public Pose3d logicalPose() { return logicalPose; }
    public boolean isRemoved() { return removed; }
    public void markRemoved() { removed = true; }

    public abstract Level getLevel();

    public abstract LevelPlot getPlot();

    /** The world box of the plot's blocks at the current pose; a point at the pose's position when the plot is empty. */
    public BoundingBox3dc boundingBox() {
        BoundingBox3ic b = getPlot().getBoundingBox();
        if (b == null) {
            Vector3d p = logicalPose.position();
            return new BoundingBox3d(p.x, p.y, p.z, p.x, p.y, p.z);
        }
        double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE}, max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = 0; i < 8; i++) {
            Vector3d c = logicalPose.transformPosition(new Vector3d((i & 1) == 0 ? b.minX() : b.maxX() + 1,
                    (i & 2) == 0 ? b.minY() : b.maxY() + 1, (i & 4) == 0 ? b.minZ() : b.maxZ() + 1));
            min[0] = Math.min(min[0], c.x); min[1] = Math.min(min[1], c.y); min[2] = Math.min(min[2], c.z);
            max[0] = Math.max(max[0], c.x); max[1] = Math.max(max[1], c.y); max[2] = Math.max(max[2], c.z);
        }
        return new BoundingBox3d(min[0], min[1], min[2], max[0], max[1], max[2]);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + uniqueId + "]";
    }
}
