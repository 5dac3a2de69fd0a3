/*
 * Lets the nearest player within 32 blocks steer the skitter by holding the guide item and looking
 * at a point within 48 blocks. Each tick the look target is read again, so the skitter chases it
 * as it moves. The goal ends when the player dies, stops holding the item or gets beyond 40
 * blocks, or when the skitter cannot move.
 */
package com.syneza.create_riftborne.content.skitter;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Lead the skitter to a point: while a nearby player holds the guide item,
 * the skitter walks to the point they're looking at, stopping within a radius
 * of it, and follows whenever the target moves.
 * Walked by {@link SkitterWalk}.
 */
public class FollowStickGoal extends Goal {

    private final Skitter skitter;
    private final SkitterWalk walk = new SkitterWalk();
    private Player user;

    public FollowStickGoal(Skitter skitter) {
        this.skitter = skitter;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (this.skitter.isVehicle()) return false;             // ridden: yield
        if (!this.skitter.canMove()) return false;

        // The nearest player guides us if holding the guide item and looking somewhere.
        Player p = this.skitter.level().getNearestPlayer(this.skitter, 32);
        if (p == null) return false;
        if (!StickLook.holdingArrow(p)) return false;
        // A player holding the item but looking at nothing in range does not start the goal.
        if (StickLook.target(p, 48) == null) return false;       // no target in view
        this.user = p;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        if (this.user == null || !this.user.isAlive() || !StickLook.holdingArrow(this.user)) return false;
        // Allowing 40 blocks after starting at 32 leaves slack, so small movements don't toggle
        // the goal on and off.
        if (this.skitter.distanceToSqr(this.user) > 40 * 40) return false;
        return this.skitter.canMove();
    }

    @Override
    public void stop() {
        this.user = null;
        this.walk.reset();
        this.skitter.getNavigation().stop();
        // Setting the wanted position to the skitter's own spot at speed 0 stops the move control
        // pushing toward the last target.
        this.skitter.getMoveControl().setWantedPosition(this.skitter.getX(), this.skitter.getY(), this.skitter.getZ(), 0.0);
        this.skitter.setZza(0f);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        Vec3 t = StickLook.target(this.user, 48);
        // When the look target is lost mid-run, the goal stays active but issues no walk order
        // that tick.
        if (t == null) return;
        // Unlike the owner goal, no speed is passed here; the stop distance is
        // SkitterTuning.stopRadius.
        this.walk.walkTo(this.skitter, t, SkitterTuning.stopRadius);
    }
}
