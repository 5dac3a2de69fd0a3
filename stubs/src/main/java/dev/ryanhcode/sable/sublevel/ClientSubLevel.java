/* Stand-in for Sable's ClientSubLevel: a sub-level as a client shows it; each tick moves its pose to the latest one received, keeping the previous for smoothing. */
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.ClientSubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

import net.minecraft.world.level.Level;

import org.joml.Vector3d;

public class ClientSubLevel extends SubLevel implements ClientSubLevelAccess {
    private final Level level;
    private final LevelPlot plot;
    /** The latest pose received, taken on at the next tick. */
    private final Pose3d targetPose;

    public ClientSubLevel(Level level, UUID uniqueId, int plotX, int plotZ, Pose3d pose) {
        super(uniqueId, pose);
        this.level = level;
        this.targetPose = new Pose3d().set(pose);
        this.plot = new LevelPlot(plotX, plotZ) {
            @Override
            public SubLevel getSubLevel() {
                return ClientSubLevel.this;
            }
        };
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public LevelPlot getPlot() {
        return plot;
    }

    public void setTargetPose(Pose3dc pose) {
        targetPose.set(pose);
    }

    public void tick() {
        updateLastPose();
        logicalPose().set(targetPose);
        updateBoundingBox();
    }

    /** Between the last and the current pose: positions and scale linearly, orientation along the shorter arc. */
    @Override
    public Pose3dc renderPose(float partialTicks) {
        Pose3d last = lastPose(), now = logicalPose();
        return new Pose3d(last.position().lerp(now.position(), partialTicks, new Vector3d()),
                last.orientation().slerp(now.orientation(), partialTicks, new org.joml.Quaterniond()),
                last.rotationPoint().lerp(now.rotationPoint(), partialTicks, new Vector3d()),
                last.scale().lerp(now.scale(), partialTicks, new Vector3d()));
    }
}
