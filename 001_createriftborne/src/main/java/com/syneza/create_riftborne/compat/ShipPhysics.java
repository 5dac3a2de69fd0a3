/*
 * Answers questions about Sable sub-levels (ships) for blocks and entities, and moves them. Almost
 * every public method starts by resolving the ship under a block with subLevelAt, then either
 * reads its pose, bounds and mass, or pushes it through its RigidBodyHandle or the physics
 * pipeline. assemblyParts groups ships joined by dependencies or rivets so that mass, bounds,
 * teleports and locks apply to the whole group. Gravity lift is shared through a static per-ship
 * budget (GRAVITY_COORD) that is reset on the first request of each game tick, so all sources
 * should request their share before applying it in the same tick. The stasis-zone helpers express
 * world points in the ship frame and test them against a local box.
 */
package com.syneza.create_riftborne.compat;

import com.syneza.create_riftborne.CreateRiftborne;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.phase_sticker.PhaseStickerBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.remote.ShipCallManager;
import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.index.RiftborneForceGroups;

import dev.egg.dimensionalsable.SubLevelWarper;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelHelper;
import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.entity.EntitySubLevelUtil;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.ClientSubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.mixinterface.entity.entities_stick_sublevels.EntityStickExtension;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Quaternionf;
import org.joml.Vector2i;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Helpers over live Sable sub-level (ship) state: finding the ship under a block, frame
 * conversions, physics impulses, teleports and dimension warps, and stasis-zone geometry.
 * Methods tolerate a missing sub-level or container and return a neutral result.
 */
public final class ShipPhysics {

    private ShipPhysics() {}

    /**
     * Creates, as empty chunks, any plot chunks under {@code targets} that the sub-level
     * owning {@code placer} does not have yet, so blocks can be placed into them.
     * Does nothing when {@code placer} is on no sub-level.
     */
    public static void ensureSubLevelChunks(Level level, BlockPos placer, Iterable<BlockPos> targets) {
        // Only the placer's ship is considered. Targets that fall in other plots are still
        // converted with this plot's toLocal.
        SubLevel subLevel = subLevelAt(level, placer);
        if (subLevel == null) return;
        LevelPlot plot = subLevel.getPlot();
        // Stores each chunk key once, so many targets in one chunk cost a single holder lookup.
        Set<Long> seen = new HashSet<>();
        for (BlockPos pos : targets) {
            ChunkPos global = new ChunkPos(pos);
            if (!seen.add(global.toLong())) continue;
            // Holders are looked up by plot-local chunk coordinates, but newEmptyChunk below is
            // given the global ChunkPos.
            ChunkPos local = plot.toLocal(global);
            if (plot.getChunkHolder(local) != null) continue;
            plot.newEmptyChunk(global);
        }
    }

    /**
     * Resolves the {@link SubLevel} whose plot owns {@code pos}, or {@code null} when
     * the position is outside the container's plot area or its plot holds no sub-level.
     */
    public static SubLevel subLevelAt(Level level, BlockPos pos) {
        // Positions outside the container bounds cannot belong to any plot, so they return null
        // before any index arithmetic.
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null || !container.inBounds(pos)) return null;

        // Block to plot index: >> 4 gives the chunk, >> logPlot gives the plot column, and
        // subtracting the origin makes the index container-relative. For example, x = 1000 with
        // logPlot 2 gives chunk 62, then plot 15, and with origin.x 10 the index is 5.
        int logPlot = container.getLogPlotSize();
        int chunkX = (pos.getX() >> 4) >> logPlot;
        int chunkZ = (pos.getZ() >> 4) >> logPlot;
        // The origin vector's y component holds the Z plot offset, because it is a 2D vector.
        chunkX -= container.getOrigin().x;
        chunkZ -= container.getOrigin().y;
        return container.getSubLevel(chunkX, chunkZ);
    }

    /**
     * Bounding-box extents {@code (sizeX, sizeY, sizeZ)} of the ship under {@code pos}
     * at this moment, or {@code null} if {@code pos} is on no ship.
     */
    public static Vec3 shipSize(Level level, BlockPos pos) {
        // Any SubLevel is accepted here, client or server, so the size is also available on the
        // client.
        if (subLevelAt(level, pos) instanceof SubLevel s) {
            BoundingBox3dc bounds = s.boundingBox();
            if (bounds != null) {
                return new Vec3(bounds.width(), bounds.height(), bounds.length());
            }
        }
        return null;
    }

    /** The world-space bounding box of the ship under {@code pos}, or {@code null} if on none. */
    public static AABB shipWorldBox(Level level, BlockPos pos) {
        if (subLevelAt(level, pos) instanceof SubLevel s) {
            BoundingBox3dc bounds = s.boundingBox();
            if (bounds != null) {
                return new AABB(bounds.minX(), bounds.minY(), bounds.minZ(),
                        bounds.maxX(), bounds.maxY(), bounds.maxZ());
            }
        }
        return null;
    }

    /**
     * Mass of the ship under {@code pos}, or {@code 0} if it is on no server ship or its
     * {@link MassData} is missing or invalid.
     */
    public static double shipMass(Level level, BlockPos pos) {
        // Only server sub-levels carry a mass tracker in this code, so on the client this always
        // yields 0.
        if (subLevelAt(level, pos) instanceof ServerSubLevel s) {
            MassData md = s.getMassTracker();
            if (md != null && !md.isInvalid()) {
                return md.getMass();
            }
        }
        return 0.0;
    }

    /**
     * Combined mass of {@code pos}'s whole connected assembly (see {@link #assemblyParts}).
     * {@code 0} when on no ship.
     */
    public static double assemblyMass(Level level, BlockPos pos) {
        double total = 0.0;
        // Parts without a valid MassData add nothing, so a partly loaded assembly reports a lower
        // total instead of failing.
        if (subLevelAt(level, pos) instanceof ServerSubLevel s) {
            for (SubLevel part : assemblyParts(level, s)) {
                MassData md = (part instanceof ServerSubLevel p) ? p.getMassTracker() : null;
                if (md != null && !md.isInvalid()) total += md.getMass();
            }
        }
        return total;
    }

    /**
     * World yaw, in degrees, of {@code logicalFront} on the sub-level under {@code analog}:
     * the horizontal direction is rotated by the sub-level's orientation and converted to
     * an angle via {@code atan2(x, -z)}.
     * Returns {@link Float#NaN} when the block is not on a sub-level.
     */
    public static float shipFrontYaw(Level level, BlockPos analog, Direction logicalFront) {
        // Only the horizontal step is used, so UP and DOWN give a zero vector and atan2(0, -0)
        // results.
        if (subLevelAt(level, analog) instanceof SubLevel s) {
            // Worked example: NORTH (0,0,-1) unrotated gives atan2(0, 1) = 0 degrees, and EAST
            // (1,0,0) gives atan2(1, -0) = 90 degrees, so yaw grows clockwise seen from above,
            // starting at north.
            Vector3d front = new Vector3d(
                    logicalFront.getStepX(), 0, logicalFront.getStepZ());
            s.logicalPose().orientation().transform(front);
            return (float) Math.toDegrees(Math.atan2(front.x, -front.z));
        } else return Float.NaN;
    }

    /**
     * On a ship, the world position of the ship's pose origin; off a ship, the center of
     * {@code pos}.
     */
    public static Vec3 worldPosition(Level level, BlockPos pos) {
        // The ship result is the pose origin, not the block's own world position. Use
        // blockWorldCenter for the block itself.
        SubLevel subLevel = subLevelAt(level, pos);
        if (subLevel != null) {
            Vector3dc p = subLevel.logicalPose().position();
            return new Vec3(p.x(), p.y(), p.z());
        } else return Vec3.atCenterOf(pos);
    }

    /** True if {@code pos} is on a {@link ServerSubLevel}. */
    public static boolean isOnShip(Level level, BlockPos pos) {
        // Client sub-levels do not count, so this is false on the client side.
        return subLevelAt(level, pos) instanceof ServerSubLevel;
    }

    /** True if {@code pos} falls in the container's plot area but in a plot that holds no ship. */
    public static boolean isInRemovedPlot(Level level, BlockPos pos) {
        // A position in bounds with no sub-level is a plot whose ship is gone or never existed.
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        return container != null
                && container.inBounds(pos)
                && subLevelAt(level, pos) == null;
    }

    // Per-ship gravity budget: the lift fractions all sources request for a ship are summed
    // per tick. The cap used during a tick comes from the last settled total, so once the
    // sources together asked for more than full gravity, every share is scaled by 1/total.
    private static final class ShipGravityCoord {
        /**
         * Starts at -1 so the first request for a ship always takes the settling branch in
         * capFraction.
         */
        long tick = -1;
        /**
         * Sum of the fractions requested so far in the tick stored in tick. It becomes the
         * previous total at the next tick's first request.
         */
        double accum = 0;
        // Cap derived from the last settled total, applied to every request this tick.
        double cap = 1.0;
        // Previous tick's settled total (capped at 1), and the last tick any source asked.
        double lastTotal = 0;
        /**
         * Starts far in the past so hasActiveNeutralizer is false until a source has asked at
         * least once.
         */
        long lastActiveTick = -100;
    }

    /**
     * Keyed by the sub-level's runtime id, so entries belong to a loaded runtime instance rather
     * than to the persistent UUID.
     */
    private static final Map<Integer, ShipGravityCoord> GRAVITY_COORD = new HashMap<>();
    /**
     * Upper bound on block positions solidBlocksIn examines before it gives up and treats the
     * arrival box as blocked.
     */
    private static final long MAX_ARRIVAL_BLOCK_CHECKS = 200000L;

    /** One other part of a source's joined assembly with its capped lift fraction. */
    public record JoinedLift(ServerSubLevel part, double fraction) {}

    /**
     * @return {@code {share, mass, lastTotal}}: this source's capped share of the ship's
     *     gravity budget, the ship's mass and the previous tick's settled total; {@code null}
     *     when no lift is asked or {@code pos} is on no server ship with valid mass.
     */
    public static double[] cappedGravityFraction(Level level, BlockPos pos, double desiredCommitted) {
        // A zero or negative request returns before capFraction, so it neither counts toward the
        // budget nor marks the ship active.
        if (desiredCommitted <= 0.0 || !(subLevelAt(level, pos) instanceof ServerSubLevel s)) return null;
        MassData md = s.getMassTracker();
        if (md == null || md.isInvalid()) return null;
        // capFraction creates the coord entry if needed, so the get on the next line finds it.
        double committed = ShipPhysics.capFraction(s, level.getGameTime(), desiredCommitted);
        return new double[] { committed, md.getMass(), GRAVITY_COORD.get(s.getRuntimeId()).lastTotal };
    }

    /**
     * Caps the requested fraction against the gravity budget of every other server part of
     * {@code source}'s assembly, so each joined part gets its own capped share.
     */
    public static List<JoinedLift> cappedJoinedFractions(ServerSubLevel source, double desiredCommitted) {
        // The tick comes from the source's level, so all joined parts are settled against the same
        // game time.
        Level level = source.getLevel();
        long tick = level.getGameTime();
        List<JoinedLift> lifts = new ArrayList<>();
        // Each joined part adds the full desired amount to its own budget, so a part shared by two
        // assemblies is capped by the total of both requests.
        for (SubLevel part : assemblyParts(level, source)) {
            if (part == source || !(part instanceof ServerSubLevel other)) continue;
            lifts.add(new JoinedLift(other, ShipPhysics.capFraction(other, tick, desiredCommitted)));
        }
        return List.copyOf(lifts);
    }

    /**
     * Worked example: two sources each ask 0.75 for a ship. In the steady state the previous tick
     * summed 1.5, so cap = 1/1.5 and each receives 0.5, which together cancel exactly one gravity.
     * With a single source asking 0.6 the cap stays 1 and it gets 0.6.
     */
    private static double capFraction(ServerSubLevel s, long tick, double desiredCommitted) {
        ShipGravityCoord coord = GRAVITY_COORD.computeIfAbsent(s.getRuntimeId(), k -> new ShipGravityCoord());
        if (coord.tick != tick) {
            // First request for this ship this tick: settle the previous total, derive this
            // tick's cap from it, then start a new sum.
            coord.lastTotal = (coord.tick == tick - 1) ? Math.min(1.0, coord.accum) : 0.0;
            coord.cap = (coord.accum > 1.0) ? (1.0 / coord.accum) : 1.0;
            coord.accum = 0;
            coord.tick = tick;
        }
        // Sources that ask after the first one in a tick are still capped by the previous tick's
        // total. Their requests only raise the sum used from the next tick on.
        coord.accum += desiredCommitted;
        coord.lastActiveTick = tick;
        return desiredCommitted * coord.cap;
    }

    /** Whether a gravity source requested lift for this ship within the last two ticks. */
    public static boolean hasActiveNeutralizer(int runtimeId, long tick) {
        ShipGravityCoord coord = GRAVITY_COORD.get(runtimeId);
        // Example: last request at tick 100 gives true at ticks 100 to 102 and false from 103 on.
        return coord != null && tick - coord.lastActiveTick <= 2;
    }

    /**
     * One step of hover: cancels gravity by {@code committed * neutralization}, springs the ship
     * toward the held height (shifted along with the centre of mass), damps vertical motion, and
     * optionally damps horizontal and angular motion and restores an upright attitude. Joined
     * parts receive the same vertical and horizontal change with their own gravity share.
     * Returns the updated held height.
     */
    public static double applyHoverForce(ServerSubLevel s, RigidBodyHandle handle, double physicsTimeStep,
                                         double committed, boolean holdHeight, double neutralization,
                                         double verticalDamping, double heldWorldY,
                                         Vector3d lastCentreOfMassLocal, double holdStrength,
                                         double maxOffset, double lateralStopRate,
                                         double tiltResistance, double tiltDamping,
                                         List<JoinedLift> joinedLifts) {
        // Returns the held height unchanged on an invalid handle or mass, so the caller's setpoint
        // survives a missed step.
        if (committed <= 0.0 || handle == null || !handle.isValid()) return heldWorldY;
        MassData md = s.getMassTracker();
        if (md == null || md.isInvalid()) return heldWorldY;

        // Dimension gravity is per level, so a ship in a low-gravity dimension receives
        // proportionally less lift.
        Vector3d gravity = DimensionPhysicsData.getGravity(s.getLevel());
        Vector3d linear = handle.getLinearVelocity(new Vector3d());
        double worldY = s.logicalPose().position().y();

        // Follow the world-space motion of the centre of mass since the last step, so shifting
        // mass does not read as a height error; the setpoint stays within maxOffset of the ship.
        Quaterniondc orientation = s.logicalPose().orientation();
        Vector3dc centre = md.getCenterOfMass();
        // NaN marks the first step: the setpoint is taken from the current height.
        if (Double.isNaN(heldWorldY)) heldWorldY = worldY;
        else {
            // The centre-of-mass shift is measured in the local frame, rotated into world space,
            // and only its vertical part moves the setpoint. Example: adding blocks that lift the
            // centre 0.5 upward raises heldWorldY by 0.5, so the spring does not push the ship
            // down.
            heldWorldY += orientation.transform(centre.sub(lastCentreOfMassLocal, new Vector3d())).y();
            // Clamp example: worldY 64, maxOffset 2 and a setpoint that drifted to 67 gives 66, so
            // the spring never pulls toward a target more than maxOffset away.
            if (heldWorldY - worldY > maxOffset) heldWorldY = worldY + maxOffset;
            else if (heldWorldY - worldY < -maxOffset) heldWorldY = worldY - maxOffset;
        }
        // When not holding, the setpoint follows the ship, so the correction term below is zero
        // and only damping acts.
        if (!holdHeight) heldWorldY = worldY;
        // Stores the current centre in place in the caller's vector, which is how the shift is
        // measured on the next call.
        lastCentreOfMassLocal.set(centre);

        // All terms are velocity changes for one step. Example: gravity.y = -10, step 0.05,
        // committed 0.5 and neutralization 1 give a lift of +0.25 per step, which cancels half of
        // gravity.
        double lift = -gravity.y * physicsTimeStep * committed * neutralization;
        double correction = (heldWorldY - worldY) * holdStrength * physicsTimeStep * committed;
        // min(1, damping*step) keeps the damping gain at or below 1, so it can remove the current
        // vertical velocity, scaled by committed, but never reverse it.
        double yDrag = -linear.y * Math.min(1.0, verticalDamping * physicsTimeStep) * committed;
        double horizontalGain = lateralStopRate > 0
                ? Math.min(1.0, lateralStopRate * physicsTimeStep) * committed : 0.0;
        double stopX = -linear.x * horizontalGain;
        double stopZ = -linear.z * horizontalGain;
        handle.addLinearAndAngularVelocity(
                new Vector3d(stopX, lift + correction + yDrag, stopZ),
                new Vector3d());

        // Joined parts reuse the source's correction, drag and horizontal stop, which are computed
        // from the source's height and velocity, so the whole assembly is moved by the same
        // amounts. Only the gravity lift comes from each part's own capped fraction.
        for (JoinedLift joined : joinedLifts) {
            ServerSubLevel part = joined.part();
            RigidBodyHandle partHandle = RigidBodyHandle.of(part);
            MassData partMd = part.getMassTracker();
            // Parts removed or invalid since the lifts were capped are skipped, and no force is
            // recorded for them.
            if (part.isRemoved() || !partHandle.isValid() || partMd == null || partMd.isInvalid()) continue;
            double partLift = -gravity.y * physicsTimeStep * joined.fraction() * neutralization;
            partHandle.addLinearAndAngularVelocity(
                    new Vector3d(stopX, partLift + correction + yDrag, stopZ),
                    new Vector3d());
            recordNeutralization(part, partMd, partLift);
        }

        // Damp all spin with the same rate as the horizontal stop.
        if (lateralStopRate > 0) {
            // The angular velocity is read after the linear change was queued. mul then scales it
            // in place, so the applied change is its negative scaled by the gain.
            Vector3d angular = handle.getAngularVelocity(new Vector3d());
            double angularGain = Math.min(1.0, lateralStopRate * physicsTimeStep) * committed;
            if (angularGain > 0 && (angular.x != 0 || angular.y != 0 || angular.z != 0))
                handle.addLinearAndAngularVelocity(new Vector3d(), angular.mul(-angularGain));
        }

        // Upright restoring: ship-up crossed with world +Y as the spring, pitch/roll rate as damping.
        if (tiltResistance > 0) {
            // When the ship is upright, shipUp is (0,1,0) and the cross product is zero, so no
            // trim is applied. A tilt yields an axis that rotates the ship back toward vertical,
            // with magnitude equal to the sine of the tilt angle.
            Vector3d shipUp = orientation.transform(new Vector3d(0, 1, 0));
            Vector3d uprightError = shipUp.cross(0, 1, 0, new Vector3d());
            Vector3d angular = handle.getAngularVelocity(new Vector3d());
            // The y component is dropped, so yaw spin is not damped by this term. It is handled
            // only by the spin damping above.
            Vector3d tiltRate = new Vector3d(angular.x, 0, angular.z);
            double spring = tiltResistance * physicsTimeStep * committed;
            double damp = Math.min(1.0, tiltDamping * physicsTimeStep) * committed;
            // mul and sub act in place on uprightError and tiltRate, and trim is the same object
            // as uprightError.
            Vector3d trim = uprightError.mul(spring).sub(tiltRate.mul(damp));
            if (trim.x != 0 || trim.y != 0 || trim.z != 0)
                handle.addLinearAndAngularVelocity(new Vector3d(), trim);
        }

        // The source's lift is recorded after the joined parts have been recorded, and only when
        // the ship tracks individual queued forces.
        recordNeutralization(s, md, lift);
        return heldWorldY;
    }

    private static void recordNeutralization(ServerSubLevel s, MassData md, double lift) {
        // Recording is only for ships that track individual forces. The velocity change itself was
        // already applied by the caller.
        if (!s.isTrackingIndividualQueuedForces()) return;
        ForceGroup group = RiftborneForceGroups.GRAVITY_NEUTRALIZATION.get();
        // lift times mass, as a vertical world vector, is turned into the ship frame because the
        // force group records local vectors at the local centre of mass.
        Vector3d localForce = s.logicalPose().orientation()
                .transformInverse(new Vector3d(0, lift * md.getMass(), 0), new Vector3d());
        s.getOrCreateQueuedForceGroup(group).recordPointForce(md.getCenterOfMass(), localForce);
    }

    /** The {@link ServerSubLevel} under {@code pos}, or {@code null}. */
    public static ServerSubLevel serverSubLevelAt(Level level, BlockPos pos) {
        // Client sub-levels map to null here, the same as no ship.
        return subLevelAt(level, pos) instanceof ServerSubLevel s ? s : null;
    }

    /** The UUID of the sub-level holding {@code pos}; {@code null} off a ship. */
    public static UUID shipUuidAt(Level level, BlockPos pos) {
        SubLevel s = subLevelAt(level, pos);
        return s != null ? s.getUniqueId() : null;
    }

    /** Whether the sub-level {@code uuid} is present in {@code level}'s container. */
    public static boolean isShipResident(Level level, UUID uuid) {
        SubLevelContainer c = SubLevelContainer.getContainer(level);
        // Looks up by persistent UUID, so this also answers for ships that are no longer near any
        // given block.
        return c != null && c.getSubLevel(uuid) != null;
    }

    /**
     * Whether the whole assembly of the ship under {@code console}, moved so that its pose origin
     * lands on {@code arrivalOrigin}, would overlap collision-solid world blocks or a ship that
     * is not part of the assembly. {@code false} when {@code console} is on no ship.
     */
    public static boolean arrivalObstructed(Level level, BlockPos console, Vec3 arrivalOrigin) {
        // The assembly box is world-axis aligned, so for a rotated ship it is larger than the
        // blocks it encloses.
        AABB footprint = assemblyWorldBox(level, console);
        if (footprint == null) return false;
        // The offset is measured from the console's ship pose origin. Every part's box moves by
        // the same amount, as teleportShip does.
        Vec3 offset = arrivalOrigin.subtract(worldPosition(level, console));
        // Shrinking by 0.05 keeps boxes that only touch neighbouring blocks or ships at a face
        // from counting as overlap.
        AABB arrivalBox = footprint.move(offset.x, offset.y, offset.z).deflate(0.05);
        if (solidBlocksIn(level, arrivalBox)) return true;
        // The assembly's own ships are excluded, so a short hop whose arrival box overlaps the
        // current position is not blocked by itself.
        List<Integer> own = connectedShipRuntimeIds(level, console);
        for (ServerSubLevel s : shipsInWorldBox(level, arrivalBox)) {
            if (!own.contains(s.getRuntimeId())) return true;
        }
        return false;
    }

    /**
     * Whether any block with a non-empty collision shape lies in {@code box}. Sections holding
     * only air are skipped; once the scan budget is used up the box counts as blocked.
     */
    private static boolean solidBlocksIn(Level level, AABB box) {
        // Corners are rounded outward, so any block the box reaches partially is scanned. Y is
        // clamped to the build range, and a box entirely above or below it yields inverted bounds
        // and returns false.
        int x0 = (int) Math.floor(box.minX);
        int y0 = Math.max(level.getMinBuildHeight(), (int) Math.floor(box.minY));
        int z0 = (int) Math.floor(box.minZ);
        int x1 = (int) Math.ceil(box.maxX);
        int y1 = Math.min(level.getMaxBuildHeight() - 1, (int) Math.ceil(box.maxY));
        int z1 = (int) Math.ceil(box.maxZ);
        if (x0 > x1 || y0 > y1 || z0 > z1) return false;
        long budget = MAX_ARRIVAL_BLOCK_CHECKS;
        BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();
        // Iterates 16-block sections. Each section is clipped to the box, so edge sections scan
        // only their overlapping part.
        for (int cy = y0 >> 4; cy <= y1 >> 4; cy++) {
            for (int cx = x0 >> 4; cx <= x1 >> 4; cx++) {
                for (int cz = z0 >> 4; cz <= z1 >> 4; cz++) {
                    LevelChunk chunk = level.getChunk(cx, cz);
                    // Sections with only air are skipped without reading blocks and are not
                    // charged against the budget.
                    if (sectionAllAir(chunk, cy)) continue;
                    int ax = Math.max(x0, cx << 4), bx = Math.min(x1, (cx << 4) + 15);
                    int ay = Math.max(y0, cy << 4), by = Math.min(y1, (cy << 4) + 15);
                    int az = Math.max(z0, cz << 4), bz = Math.min(z1, (cz << 4) + 15);
                    for (int y = ay; y <= by; y++) {
                        for (int x = ax; x <= bx; x++) {
                            for (int z = az; z <= bz; z++) {
                                mut.set(x, y, z);
                                BlockState state = level.getBlockState(mut);
                                // Air is skipped before the collision-shape query, which needs the
                                // level and position.
                                if (state.isAir()) continue;
                                if (!state.getCollisionShape(level, mut).isEmpty()) {
                                    return true;
                                }
                            }
                        }
                    }
                    // Charged per scanned section so the bound holds before the scan finishes.
                    budget -= (long) (bx - ax + 1) * (by - ay + 1) * (bz - az + 1);
                    if (budget <= 0) return true;
                }
            }
        }
        return false;
    }

    private static boolean sectionAllAir(LevelChunk chunk, int sectionY) {
        // A section index outside the chunk's array counts as all air, which skips sections above
        // or below the chunk's stored range.
        int index = chunk.getSectionIndexFromSectionY(sectionY);
        var sections = chunk.getSections();
        return index < 0 || index >= sections.length || sections[index].hasOnlyAir();
    }

    /**
     * The runtime ids of every server part of the assembly containing {@code console},
     * the console's own ship included. Empty when {@code console} is on no server ship.
     */
    public static List<Integer> connectedShipRuntimeIds(Level level, BlockPos console) {
        List<Integer> ids = new ArrayList<>();
        // A new list is returned even in the empty case, so callers may add to it.
        if (!(subLevelAt(level, console) instanceof ServerSubLevel s)) return ids;
        for (SubLevel part : assemblyParts(level, s)) {
            if (part instanceof ServerSubLevel os) ids.add(os.getRuntimeId());
        }
        return ids;
    }

    /**
     * Everything that moves as one body with {@code ship}: the ship plus every server part
     * reached through {@link #jumpChain} dependencies or rivet links, transitively.
     */
    public static List<SubLevel> assemblyParts(Level level, ServerSubLevel ship) {
        // The set holds visited parts and keeps discovery order, so the starting ship is always
        // first in the result.
        Set<ServerSubLevel> found = new LinkedHashSet<>();
        Deque<ServerSubLevel> frontier = new ArrayDeque<>();
        frontier.add(ship);
        while (!frontier.isEmpty()) {
            ServerSubLevel next = frontier.poll();
            // The same part can be queued several times by different neighbours. This check
            // expands it only once, which keeps cycles finite.
            if (!found.add(next)) continue;
            // jumpChain is already transitive and includes next itself, which the found check
            // filters out. Rivet links are followed one ship at a time through the frontier.
            for (SubLevel dependency : jumpChain(next)) {
                if (dependency instanceof ServerSubLevel p && !found.contains(p)) frontier.add(p);
            }
            frontier.addAll(rivetLinked(level, next));
        }
        return new ArrayList<>(found);
    }

    /**
     * The dependency chain from {@code ship}: the connection and loading dependencies of every
     * block-entity actor in each plot, followed transitively.
     */
    public static Collection<SubLevel> jumpChain(SubLevel ship) {
        // Breadth-first over SubLevel, including client sub-levels, with the starting ship first
        // in the result.
        Set<SubLevel> found = new LinkedHashSet<>();
        Deque<SubLevel> frontier = new ArrayDeque<>();
        frontier.add(ship);
        while (!frontier.isEmpty()) {
            SubLevel next = frontier.poll();
            if (!found.add(next)) continue;
            // Every actor in the plot contributes both dependency kinds, so a single link block
            // can pull in a whole other ship.
            for (BlockEntitySubLevelActor actor : next.getPlot().getBlockEntityActors()) {
                addParts(frontier, actor.sable$getConnectionDependencies());
                addParts(frontier, actor.sable$getLoadingDependencies());
            }
        }
        return found;
    }

    private static void addParts(Deque<SubLevel> frontier, @Nullable Iterable<SubLevel> deps) {
        // Actors may report null for either dependency kind, which is treated as no dependencies.
        if (deps != null) deps.forEach(frontier::add);
    }

    /** True when any part of {@code pos}'s assembly is a rivet part. False when rivet
     *  support is unavailable or {@code pos} is on no server ship. */
    public static boolean hasRivetParts(Level level, BlockPos pos) {
        // Checked before resolving the ship, so the assembly walk is skipped when rivets are
        // unavailable.
        if (!RivetCheck.available()) return false;
        if (!(subLevelAt(level, pos) instanceof ServerSubLevel s)) return false;
        for (SubLevel part : assemblyParts(level, s)) {
            if (RivetCheck.isRivetPart(part)) return true;
        }
        return false;
    }

    /**
     * Ships near {@code sub} that are rivet-linked to it: ships listed as hosts of {@code sub},
     * or rivet parts that list {@code sub} as a host.
     */
    private static List<ServerSubLevel> rivetLinked(Level level, ServerSubLevel sub) {
        // Without rivet support there are no rivet links, so assemblyParts then follows only
        // jumpChain.
        if (!RivetCheck.available()) return List.of();
        BoundingBox3dc subBox = sub.boundingBox();
        // Only ships whose bounds reach within 2 blocks of this ship are candidates, so rivet
        // partners farther apart are not found.
        AABB searchBox = new AABB(subBox.minX(), subBox.minY(), subBox.minZ(),
                subBox.maxX(), subBox.maxY(), subBox.maxZ()).inflate(2.0);
        // The host set is empty for a part that is not a rivet part, so only the reverse direction
        // can link it.
        Set<UUID> hosts = RivetCheck.isRivetPart(sub) ? RivetCheck.hostsOf(sub) : Set.of();
        List<ServerSubLevel> linked = new ArrayList<>();
        for (ServerSubLevel other : shipsInWorldBox(level, searchBox)) {
            if (other == sub) continue;
            // Kept when other is one of sub's hosts, or when other is a rivet part that lists sub
            // as its host. Either direction is enough.
            if (!hosts.contains(other.getUniqueId())
                    && (!RivetCheck.isRivetPart(other)
                    || !RivetCheck.hostsOf(other).contains(sub.getUniqueId())))
                continue;
            linked.add(other);
        }
        return linked;
    }

    /** True when Sable's connected chain of the ship at {@code pos} contains a rivet part.
     *  Unlike {@link #hasRivetParts} it does not follow rivet links between ships. */
    public static boolean isOnRivetPart(Level level, BlockPos pos) {
        if (!RivetCheck.available()) return false;
        if (!(subLevelAt(level, pos) instanceof ServerSubLevel s)) return false;
        // Sable's own connected chain is used here instead of assemblyParts, which is why rivet
        // links between ships are not followed.
        for (SubLevel part : SubLevelHelper.getConnectedChain(s)) {
            if (RivetCheck.isRivetPart(part)) return true;
        }
        return false;
    }

    // ========== Stasis field zone ==========

    /**
     * Ship-local {@code zone} re-centered on its world position under the ship at {@code pos}
     * (size kept, axes not rotated). Off a ship it returns {@code zone} unchanged.
     */
    public static AABB zoneToWorld(Level level, BlockPos pos, AABB zone) {
        // Only the centre is transformed, so for a rotated ship the result is the unrotated box of
        // the original size. Example: a 4x1x2 zone on a ship yawed 90 degrees is still 4 wide on
        // world x.
        SubLevel ship = subLevelAt(level, pos);
        if (ship == null) return zone;                                   // off a ship → world-anchored
        Vec3 worldCenter = ship.logicalPose().transformPosition(zone.getCenter());
        return AABB.ofSize(worldCenter, zone.getXsize(), zone.getYsize(), zone.getZsize());
    }

    /**
     * World-axis AABB enclosing all eight corners of ship-local {@code zone} transformed by
     * the pose of {@code pos}'s ship. Off a ship it returns {@code zone} unchanged.
     */
    public static AABB zoneWorldBounds(Level level, BlockPos pos, AABB zone) {
        // For the yawed 4x1x2 example above, this returns a box 2 wide on x and 4 on z, which
        // encloses the rotated zone.
        SubLevel ship = subLevelAt(level, pos);
        if (ship == null) return zone; // world-anchored field → bounds are the zone as-is
        Pose3d pose = ship.logicalPose();
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < 8; i++) {
            // Bits 0, 1 and 2 of i choose min or max for x, y and z. For example, i = 5 (binary
            // 101) is (maxX, minY, maxZ).
            double x = (i & 1) == 0 ? zone.minX : zone.maxX;
            double y = (i & 2) == 0 ? zone.minY : zone.maxY;
            double z = (i & 4) == 0 ? zone.minZ : zone.maxZ;
            Vec3 world = pose.transformPosition(new Vec3(x, y, z));
            minX = Math.min(minX, world.x);
            minY = Math.min(minY, world.y);
            minZ = Math.min(minZ, world.z);
            maxX = Math.max(maxX, world.x);
            maxY = Math.max(maxY, world.y);
            maxZ = Math.max(maxZ, world.z);
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * True when the world point ({@code wx},{@code wy},{@code wz}) lies inside ship-local
     * {@code zone} of the ship at {@code pos}: the point is transformed into the ship's frame
     * and tested against the local box, so the test holds at any orientation. Off a ship this
     * is a plain {@link AABB#contains(double, double, double)}.
     */
    public static boolean inFieldZone(Level level, BlockPos pos, AABB zone,
            double wx, double wy, double wz) {
        SubLevel ship = subLevelAt(level, pos);
        if (ship == null) return zone.contains(wx, wy, wz);              // off a ship
        // Transforming the point, instead of the box, makes this an exact oriented-box test that
        // matches the corners used in zoneWorldBounds.
        Vec3 local = ship.logicalPose().transformPositionInverse(new Vec3(wx, wy, wz));
        return zone.contains(local.x, local.y, local.z);
    }

    // ========== Warp drive ==========

    /** Projects a plot (shipyard) position out to its world position via Sable. */
    public static Vec3 projectOutOfPlot(Level level, Vec3 shipyard) {
        return Sable.HELPER.projectOutOfSubLevel(level, shipyard);
    }

    /** Center of a ship's world bounds, or its pose origin when it has no bounds. */
    public static Vec3 shipCenter(ServerSubLevel ship) {
        // Bounds may be missing, for example before they are first computed, so the pose origin
        // serves as the centre.
        BoundingBox3dc box = ship.boundingBox();
        if (box == null) {
            Vector3dc origin = ship.logicalPose().position();
            return new Vec3(origin.x(), origin.y(), origin.z());
        }
        return new Vec3(
                (box.minX() + box.maxX()) * 0.5,
                (box.minY() + box.maxY()) * 0.5,
                (box.minZ() + box.maxZ()) * 0.5);
    }

    /**
     * Adds a velocity change to {@code ship} along {@code travel}, or away from {@code sourceCenter}
     * when {@code travel} is null. Its size falls from full at the source to {@code floor} at
     * {@code distance} and beyond, scaled by {@code speed * amplitude} and the physics step.
     * One step of gravity is cancelled as well.
     */
    public static void pushShip(ServerSubLevel ship, RigidBodyHandle handle, double dt,
                                Vec3 sourceCenter, @Nullable Vec3 travel,
                                double distance, double floor,
                                double speed, double amplitude) {
        // The push direction and falloff use the bounding-box centre, not the centre of mass.
        Vec3 center = shipCenter(ship);
        double dx = center.x - sourceCenter.x;
        double dy = center.y - sourceCenter.y;
        double dz = center.z - sourceCenter.z;
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Falloff example: distance 10 and ship 4 away give (10 - 4)/10 = 0.6. With floor 0.2 the
        // scale is 0.2 + 0.8*0.6 = 0.68. At or beyond 10 blocks it is 0.2. max(0.001, distance)
        // keeps a zero distance from dividing by zero.
        double falloff = Math.clamp((distance - d) / Math.max(0.001, distance), 0.0, 1.0);
        // dt*20 is 1 when the physics step is 1/20 second, so speed*amplitude is the full-strength
        // change per game tick, scaled down for shorter steps.
        double deltaV = speed * amplitude * (floor + (1.0 - floor) * falloff) * (dt * 20.0);
        // travel is used as given, so its length scales the push. A ship centred on the source,
        // with no travel, is pushed straight up.
        Vector3d direction = travel != null ? new Vector3d(travel.x, travel.y, travel.z)
                : d < 0.001 ? new Vector3d(0, 1, 0) : new Vector3d(dx / d, dy / d, dz / d);
        // Cancel this step's gravity.
        double neutralizeGravityY = -DimensionPhysicsData.getGravity(ship.getLevel()).y * dt;
        // Only linear velocity changes. The push is not applied at an offset, so it causes no
        // spin.
        handle.addLinearAndAngularVelocity(
                new Vector3d(direction.x * deltaV, direction.y * deltaV + neutralizeGravityY,
                        direction.z * deltaV),
                new Vector3d());
    }

    /**
     * Teleports the whole assembly of the ship under {@code pos} so that its pose origin lands
     * on {@code target}, carrying nearby entities along and re-snapping docked skitters.
     * Server only; returns true if the teleport was applied.
     */
    public static boolean teleportShip(Level level, BlockPos pos, Vec3 target) {
        // Each check returns false before anything moves, so a false result means the world is
        // untouched.
        if (!(level instanceof ServerLevel serverLevel)) return false;
        if (!(subLevelAt(level, pos) instanceof ServerSubLevel s)) return false;
        if (!(SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer c)) return false;
        PhysicsPipeline pipeline = c.physicsSystem().getPipeline();
        // Gather the assembly and its docked skitters before anything moves.
        Collection<SubLevel> group = assemblyParts(level, s);
        List<Skitter> aboarders = dockedSkittersOnChain(serverLevel, group);
        Vector3dc pos3 = s.logicalPose().position();
        // The same offset is applied to every part, so the assembly keeps its layout. It is
        // measured from the anchor ship's pose origin, not its centre.
        Vector3d offset = new Vector3d(target.x - pos3.x(), target.y - pos3.y(), target.z - pos3.z());
        // Shared across parts, so an entity near two parts is carried only by the first one that
        // finds it.
        Set<Entity> imported = new HashSet<>();
        int entityCarriers = 0;
        for (SubLevel sub : group) {
            if (sub instanceof ServerSubLevel part) {
                entityCarriers += teleportOneWithRiders(serverLevel, part, pipeline, offset, imported);
            }
        }
        // Docks are re-snapped only after every part has moved, so each skitter snaps to the final
        // position of its dock target.
        for (Skitter skitter : aboarders) skitter.resnapDock();
        return true;
    }

    /**
     * Warps the dependency chain of the ship under {@code pos} to {@code destLevel} at
     * {@code target}. Returns true when the warp moved the ship.
     */
    public static boolean warpShipToDimension(ServerLevel level, BlockPos pos, ServerLevel destLevel, Vec3 target) {
        if (!(subLevelAt(level, pos) instanceof ServerSubLevel s)) return false;
        return warpShipToDimension(level, s, destLevel, target);
    }

    /**
     * Warps {@code s}'s dependency chain to {@code destLevel}. Refused when a part's plot is
     * already taken there or lies outside its build height. Balloon gas is carried over and
     * the call system is told where each part arrived.
     */
    public static boolean warpShipToDimension(ServerLevel level, ServerSubLevel s, ServerLevel destLevel, Vec3 target) {
        // jumpChain only: rivet-linked ships are not part of a dimension warp, unlike
        // teleportShip, which uses assemblyParts.
        Collection<SubLevel> group = jumpChain(s);
        // Both refusal checks run before any snapshot or move, so a refused warp changes nothing.
        ServerSubLevel taken = takenPlotPart(group, destLevel);
        if (taken != null) {
            CreateRiftborne.LOGGER.warn("Not warping ship {} to {}: its plot is already taken there by a ship from before Dimensional Sable 1.1.0",
                    taken.getUniqueId(), destLevel.dimension().location());
            return false;
        }
        ServerSubLevel outOfHeight = outOfHeightPart(group, destLevel);
        if (outOfHeight != null) {
            CreateRiftborne.LOGGER.warn("Not warping ship {} to {}: its plot is outside the world height there",
                    outOfHeight.getUniqueId(), destLevel.dimension().location());
            return false;
        }
        List<ServerSubLevel> parts = new ArrayList<>();
        for (SubLevel part : group) if (part instanceof ServerSubLevel p) parts.add(p);
        // Arrival boxes are computed from the poses before the warp.
        List<WarpedPart> sources = snapshotWarpedParts(group, s, target);
        // Recorded before the warp, while the parts are still in the source level.
        BalloonGas.Snapshot gas = BalloonGas.save(level, parts);
        // The warper receives the target and an identity rotation. Its return value is how many
        // sub-levels it moved.
        int moved = SubLevelWarper.warpConnectedSubLevels(
                s, parts, destLevel, new Vector3d(target.x, target.y, target.z), new Quaterniond());
        // With nothing moved the gas snapshot is dropped and no call-system update is sent.
        if (moved == 0) return false;
        BalloonGas.restore(destLevel, gas);
        for (WarpedPart source : sources) {
            // Uses the arrival boxes computed from the pre-warp poses, since these ship ids now
            // live in the destination level.
            ShipCallManager.relocateWarpedShip(destLevel, source.id(), source.arrivalBox());
        }
        return true;
    }

    /** Whether a plot of the chain of the ship under {@code pos} is already taken in {@code destLevel}. */
    public static boolean plotTakenIn(ServerLevel destLevel, Level level, BlockPos pos) {
        return subLevelAt(level, pos) instanceof ServerSubLevel s
                && takenPlotPart(jumpChain(s), destLevel) != null;
    }

    @Nullable
    private static ServerSubLevel takenPlotPart(Collection<SubLevel> group, ServerLevel destLevel) {
        // With no container in the destination there is no occupancy to conflict with, so the warp
        // is not refused here.
        ServerSubLevelContainer c = SubLevelContainer.getContainer(destLevel);
        if (c == null) return null;
        Vector2i dest = c.getOrigin();
        for (SubLevel part : group) {
            if (!(part instanceof ServerSubLevel p)) continue;
            ChunkPos plot = p.getPlot().plotPos;
            // The part's plot position, made relative to the destination container's origin, is
            // looked up in that container's occupancy bits. A set bit means the same plot slot is
            // already in use there.
            if (c.getOccupancy().get(c.getIndex(plot.x - dest.x, plot.z - dest.y))) return p;
        }
        return null;
    }

    public static boolean outOfWorldHeightIn(ServerLevel destLevel, Level level, BlockPos pos) {
        // Same chain as warpShipToDimension, so this predicts whether its height check would
        // refuse the warp.
        return subLevelAt(level, pos) instanceof ServerSubLevel s
                && outOfHeightPart(jumpChain(s), destLevel) != null;
    }

    @Nullable
    private static ServerSubLevel outOfHeightPart(Collection<SubLevel> group, ServerLevel destLevel) {
        for (SubLevel part : group) {
            if (!(part instanceof ServerSubLevel p)) continue;
            // Tested with the plot's block bounds, not its world pose, so the plot's own Y range
            // must fit the destination's build height.
            BoundingBox3ic blocks = p.getPlot().getBoundingBox();
            if (destLevel.isOutsideBuildHeight(blocks.minY()) || destLevel.isOutsideBuildHeight(blocks.maxY())) {
                return p;
            }
        }
        return null;
    }

    private record WarpedPart(UUID id, AABB arrivalBox) {}

    /** Each server part's id with its world box moved to the arrival position ({@code null} box when it has no bounds). */
    private static List<WarpedPart> snapshotWarpedParts(
            Collection<SubLevel> group, ServerSubLevel anchor, Vec3 target) {
        // Every part is moved by the anchor's offset, matching what teleportShip computes.
        // Rotation is not applied to the boxes.
        Vector3dc position = anchor.logicalPose().position();
        List<WarpedPart> parts = new ArrayList<>();
        for (SubLevel sub : group) {
            if (!(sub instanceof ServerSubLevel part)) continue;
            BoundingBox3dc bounds = part.boundingBox();
            AABB arrival = bounds == null ? null : new AABB(
                    bounds.minX(), bounds.minY(), bounds.minZ(),
                    bounds.maxX(), bounds.maxY(), bounds.maxZ()).move(
                    target.x - position.x(), target.y - position.y(), target.z - position.z());
            parts.add(new WarpedPart(part.getUniqueId(), arrival));
        }
        return parts;
    }

    private static List<Skitter> dockedSkittersOnChain(ServerLevel level, Collection<SubLevel> chain) {
        // The union of all server parts' world boxes, so a single entity query covers the whole
        // chain.
        AABB bounds = null;
        for (SubLevel sub : chain) {
            if (!(sub instanceof ServerSubLevel part)) continue;
            BoundingBox3dc box = part.boundingBox();
            if (box == null) continue;
            AABB exact = new AABB(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ());
            bounds = bounds == null ? exact : bounds.minmax(exact);
        }
        if (bounds == null) return List.of();
        List<Skitter> docked = new ArrayList<>();
        List<Skitter> nearby = level.getEntitiesOfClass(Skitter.class,
                bounds.inflate(DOCKED_SKITTER_ABOARD_MARGIN), Skitter::isDocked);
        for (Skitter skitter : nearby) {
            BlockPos target = skitter.getDockTarget();
            // subLevelAt returns null for a dock target on no ship, and the chain never contains
            // null, so such skitters are skipped.
            if (target != null && chain.contains(subLevelAt(level, target))) docked.add(skitter);
        }
        return docked;
    }

    /** Margin around the chain's bounds within which docked skitters are searched. */
    private static final double DOCKED_SKITTER_ABOARD_MARGIN = 6.0;

    /** Server ships whose world-space bounds intersect {@code worldBox}. */
    public static List<ServerSubLevel> shipsInWorldBox(Level level, AABB worldBox) {
        List<ServerSubLevel> out = new ArrayList<>();
        SubLevelContainer c = SubLevelContainer.getContainer(level);
        if (c == null) return out;
        // The container's own intersection query is used, so only the broad bounds are compared,
        // not blocks.
        for (SubLevel s : c.queryIntersecting(new BoundingBox3d(worldBox))) {
            if (s instanceof ServerSubLevel ss) out.add(ss);
        }
        return out;
    }

    /** Any sub-level (server or client) whose world-space bounds intersect {@code worldBox}. */
    public static List<SubLevel> shipsNear(Level level, AABB worldBox) {
        List<SubLevel> out = new ArrayList<>();
        SubLevelContainer c = SubLevelContainer.getContainer(level);
        if (c == null) return out;
        // Unlike shipsInWorldBox, client sub-levels are included, so this also works on the
        // client.
        for (SubLevel s : c.queryIntersecting(new BoundingBox3d(worldBox))) out.add(s);
        return out;
    }

    /** First sub-level whose bounds intersect {@code worldBox}, or {@code null}. */
    public static SubLevel shipNear(Level level, AABB worldBox) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return null;
        // Returns whichever intersecting sub-level the query yields first. No ordering by distance
        // or size is applied.
        for (SubLevel sub : container.queryIntersecting(new BoundingBox3d(worldBox))) return sub;
        return null;
    }

    /** World-space bottom of a ship: its box {@code minY}, falling back to the pose height. */
    public static double shipBottomY(ServerSubLevel s) {
        BoundingBox3dc bb = s.boundingBox();
        return bb != null ? bb.minY() : s.logicalPose().position().y();
    }

    // ========== Entity membership & frames ==========

    /** True when Sable reports a sub-level tracking {@code entity}. */
    public static boolean isTrackedToShip(Entity entity) {
        return Sable.HELPER.getTrackingSubLevel(entity) != null;
    }

    /** The sub-level tracking {@code entity}, if any. */
    public static SubLevel trackingShip(Entity entity) {
        return Sable.HELPER.getTrackingSubLevel(entity);
    }

    /** The entity's plot position as Sable records it, or {@code null} if it has none. */
    public static Vec3 plotPosition(Entity entity) {
        // Entities not extended by Sable's stick interface have no plot position and give null.
        return entity instanceof EntityStickExtension ext ? ext.sable$getPlotPosition() : null;
    }

    /** World → {@code ship}-local. */
    public static Vec3 worldToShip(SubLevel ship, Vec3 world) {
        return ship.logicalPose().transformPositionInverse(world);
    }

    /** {@code ship}-local → world. */
    public static Vec3 shipToWorld(SubLevel ship, Vec3 local) {
        return ship.logicalPose().transformPosition(local);
    }

    // ========== Helpers (server) ==========

    /** Players aboard the assembly of the ship under {@code pos}; empty when on no server ship. */
    public static List<ServerPlayer> playersAboard(ServerLevel level, BlockPos pos) {
        if (subLevelAt(level, pos) instanceof ServerSubLevel ship) {
            return playersAboard(level, ship);
        }
        return List.of();
    }

    /** Players tracked to a part of {@code ship}'s assembly, directly or through their vehicle. */
    public static List<ServerPlayer> playersAboard(ServerLevel level, ServerSubLevel ship) {
        Collection<SubLevel> chain = assemblyParts(level, ship);
        List<ServerPlayer> out = new ArrayList<>();
        // Scans every player in the level, so players near but not tracked to the ship are left
        // out.
        for (ServerPlayer player : level.players()) {
            Entity vehicle = player.getVehicle();
            SubLevel onBody = Sable.HELPER.getTrackingSubLevel(player);
            // A player whose seat is on the ship counts even when Sable tracks the player's body
            // to nothing or to another ship.
            SubLevel onSeat = vehicle != null ? Sable.HELPER.getTrackingSubLevel(vehicle) : null;
            // A player tracked to no ship yields null, which the part list never contains.
            if (chain.contains(onBody) || chain.contains(onSeat)) out.add(player);
        }
        return out;
    }

    /**
     * Teleports one part by {@code offset}, carrying the entities around it: every live entity in its
     * bounds (grown by 2) that is neither riding nor ridden, is not inside a plot and was not
     * carried by an earlier part. Velocities are reset, players get a teleport and a motion
     * packet. Returns how many entities were carried.
     */
    private static int teleportOneWithRiders(ServerLevel level, ServerSubLevel sub, PhysicsPipeline pipeline,
                                              Vector3dc offset, Set<Entity> imported) {
        // Riders are searched in the part's current box grown by 2, so entities standing on or
        // just beside the hull are included.
        BoundingBox3dc bounds = sub.boundingBox();
        AABB box = new AABB(bounds.minX(), bounds.minY(), bounds.minZ(),
                bounds.maxX(), bounds.maxY(), bounds.maxZ()).inflate(2.0);
        List<Entity> riders = new ArrayList<>();
        // Entities that ride or are ridden are excluded, so mounted stacks are left in place
        // rather than split apart.
        for (Entity e : level.getEntities((Entity) null, box,
                e -> !e.isRemoved() && !e.isPassenger() && e.getPassengers().isEmpty())) {
            // Entities inside a plot are moved with their ship, not carried.
            if (isOnShip(level, e.blockPosition())) continue;
            if (imported.add(e)) riders.add(e);
        }
        // Riders are moved into the sub-level's local frame, the sub-level is moved, then they are moved back out.
        for (Entity rider : riders) SubLevelHelper.pushEntityLocal(sub, rider);
        // Velocity is cleared before the teleport, so the part arrives at rest.
        pipeline.resetVelocity(sub);
        Vector3dc p = sub.logicalPose().position();
        // Only the position changes. The current orientation is passed back unchanged.
        pipeline.teleport(sub, new Vector3d(p.x() + offset.x(), p.y() + offset.y(), p.z() + offset.z()),
                sub.logicalPose().orientation());
        for (Entity rider : riders) {
            SubLevelHelper.popEntityLocal(sub, rider);
            // Motion, fall distance and old position are reset, so the jump is not taken as
            // movement or a fall.
            rider.setDeltaMovement(Vec3.ZERO);
            rider.fallDistance = 0.0F;
            EntitySubLevelUtil.setOldPosNoMovement(rider);
            if (rider instanceof ServerPlayer sp) {
                // Sync the client to the new position and zero motion.
                sp.connection.teleport(sp.getX(), sp.getY(), sp.getZ(), sp.getYRot(), sp.getXRot());
                sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
            }
        }
        // After the move the body is woken and the last pose and both bounding boxes are
        // refreshed, so queries made after this call see the new location.
        pipeline.wakeUp(sub);
        sub.updateLastPose();
        sub.updateBoundingBox();
        sub.forceUpdateGlobalBounds();
        return riders.size();
    }

    /**
     * World-space AABB covering every server part of {@code pos}'s assembly that has bounds.
     * Null when {@code pos} is on no server ship or no part has bounds.
     */
    public static AABB assemblyWorldBox(Level level, BlockPos pos) {
        // Parts without bounds are skipped, so the union may be null even on a ship.
        if (!(subLevelAt(level, pos) instanceof ServerSubLevel ship)) return null;
        AABB union = null;
        for (SubLevel s : assemblyParts(level, ship)) {
            if (!(s instanceof ServerSubLevel os)) continue;
            BoundingBox3dc bb = os.boundingBox();
            if (bb == null) continue;
            AABB box = new AABB(bb.minX(), bb.minY(), bb.minZ(), bb.maxX(), bb.maxY(), bb.maxZ());
            // minmax merges the two boxes into their enclosing box, so gaps between separated
            // parts are included.
            union = union == null ? box : union.minmax(box);
        }
        return union;
    }

    /** The UUIDs of every server part of {@code pos}'s assembly; empty when on no server ship. */
    public static List<UUID> assemblyShipUuids(Level level, BlockPos pos) {
        if (!(subLevelAt(level, pos) instanceof ServerSubLevel ship)) return List.of();
        List<UUID> uuids = new ArrayList<>();
        for (SubLevel s : assemblyParts(level, ship)) {
            // Parts with a null UUID are left out, so the list can be shorter than the assembly.
            if (s instanceof ServerSubLevel os && os.getUniqueId() != null) uuids.add(os.getUniqueId());
        }
        return uuids;
    }

    /**
     * Height of {@link #worldPosition} for {@code pos} above the bottom of its assembly's
     * world box; 0 when not on an assembly.
     */
    public static double engineHeightAboveBottom(Level level, BlockPos pos) {
        AABB assembly = assemblyWorldBox(level, pos);
        if (assembly == null) return 0.0;
        // worldPosition is the pose origin on a ship, so this is the origin's height above the
        // lowest point of the assembly's box. Example: origin y 70 and box minY 64 give 6.
        return worldPosition(level, pos).y - assembly.minY;
    }

    /**
     * Requests a world lock for the whole assembly of the ship under {@code pos}, with a mass
     * capacity of the configured amount per engaged phase sticker aboard.
     */
    public static void holdShipInPlace(Level level, BlockPos pos, long tick) {
        if (!(subLevelAt(level, pos) instanceof ServerSubLevel ship)) return;
        List<ServerSubLevel> parts = new ArrayList<>();
        int stickers = 0;
        // Stickers are counted across every part, so one assembly pools the capacity of all its
        // engaged stickers.
        for (SubLevel s : assemblyParts(level, ship)) {
            if (!(s instanceof ServerSubLevel os)) continue;
            parts.add(os);
            stickers += countActivePhaseStickers(os);
        }
        // Example: 3 engaged stickers with a configured 1000 per lock give a capacity of 3000.
        // With no stickers a request with capacity 0 is still sent.
        double capacity = stickers * RiftborneConfig.PHASE_STICKER_MASS_PER_LOCK.get();
        // The request is made every call with the current tick.
        ShipHoldManager.requestWorldLock(ship, parts, capacity, tick);
    }

    private static int countActivePhaseStickers(ServerSubLevel ship) {
        int count = 0;
        // Only loaded plot chunks are scanned, so stickers in unloaded chunks add nothing.
        for (PlotChunkHolder holder : ship.getPlot().getLoadedChunks()) {
            LevelChunk chunk = holder.getChunk();
            if (chunk == null) continue;
            for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                if (blockEntity instanceof PhaseStickerBlockEntity lock && lock.isEngaged()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Entities matching {@code member} whose bounding-box center lies inside ship-local
     * {@code zone}, grown per entity by {@link #grownZone}. Candidates come from
     * {@link #zoneWorldBounds}.
     */
    public static List<Entity> entitiesInZone(ServerLevel level, BlockPos pos, AABB zone,
                                              Predicate<? super Entity> member) {
        List<Entity> out = new ArrayList<>();
        // zoneWorldBounds serves as the coarse entity query. The exact oriented test then rejects
        // candidates inside those bounds but outside the rotated zone.
        for (Entity e : level.getEntitiesOfClass(Entity.class, zoneWorldBounds(level, pos, zone), member)) {
            // The zone is grown per entity, so the centre test behaves like a partial overlap
            // test. Example: a 0.6-wide, 1.8-tall entity grows the zone by 0.3 on every axis.
            AABB grown = grownZone(zone, e.getBoundingBox());
            Vec3 c = e.getBoundingBox().getCenter();
            if (inFieldZone(level, pos, grown, c.x, c.y, c.z)) out.add(e);
        }
        return out;
    }

    /**
     * A projectile entering a stasis zone: the part of its movement that reaches the zone, the
     * world-space normal of the entered face, and the ship-local contact point on that face.
     */
    public record ZoneCrossing(Projectile projectile, Vec3 toZone,
                               Vec3 normal, Vec3 localContact, Direction face) {}

    /**
     * Projectiles matching {@code member} within {@code maxOutsideTravel} of the zone that are
     * inside its grown box (reported at the nearest face with zero movement) or whose movement
     * this tick enters it (reported at the entry face with the movement up to the entry point).
     */
    public static List<ZoneCrossing> projectilesCrossingZone(ServerLevel level, BlockPos pos, AABB zone,
                                                             double maxOutsideTravel,
                                                             Predicate<? super Projectile> member) {
        List<ZoneCrossing> out = new ArrayList<>();
        // The scan box is widened by the farthest outside distance allowed, so fast projectiles
        // that start outside the zone can still be found.
        AABB scan = zoneWorldBounds(level, pos, zone).inflate(maxOutsideTravel);
        for (Projectile projectile : level.getEntitiesOfClass(Projectile.class, scan, member)) {
            AABB box = grownZone(zone, projectile.getBoundingBox());
            Vec3 currentCenter = projectile.getBoundingBox().getCenter();
            Vec3 current = worldToBlockFrame(level, pos, currentCenter);
            // Already inside: reported at the nearest face of the grown box with zero movement, so
            // the caller sees a stop at the contact.
            if (box.contains(current)) {
                Direction face = nearestFace(box, current);
                // The contact is projected onto the un-grown zone, so it lies on the real zone
                // face even though the grown box was tested.
                Vec3 entry = onFace(zone, current, face);
                out.add(new ZoneCrossing(
                        projectile, Vec3.ZERO, faceNormal(level, pos, face), entry, face));
                continue;
            }
            Vec3 movement = projectile.getDeltaMovement();
            Vec3 from = currentCenter;
            Vec3 to = from.add(movement);
            Vec3 local0 = worldToBlockFrame(level, pos, from);
            Vec3 local1 = worldToBlockFrame(level, pos, to);
            // The movement segment is clipped in the block frame against the grown box. No hit
            // means the projectile neither enters nor touches the zone this tick.
            BlockHitResult hit = AABB.clip(List.of(box), local0, local1, BlockPos.ZERO);
            if (hit == null) continue;
            double traveled = local0.distanceTo(hit.getLocation());
            double fullDistance = local0.distanceTo(local1);
            // The world movement is scaled by the fraction of the segment before the hit. Example:
            // movement 3 long with a hit after 1 gives one third of the movement.
            Vec3 entryMovement = movement.scale(traveled / fullDistance);
            Direction face = hit.getDirection();
            Vec3 entry = onFace(zone, hit.getLocation(), face);
            out.add(new ZoneCrossing(
                    projectile, entryMovement, faceNormal(level, pos, face), entry, face));
        }
        return out;
    }

    /** {@code p} clamped into {@code zone} and then placed on the plane of {@code face}. */
    private static Vec3 onFace(AABB zone, Vec3 p, Direction face) {
        // Example: zone x from 0 to 4, point (5, 2, 1) and face EAST clamp x to 4, then place it
        // on the x = 4 plane.
        Direction.Axis axis = face.getAxis();
        double plane = face.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? zone.max(axis) : zone.min(axis);
        return new Vec3(
                Math.clamp(p.x, zone.minX, zone.maxX),
                Math.clamp(p.y, zone.minY, zone.maxY),
                Math.clamp(p.z, zone.minZ, zone.maxZ))
                .with(axis, plane);
    }

    /** A block-frame contact point on a zone face, and that face. */
    public record ZoneContact(Vec3 localContact, Direction face) {}

    /**
     * The zone face nearest to the world point (ties fall to the first face in
     * {@link Direction#values()} order), with the point placed on that face in the block frame.
     */
    public static ZoneContact zoneContact(Level level, BlockPos pos, AABB zone, Vec3 point) {
        Vec3 local = worldToBlockFrame(level, pos, point);
        Direction face = nearestFace(zone, local);
        return new ZoneContact(onFace(zone, local, face), face);
    }

    /** {@code face}'s outward normal in world space under the current pose of {@code pos}'s ship. */
    private static Vec3 faceNormal(Level level, BlockPos pos, Direction face) {
        // The face normal is rotated by the ship orientation only, so it is a unit world
        // direction.
        return worldDirection(level, pos, Vec3.atLowerCornerOf(face.getNormal()));
    }

    private static Direction nearestFace(AABB zone, Vec3 local) {
        // UP is only the initial value. The first face checked always replaces it, since every gap
        // is below MAX_VALUE.
        Direction best = Direction.UP;
        double bestGap = Double.MAX_VALUE;
        for (Direction face : Direction.values()) {
            Direction.Axis axis = face.getAxis();
            // The gap is the distance from the point to the face plane, measured inward. It is
            // negative when the point is outside past that face, which then wins as nearest.
            double gap = face.getAxisDirection() == Direction.AxisDirection.POSITIVE
                    ? zone.max(axis) - local.get(axis) : local.get(axis) - zone.min(axis);
            // Strict less-than keeps the earlier face on a tie, in Direction.values() order,
            // starting with DOWN then UP.
            if (gap < bestGap) { bestGap = gap; best = face; }
        }
        return best;
    }

    /**
     * Cap on how far an entity's size may grow a zone on each side.
     */
    private static final double ENTITY_BOUND_MARGIN = 0.3D;

    private static AABB grownZone(AABB zone, AABB bounds) {
        // Grow each axis by half the entity's size on that axis, at most ENTITY_BOUND_MARGIN.
        return zone.inflate(
                Math.min((bounds.maxX - bounds.minX) * 0.5, ENTITY_BOUND_MARGIN),
                Math.min((bounds.maxY - bounds.minY) * 0.5, ENTITY_BOUND_MARGIN),
                Math.min((bounds.maxZ - bounds.minZ) * 0.5, ENTITY_BOUND_MARGIN));
    }

    /**
     * Gives the ship under {@code pos} an instant velocity change of {@code speed} along the
     * ship-local {@code localDir}, plus the spin that change causes when applied at the block.
     */
    public static void dashShip(Level level, BlockPos pos, Vec3 localDir, double speed) {
        // A non-positive speed returns before any lookup, so nothing is applied.
        if (speed <= 0) return;
        if (!(subLevelAt(level, pos) instanceof ServerSubLevel ship)) return;
        RigidBodyHandle handle = RigidBodyHandle.of(ship);
        MassData md = ship.getMassTracker();
        if (!handle.isValid() || md == null || md.isInvalid()) return;
        // The direction is normalized, so only speed sets the size of the change, whatever length
        // localDir has.
        Vector3d localV = new Vector3d(localDir.x, localDir.y, localDir.z).normalize().mul(speed);
        Vec3 block = Vec3.atCenterOf(pos);
        // The lever arm runs from the centre of mass to the block centre, both in plot
        // coordinates, which is the frame of the inertia tensor.
        Vector3d arm = new Vector3d(block.x, block.y, block.z).sub(md.getCenterOfMass());
        // The angular change is the inverse inertia applied to r x (m v). Example: v = (2,0,0), r
        // = (0,1,0) and mass 10 give r x v = (0,0,-2), scaled to (0,0,-20) before the inverse
        // inertia.
        Vector3d localW = md.getInverseInertiaTensor().transform(arm.cross(localV, new Vector3d()).mul(md.getMass()));
        Quaterniondc orientation = ship.logicalPose().orientation();
        // Both changes are rotated into world space, so the ship-local direction follows the
        // current orientation.
        handle.addLinearAndAngularVelocity(orientation.transform(localV), orientation.transform(localW));
    }

    /** Per-tick winch pull: an impulse from the winch block's current world center toward
     * {@code target}, converted to the ship-local frame. */
    public static void pullShipToward(Level level, BlockPos winch, Vec3 target, double impulsePerTick) {
        if (impulsePerTick <= 0) return;
        if (!(subLevelAt(level, winch) instanceof ServerSubLevel ship)) return;
        RigidBodyHandle handle = RigidBodyHandle.of(ship);
        if (!handle.isValid()) return;
        // The winch's current world centre is used, so the pull direction follows the ship's
        // motion each tick.
        Vec3 block = blockWorldCenter(level, winch);
        Vec3 direction = target.subtract(block);
        double distance = direction.length();
        // Below 0.001 blocks the direction is undefined, so no pull is applied.
        if (distance < 0.001D) return;
        Vector3d world = new Vector3d(
                direction.x / distance, direction.y / distance, direction.z / distance)
                .mul(impulsePerTick);
        Vector3d local = ship.logicalPose().orientation().transformInverse(world, new Vector3d());
        // The impulse is applied linearly, through the body rather than at the winch, so it causes
        // no spin.
        handle.applyLinearImpulse(local);
    }

    /**
     * {@code localDir} rotated by the orientation of the ship under {@code pos}. Off a ship it
     * is returned unchanged.
     */
    public static Vec3 worldDirection(Level level, BlockPos pos, Vec3 localDir) {
        if (!(subLevelAt(level, pos) instanceof SubLevel s)) return localDir;
        // Only the rotation is applied. Translation and scale are ignored, so this suits normals
        // and directions, not points.
        Vector3d d = s.logicalPose().orientation().transform(new Vector3d(localDir.x, localDir.y, localDir.z));
        return new Vec3(d.x, d.y, d.z);
    }

    /**
     * A world position expressed in the frame of the ship under {@code pos}. Off a ship it is
     * the identity.
     */
    public static Vec3 worldToBlockFrame(Level level, BlockPos pos, Vec3 world) {
        SubLevel s = subLevelAt(level, pos);
        // Used by the zone helpers so their tests run in the same frame as the ship-local zone
        // boxes.
        return s != null ? s.logicalPose().transformPositionInverse(world) : world;
    }

    /** The inverse of {@link #worldToBlockFrame}. Off a ship it is the identity. */
    public static Vec3 blockFrameToWorld(Level level, BlockPos pos, Vec3 local) {
        SubLevel s = subLevelAt(level, pos);
        return s != null ? s.logicalPose().transformPosition(local) : local;
    }

    /** World-space center of the block at {@code pos}, on or off a ship. */
    public static Vec3 blockWorldCenter(Level level, BlockPos pos) {
        SubLevel s = subLevelAt(level, pos);
        // The block's own plot centre is transformed, unlike worldPosition, which returns the
        // ship's pose origin.
        Vec3 local = Vec3.atCenterOf(pos);
        return s != null ? s.logicalPose().transformPosition(local) : local;
    }

    /** Render twin of {@link #blockWorldCenter}: client sub-levels use their interpolated
     * render pose, others their logical pose. */
    public static Vec3 blockWorldCenterRender(Level level, BlockPos pos, float partialTicks) {
        SubLevel s = subLevelAt(level, pos);
        Vec3 local = Vec3.atCenterOf(pos);
        if (s == null) return local;
        // Client sub-levels interpolate between ticks by partialTicks. Any other sub-level falls
        // back to its logical pose for the current tick.
        Pose3dc pose = s instanceof ClientSubLevelAccess client ? client.renderPose(partialTicks) : s.logicalPose();
        return pose.transformPosition(local);
    }

    /** Render-time world position of a plot-frame point of the ship under {@code nearBlock}. */
    public static Vec3 localPointWorldRender(Level level, BlockPos nearBlock,
                                             Vec3 localPoint, float partialTicks) {
        SubLevel sub = subLevelAt(level, nearBlock);
        // Off a ship the point is returned as is, taken to be a world point already.
        if (sub == null) return localPoint;
        Pose3dc pose = sub instanceof ClientSubLevelAccess client ? client.renderPose(partialTicks) : sub.logicalPose();
        return pose.transformPosition(localPoint);
    }

    /** Render-time x scale of the ship under {@code pos}; 1 off a ship. */
    public static double shipScaleRender(Level level, BlockPos pos, float partialTicks) {
        SubLevel sub = subLevelAt(level, pos);
        if (sub == null) return 1.0;
        Pose3dc pose = sub instanceof ClientSubLevelAccess client ? client.renderPose(partialTicks) : sub.logicalPose();
        // Only the x component of the pose scale is returned.
        return pose.scale().x();
    }

    /** Render-time dock point: {@code worldContact} taken into the connector's ship frame with
     * its logical pose, then back out with its render pose. {@code null} unless the connector
     * is on a client sub-level. */
    public static Vec3 dockPointRender(Level level, BlockPos connector, Vec3 worldContact,
                                       float partialTicks) {
        SubLevel connectorSub = subLevelAt(level, connector);
        // Server sub-levels, or no ship, return null instead of a point.
        if (!(connectorSub instanceof ClientSubLevelAccess connectorAccess)) return null;
        // The logical pose maps the contact in and the render pose maps it out, so the dock point
        // follows the smoothed on-screen motion of the ship.
        return connectorAccess.renderPose(partialTicks)
                .transformPosition(worldToShip(connectorSub, worldContact));
    }

    /** Render-time orientation of the client sub-level under {@code pos}; identity otherwise. */
    public static Quaternionf shipRenderOrientation(Level level, BlockPos pos,
                                                    float partialTicks) {
        SubLevel sub = subLevelAt(level, pos);
        if (!(sub instanceof ClientSubLevelAccess access)) return new Quaternionf();
        Quaterniondc q = access.renderPose(partialTicks).orientation();
        // The double quaternion is narrowed to float for rendering. Off a client sub-level the
        // result is a new identity rotation.
        return new Quaternionf((float) q.x(), (float) q.y(), (float) q.z(), (float) q.w());
    }

}
