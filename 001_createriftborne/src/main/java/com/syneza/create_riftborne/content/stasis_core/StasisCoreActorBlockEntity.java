/*
 * Drives a stasis core's hover on the Sable sub-level it sits in. Each game tick, sable$tick
 * computes the capped joined lift fractions from the uncapped active fraction and publishes them
 * through a volatile field. Each physics tick, sable$physicsTick reads the active fraction and
 * switches auto friction on when the horizontal speed reaches the configured cap. It then calls
 * ShipPhysics.applyHoverForce with the config gains and those cached lifts. The height setpoint
 * that call returns is kept and passed back in on the next physics tick.
 */
package com.syneza.create_riftborne.content.stasis_core;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3d;

/** The hover physics half of the stasis core, acting on the sub-level it sits in. */
public class StasisCoreActorBlockEntity extends StasisCoreBlockEntity implements BlockEntitySubLevelActor {

    /**
     * NaN means no height is being held. It resets whenever the active fraction drops to zero, so
     * the next activation starts from a fresh setpoint.
     */
    private double setpointY = Double.NaN;
    /**
     * Handed to applyHoverForce on every physics tick and kept between ticks.
     */
    private final Vector3d prevCenterOfMass = new Vector3d();

    /** Joined lifts, computed on the tick and read on the physics tick. */
    private volatile List<ShipPhysics.JoinedLift> joinedLifts = List.of();

    public StasisCoreActorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void sable$tick(ServerSubLevel subLevel) {
        // Cache the capped joined fractions for the physics tick.
        double fraction = uncappedActiveFraction();
        // A whole new list is assigned each time, never modified in place, so the physics tick
        // always reads a complete list through the volatile field.
        joinedLifts = fraction > 0.0
                ? ShipPhysics.cappedJoinedFractions(subLevel, fraction) : List.of();
    }

    @Override
    public void sable$physicsTick(ServerSubLevel subLevel, RigidBodyHandle handle, double timeStep) {
        double fraction = getActiveFraction();
        // Inactive: clear the setpoint and release auto friction before returning, so neither
        // carries over to the next activation.
        if (fraction <= 0.0) {
            setpointY = Double.NaN;
            setAutoFrictionRaw(false);
            return;
        }

        // Auto friction engages once the horizontal speed reaches the configured cap.
        Vector3d vel = handle.getLinearVelocity(new Vector3d());
        // Only the horizontal speed counts; for example vx = 3 and vz = 4 give 5, and vertical
        // speed is ignored.
        boolean overCap = Math.hypot(vel.x, vel.z) >= RiftborneConfig.STASIS_CORE_AUTO_FRICTION_SPEED.get();
        setAutoFrictionRaw(overCap);

        // Friction applies when it is switched on or the ship is over the speed cap.
        double strength = (isFriction() || overCap)
                ? RiftborneConfig.STASIS_CORE_FRICTION.get() : 0.0;

        // The returned setpoint is stored and fed back in on the next physics tick.
        setpointY = ShipPhysics.applyHoverForce(subLevel, handle, timeStep, fraction, isShipWeightless(),
            RiftborneConfig.STASIS_CORE_COMPENSATION.get(),
            RiftborneConfig.STASIS_CORE_DAMPING.get(),
            setpointY, prevCenterOfMass,
            RiftborneConfig.STASIS_CORE_STIFFNESS.get(),
            RiftborneConfig.STASIS_CORE_HOLD_TOLERANCE.get(),
            strength,
            RiftborneConfig.STASIS_CORE_ATTITUDE_STIFFNESS.get(),
            RiftborneConfig.STASIS_CORE_ATTITUDE_DAMPING.get(),
            joinedLifts);
    }
}
