/*
 * Makes the skitter follow its owner, with hysteresis: it starts beyond followStartDist and keeps
 * going until within followStopDist. canUse caches the owner, canContinueToUse re-checks it each
 * tick, and stop clears it and resets the walk. Each tick the skitter either teleports when 20 or
 * more blocks away or walks with a speed that ramps up with distance.
 */
package com.syneza.create_riftborne.content.skitter;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * Follow the owner around: engage once further than {@link SkitterTuning#followStartDist} and hold until within {@link SkitterTuning#followStopDist}, then stop.
 */
public class FollowOwnerGoal extends Goal {

    /** Past this distance, snap back instead of walking the whole way. */
    private static final double TELEPORT_DIST_SQR = 20.0 * 20.0;

    private final Skitter skitter;
    private final SkitterWalk walk = new SkitterWalk();
    private Player owner;

    public FollowOwnerGoal(Skitter skitter) {
        this.skitter = skitter;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (this.skitter.isStaying() || this.skitter.isVehicle() || !this.skitter.canMove()
                || this.skitter.isDocked()) return false;
        Player o = this.skitter.getOwner();
        double start = SkitterTuning.followStartDist;
        // Distances are compared squared, so start is squared rather than taking a square root.
        if (o == null || !o.isAlive() || o.isSpectator() || this.skitter.distanceToSqr(o) < start * start) return false;
        this.owner = o;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        if (this.skitter.isStaying() || this.skitter.isVehicle()) return false;
        // The owner is cached from canUse, so liveness and spectator mode must be re-checked here.
        if (this.owner == null || !this.owner.isAlive() || this.owner.isSpectator()) return false;
        if (!this.skitter.canMove() || this.skitter.isDocked()) return false;
        double stop = SkitterTuning.followStopDist;
        return this.skitter.distanceToSqr(this.owner) > stop * stop;
    }

    @Override
    public void stop() {
        this.owner = null;
        // Resetting the walk and zeroing forward input means the next run starts fresh and the
        // skitter does not keep drifting forward.
        this.walk.reset();
        this.skitter.getNavigation().stop();
        this.skitter.setZza(0f);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // This makes tick run every tick rather than at the goal selector's reduced rate, so speed
        // and walking stay smooth.
        return true;
    }

    @Override
    public void tick() {
        // Snap back if it got far away.
        if (this.skitter.distanceToSqr(this.owner) >= TELEPORT_DIST_SQR
                && this.skitter.teleportNear(this.owner)) {
            // After a successful teleport the old walk state no longer matches the new position;
            // if the teleport fails, the code falls through to walking.
            this.walk.reset();
            return;
        }
        // Speed ramps from the minimum up to full over followRamp blocks past the stop distance.
        double dist = Math.sqrt(this.skitter.distanceToSqr(this.owner));
        double stop = SkitterTuning.followStopDist;
        double ramp = Math.max(0.1, SkitterTuning.followRamp);
        // With stop 2, ramp 4 and dist 4, frac is 0.5, giving a speed halfway between the minimum
        // and full; the 0.1 floor on ramp avoids dividing by zero.
        double frac = Math.clamp((dist - stop) / ramp, 0.0, 1.0);
        double speed = SkitterTuning.followMinSpeed
                + (SkitterTuning.followSpeed - SkitterTuning.followMinSpeed) * frac;
        this.walk.walkTo(this.skitter, this.owner.position(), stop, speed);
    }
}
