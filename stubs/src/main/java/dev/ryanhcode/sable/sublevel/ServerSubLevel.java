/* Stand-in for Sable's ServerSubLevel: a sub-level of a server level, with its velocities. */
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;

public class ServerSubLevel extends SubLevel {
    private final ServerLevel level;
    private final ServerLevelPlot plot;
    public final Vector3d linearVelocity = new Vector3d();
    public final Vector3d angularVelocity = new Vector3d();

    public ServerSubLevel(ServerLevel level, UUID uniqueId, int plotX, int plotZ, Pose3d pose) {
        super(uniqueId, pose);
        this.level = level;
        this.plot = new ServerLevelPlot(this, plotX, plotZ);
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public ServerLevelPlot getPlot() {
        return plot;
    }
}
