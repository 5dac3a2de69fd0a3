/* Stand-in for Sable's ServerSubLevel: a sub-level of a server level, with its velocities, mass, floating blocks and the forces queued on it this tick. */
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.mixinterface.block_properties.BlockStateExtension;
import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyTypes;
import dev.ryanhcode.sable.physics.floating_block.FloatingBlockController;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;

public class ServerSubLevel extends SubLevel {
    private final ServerLevel level;
    private final ServerLevelPlot plot;
    public final Vector3d linearVelocity = new Vector3d();
    public final Vector3d angularVelocity = new Vector3d();
    private final Map<ForceGroup, QueuedForceGroup> queuedForceGroups = new LinkedHashMap<>();
    private final FloatingBlockController floatingBlockController = new FloatingBlockController(this);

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

    /** The mass data of the plot's blocks as they are now, each block's mass at its centre. */
    public MassData getMassTracker() {
        List<MassData.PointMass> points = new ArrayList<>();
        plot.forEachBlock((pos, state) -> {
            double mass = state instanceof BlockStateExtension ext ? ext.sable$getProperty(PhysicsBlockPropertyTypes.MASS.get())
                    : PhysicsBlockPropertyTypes.MASS.get().defaultValue().apply(state);
            if (mass > 0) points.add(new MassData.PointMass(new Vector3d(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), mass));
        });
        return new MassData(points);
    }

    /** Whether forces are recorded per group (for display); always so here. */
    public boolean isTrackingIndividualQueuedForces() {
        return true;
    }

    public QueuedForceGroup getOrCreateQueuedForceGroup(ForceGroup group) {
        return queuedForceGroups.computeIfAbsent(group, g -> new QueuedForceGroup());
    }

    public FloatingBlockController getFloatingBlockController() {
        return floatingBlockController;
    }

    /** Forgets the forces recorded last tick; the physics system calls it as each tick begins. */
    public void clearQueuedForces() {
        queuedForceGroups.clear();
    }
}
