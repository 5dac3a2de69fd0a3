/*
 * Collects what the field blocks and phase stickers want done to ships during a game tick and
 * applies it on Sable's pre-physics tick. Stasis fields ask for a hold (gravity cancelled by a
 * fraction, a height spring, damping and optional friction that can follow the field's own ship),
 * repulsor fields ask for a push away from or along the field, and phase stickers ask for a world
 * lock of a whole assembly. Requests are kept by ship runtime id and must be renewed every tick;
 * one that is more than a tick old is dropped, and a dropped lock releases its constraints. Each
 * pre-physics event applies the fresh requests of its own level, scaled by the event's time step.
 * The held-height setpoints persist while a hold is renewed.
 */
package com.syneza.create_riftborne.compat;

import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/** Per-tick request queue for field holds, field pushes and sticker world locks on ships. */
public final class ShipHoldManager {

    private ShipHoldManager() {}

    /** Rate (per second, at full capacity) at which an over-heavy locked ship is slowed down. */
    private static final double OVERLOAD_DAMPING = 10.0;

    /** A stasis-field hold, plus the held height kept between ticks. */
    private static final class Hold {
        ServerSubLevel ship;
        double fraction, compensation, stiffness, damping, holdTolerance, friction;
        @Nullable ServerSubLevel carrier;
        boolean frictionMode;
        long tick = Long.MIN_VALUE;
        double setpointY = Double.NaN;
        final Vector3d lastCentreOfMass = new Vector3d();
    }

    private record Push(ServerSubLevel ship, Vec3 sourceCenter, @Nullable Vec3 forwardDir, double reach,
                        double floor, double shipPush, double fraction, long tick) {}

    /** A sticker world lock over an assembly, with the constraints placed for it. */
    private static final class Lock {
        ServerSubLevel ship;
        List<ServerSubLevel> parts = List.of();
        double capacity;
        long tick;
        final List<PhysicsConstraintHandle> constraints = new ArrayList<>();
    }

    /** Holds by ship runtime id. Concurrent, because the lift mixin reads it during physics. */
    private static final Map<Integer, Hold> HOLDS = new ConcurrentHashMap<>();
    /** Pushes by ship runtime id, then by source block, so each field pushes a ship once. */
    private static final Map<Integer, Map<BlockPos, Push>> PUSHES = new ConcurrentHashMap<>();
    private static final Map<Integer, Lock> LOCKS = new ConcurrentHashMap<>();

    /**
     * Asks that {@code ship} be held this tick. When several fields hold the same ship, the
     * strongest fraction wins and friction stays on if any of them has it on.
     */
    public static void requestHold(ServerSubLevel ship, double fraction, double compensation, double stiffness,
                                   double damping, double holdTolerance, double friction,
                                   @Nullable ServerSubLevel carrier, boolean frictionMode, long gameTime) {
        if (fraction <= 0.0) return;
        Hold hold = HOLDS.computeIfAbsent(ship.getRuntimeId(), k -> new Hold());
        boolean sameTick = hold.tick == gameTime;
        if (sameTick && hold.fraction >= fraction) {
            hold.frictionMode |= frictionMode;
            return;
        }
        hold.frictionMode = frictionMode || (sameTick && hold.frictionMode);
        hold.ship = ship;
        hold.fraction = fraction;
        hold.compensation = compensation;
        hold.stiffness = stiffness;
        hold.damping = damping;
        hold.holdTolerance = holdTolerance;
        hold.friction = friction;
        hold.carrier = carrier;
        hold.tick = gameTime;
    }

    /**
     * Asks that {@code ship} be pushed this tick, away from {@code sourceCenter} or along
     * {@code forwardDir}, falling off from full strength at the source to {@code floor} at
     * {@code reach}. A repeated request from the same source block replaces the earlier one.
     */
    public static void requestPush(ServerSubLevel ship, BlockPos source, Vec3 sourceCenter, @Nullable Vec3 forwardDir,
                                   double reach, double floor, double shipPush, double fraction, long gameTime) {
        if (fraction <= 0.0 || shipPush <= 0.0) return;
        PUSHES.computeIfAbsent(ship.getRuntimeId(), k -> new ConcurrentHashMap<>())
                .put(source.immutable(), new Push(ship, sourceCenter, forwardDir, reach, floor, shipPush, fraction, gameTime));
    }

    /**
     * Asks that the assembly {@code parts} of {@code ship} be pinned in place this tick. It is
     * locked with fixed constraints while its mass fits {@code capacity}, and only slowed down
     * otherwise.
     */
    public static void requestWorldLock(ServerSubLevel ship, List<ServerSubLevel> parts, double capacity, long tick) {
        Lock lock = LOCKS.computeIfAbsent(ship.getRuntimeId(), k -> new Lock());
        lock.ship = ship;
        lock.parts = List.copyOf(parts);
        lock.capacity = capacity;
        lock.tick = tick;
    }

    /** Whether a stasis field holds {@code ship} at the moment. */
    static boolean isHeld(ServerSubLevel ship) {
        Hold hold = HOLDS.get(ship.getRuntimeId());
        return hold != null && hold.ship == ship && hold.tick >= ship.getLevel().getGameTime() - 1;
    }

    /** Applies the fresh requests of the event's level and drops the stale ones. */
    public static void onPrePhysicsTick(ForgeSablePrePhysicsTickEvent event) {
        ServerLevel level = event.getLevel();
        double dt = event.getTimeStep();
        long now = level.getGameTime();

        for (Iterator<Hold> it = HOLDS.values().iterator(); it.hasNext(); ) {
            Hold hold = it.next();
            // A hold still being filled in by its first request is taken up on the next step.
            if (hold.ship == null || hold.ship.getLevel() != level) continue;
            if (hold.ship.isRemoved() || hold.tick < now - 1) {
                it.remove();
                continue;
            }
            applyHold(hold, dt);
        }

        for (Iterator<Map<BlockPos, Push>> it = PUSHES.values().iterator(); it.hasNext(); ) {
            Map<BlockPos, Push> bySource = it.next();
            bySource.values().removeIf(p -> p.ship().getLevel() == level && (p.ship().isRemoved() || p.tick() < now - 1));
            if (bySource.isEmpty()) {
                it.remove();
                continue;
            }
            // Several repulsors add up, each with its own source and falloff.
            for (Push p : bySource.values()) {
                if (p.ship().getLevel() != level) continue;
                RigidBodyHandle handle = RigidBodyHandle.of(p.ship());
                if (handle == null || !handle.isValid()) continue;
                ShipPhysics.pushShip(p.ship(), handle, dt, p.sourceCenter(), p.forwardDir(), p.reach(), p.floor(),
                        p.shipPush(), p.fraction());
            }
        }

        for (Iterator<Lock> it = LOCKS.values().iterator(); it.hasNext(); ) {
            Lock lock = it.next();
            if (lock.ship == null || lock.ship.getLevel() != level) continue;
            if (lock.ship.isRemoved() || lock.tick < now - 1) {
                release(lock);
                it.remove();
                continue;
            }
            applyLock(lock, dt);
        }
    }

    private static void applyHold(Hold hold, double dt) {
        ServerSubLevel ship = hold.ship;
        RigidBodyHandle handle = RigidBodyHandle.of(ship);
        if (handle == null || !handle.isValid()) return;
        // With friction on, the ship is stopped relative to the field's own ship rather than to
        // the world, so it travels along with it; the held height moves with the carrier too.
        Vector3d carrierVelocity = null;
        if (hold.frictionMode && hold.carrier != null && !hold.carrier.isRemoved() && hold.carrier != ship) {
            RigidBodyHandle carrierHandle = RigidBodyHandle.of(hold.carrier);
            if (carrierHandle != null && carrierHandle.isValid()) {
                carrierVelocity = carrierHandle.getLinearVelocity(new Vector3d());
                if (!Double.isNaN(hold.setpointY)) hold.setpointY += carrierVelocity.y * dt;
            }
        }
        double friction = hold.frictionMode ? hold.friction : 0.0;
        // As with the stasis core, the height is only held at full strength; a partial hold lets
        // the ship sink slowly, slowed by the damping.
        hold.setpointY = ShipPhysics.applyHoverForce(ship, handle, dt, hold.fraction, hold.fraction >= 1.0,
                hold.compensation, hold.damping, hold.setpointY, hold.lastCentreOfMass,
                hold.stiffness, hold.holdTolerance, friction, 0.0, 0.0, List.of());
        if (carrierVelocity != null && friction > 0) {
            // applyHoverForce took away this share of the ship's own horizontal velocity; giving
            // back the same share of the carrier's makes the friction act on the difference.
            double gain = Math.min(1.0, friction * dt) * hold.fraction;
            handle.addLinearAndAngularVelocity(
                    new Vector3d(carrierVelocity.x * gain, 0, carrierVelocity.z * gain), new Vector3d());
        }
    }

    private static void applyLock(Lock lock, double dt) {
        double mass = 0;
        for (ServerSubLevel part : lock.parts) {
            MassData md = part.getMassTracker();
            if (md != null && !md.isInvalid()) mass += md.getMass();
        }
        if (lock.capacity > 0 && mass <= lock.capacity) {
            // Light enough: pin every part with a fixed constraint, placed once and kept.
            if (lock.constraints.isEmpty()) {
                for (ServerSubLevel part : lock.parts) {
                    if (part.isRemoved()) continue;
                    PhysicsConstraintHandle handle = PhaseAnchor.lock(part.getLevel(), part);
                    if (handle != null) lock.constraints.add(handle);
                }
            }
            return;
        }
        // Too heavy (or no sticker engaged): no constraint, the assembly is only slowed down, the
        // more the closer its mass is to the capacity. Example: capacity 500 on a 1000 mass ship
        // removes min(1, 10 * 0.05 * 0.5) = 25% of its velocity over a 0.05 s step.
        release(lock);
        if (lock.capacity <= 0 || mass <= 0) return;
        double gain = Math.min(1.0, OVERLOAD_DAMPING * dt * lock.capacity / mass);
        for (ServerSubLevel part : lock.parts) {
            RigidBodyHandle handle = RigidBodyHandle.of(part);
            if (part.isRemoved() || handle == null || !handle.isValid()) continue;
            Vector3d linear = handle.getLinearVelocity(new Vector3d()).mul(-gain);
            Vector3d angular = handle.getAngularVelocity(new Vector3d()).mul(-gain);
            handle.addLinearAndAngularVelocity(linear, angular);
        }
    }

    private static void release(Lock lock) {
        for (PhysicsConstraintHandle handle : lock.constraints) PhaseAnchor.unlock(handle);
        lock.constraints.clear();
    }

    /** Forgets every request and setpoint, so nothing carries into a later server. */
    public static void onServerStopped() {
        HOLDS.clear();
        PUSHES.clear();
        LOCKS.values().forEach(ShipHoldManager::release);
        LOCKS.clear();
    }
}
