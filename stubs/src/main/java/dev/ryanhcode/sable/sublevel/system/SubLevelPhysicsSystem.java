/*
 * Stand-in for Sable's SubLevelPhysicsSystem: a level's physics, handing out the body of each sub-level and its
 * pipeline, and stepping them: gravity and floating-block lift change the velocities, bodies move by them, a body
 * whose blocks would enter the world's solid blocks stays where it was and stops (no other collisions here), and
 * constrained bodies are held; a body fallen 64 blocks below the world's floor is removed, as the void removes entities.
 */
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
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
     * One game tick of the level's sub-levels: the forces recorded last tick are cleared, their block entity actors
     * tick, the pre-physics event is posted, then for each sub-level the actors' physics ticks run, gravity and its
     * floating blocks' lift act over the time step (seconds), the pose moves by its velocities in moves of at most a
     * quarter block (the move that would put its blocks into solid world blocks is undone and the velocities cleared),
     * then the constraints are held, and sub-levels wholly 64 blocks below the world's floor are removed.
     */
    public void tick(double timeStep) {
        var subLevels = SubLevelContainer.getContainer(level).getAllSubLevels();
        for (SubLevel s : subLevels) {
            s.updateLastPose();
            ((ServerSubLevel) s).clearQueuedForces();
            for (BlockEntitySubLevelActor actor : s.getPlot().getBlockEntityActors()) actor.sable$tick((ServerSubLevel) s);
        }
        NeoForge.EVENT_BUS.post(new ForgeSablePrePhysicsTickEvent(level, this, timeStep));
        Vector3d gravity = DimensionPhysicsData.getGravity(level);
        for (SubLevel s : subLevels) {
            ServerSubLevel sub = (ServerSubLevel) s;
            if (sub.isRemoved()) continue;
            RigidBodyHandle handle = getPhysicsHandle(sub);
            for (BlockEntitySubLevelActor actor : sub.getPlot().getBlockEntityActors()) actor.sable$physicsTick(sub, handle, timeStep);
            sub.linearVelocity.fma(timeStep, gravity);
            sub.getFloatingBlockController().applyLift(handle, timeStep);
            List<Vector3d> solid = new ArrayList<>();
            sub.getPlot().forEachBlock((pos, state) -> {
                if (state.blocksMotion()) solid.add(new Vector3d(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5));
            });
            int steps = Math.min(64, Math.max(1, (int) Math.ceil(sub.linearVelocity.length() * timeStep / 0.25)));
            for (int i = 0; i < steps; i++) {
                Vector3d position = new Vector3d(sub.logicalPose().position());
                Quaterniond orientation = new Quaterniond(sub.logicalPose().orientation());
                sub.logicalPose().position().fma(timeStep / steps, sub.linearVelocity);
                Vector3d w = new Vector3d(sub.angularVelocity).mul(timeStep / steps);
                double angle = w.length();
                if (angle > 0) sub.logicalPose().orientation().premul(new Quaterniond().fromAxisAngleRad(w.div(angle), angle)).normalize();
                if (entersWorldBlocks(sub, solid)) {
                    pipeline.teleport(sub, position, orientation);
                    pipeline.resetVelocity(sub);
                    break;
                }
            }
        }
        pipeline.solveConstraints();
        for (SubLevel s : subLevels)
            if (!s.isRemoved() && s.boundingBox().maxY() < level.getMinBuildHeight() - 64) SubLevelContainer.getContainer(level).removeSubLevel(s, SubLevelRemovalReason.REMOVED);
    }

    /** Whether the box of any of the solid blocks (their centres in plot space), at the sub-level's pose, meets a solid block of the world. */
    private boolean entersWorldBlocks(ServerSubLevel sub, List<Vector3d> solid) {
        for (Vector3d centre : solid) {
            Vector3d c = sub.logicalPose().transformPosition(new Vector3d(centre));
            for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(c.x - 0.49, c.y - 0.49, c.z - 0.49), BlockPos.containing(c.x + 0.49, c.y + 0.49, c.z + 0.49)))
                if (level.getBlockState(p).blocksMotion()) return true;
        }
        return false;
    }
}
