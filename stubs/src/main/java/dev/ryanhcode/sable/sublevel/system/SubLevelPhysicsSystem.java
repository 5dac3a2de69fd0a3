/* Stand-in for Sable's SubLevelPhysicsSystem: a level's physics, handing out the body of each sub-level and its pipeline, and stepping them: no collisions or gravity here, bodies move by their velocities. */
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class SubLevelPhysicsSystem {
    private static final Map<ServerLevel, SubLevelPhysicsSystem> SYSTEMS = new WeakHashMap<>();
    private final ServerLevel level;
    private final Map<ServerSubLevel, RigidBodyHandle> handles = new WeakHashMap<>();
    private final PhysicsPipeline pipeline = new PhysicsPipeline();

    private SubLevelPhysicsSystem(ServerLevel level) {
        this.level = level;
    }

    public static synchronized SubLevelPhysicsSystem get(ServerLevel level) {
        return SYSTEMS.computeIfAbsent(level, SubLevelPhysicsSystem::new);
    }

    public RigidBodyHandle getPhysicsHandle(ServerSubLevel subLevel) {
        return handles.computeIfAbsent(subLevel, RigidBodyHandle::new);
    }

    public PhysicsPipeline getPipeline() {
        return pipeline;
    }

    /**
     * One game tick of the level's sub-levels: their block entity actors tick, the pre-physics event is posted, the
     * actors' physics ticks run, and each pose moves by its velocities over the time step (seconds).
     */
    public void tick(double timeStep) {
        var subLevels = SubLevelContainer.getContainer(level).getAllSubLevels();
        for (SubLevel s : subLevels) {
            s.updateLastPose();
            for (BlockEntitySubLevelActor actor : s.getPlot().getBlockEntityActors()) actor.sable$tick((ServerSubLevel) s);
        }
        NeoForge.EVENT_BUS.post(new ForgeSablePrePhysicsTickEvent(level, this, timeStep));
        for (SubLevel s : subLevels) {
            ServerSubLevel sub = (ServerSubLevel) s;
            if (sub.isRemoved()) continue;
            RigidBodyHandle handle = getPhysicsHandle(sub);
            for (BlockEntitySubLevelActor actor : sub.getPlot().getBlockEntityActors()) actor.sable$physicsTick(sub, handle, timeStep);
            sub.logicalPose().position().fma(timeStep, sub.linearVelocity);
            Vector3d w = new Vector3d(sub.angularVelocity).mul(timeStep);
            double angle = w.length();
            if (angle > 0) sub.logicalPose().orientation().premul(new Quaterniond().fromAxisAngleRad(w.div(angle), angle)).normalize();
        }
    }
}
