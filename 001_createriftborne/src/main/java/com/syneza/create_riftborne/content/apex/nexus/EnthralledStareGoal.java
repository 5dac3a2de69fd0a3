/*
 * Drives an enthralled mob toward the nearest active Nexus and then up into its ball. Each tick
 * the goal re-resolves the nearest Nexus within the configured ascension range and points the
 * mob's gaze at the ball, 4.5 blocks above the anchor. The harvested-soul fraction from Ascension
 * picks the phase. Below 0.9 the mob pathfinds to within 6 blocks of the centre. From 0.9 on,
 * gravity is switched off and motion is set directly: it climbs until it is 1 block above the
 * anchor, then is pulled straight at the ball. Stopping the goal restores gravity.
 */
package com.syneza.create_riftborne.content.apex.nexus;

import com.syneza.create_riftborne.compat.NexusBoost;
import com.syneza.create_riftborne.config.RiftborneConfig;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.phys.Vec3;

/**
 * The leash: a marked mob fixes its eye on the nearest active Nexus and walks to a hold radius
 * around it; once most of its soul is harvested it floats up and is drawn into the ball.
 */
public class EnthralledStareGoal extends Goal {

    /** Stand this far from the Nexus centre (a small ring around it). */
    private static final double HOLD_RADIUS = 6.0;
    /** Walk speed, deliberately slower than a chase. */
    private static final double WALK_SPEED = 0.25;
    /** Above this soul-harvest fraction the mob floats instead of walking—its body lifts toward the ball. */
    private static final double FLOAT_START_FRACTION = 0.9;
    /** Height above the Nexus the mob climbs to before being drawn in. */
    public static final double FLOAT_HEIGHT = 1.0;
    /** Slow climb speed until the float height is reached. */
    public static final double RISE_SPEED = 0.05;
    /** Quick cinematic draw-in once the height is won. */
    public static final double DRAW_SPEED = 0.06;

    private final Mob mob;
    private BlockPos nexus;

    public EnthralledStareGoal(Mob mob) {
        this.mob = mob;
        // Claims the movement, look and jump flags so other goals that need them cannot run at the
        // same time.
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        // Sets the nexus field as a side effect; tick relies on it being non-null after this
        // returned true.
        if (!Ascension.isEnthralled(mob)) return false;
        nexus = NexusBoost.nearestActiveNexus(mob.level(), mob.position(),
                RiftborneConfig.ASCENSION_RANGE.get());
        return nexus != null;
    }

    /**
     * Because this re-runs canUse, the target is looked up again each tick and can switch to a
     * nearer active Nexus.
     */
    @Override
    public boolean canContinueToUse() {
        // Drops out as soon as the mark or the Nexus is gone.
        return canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Forces tick every game tick, so the rise and draw speeds below are per-tick distances.
        return true;
    }

    @Override
    public void tick() {
        // Adding 0.5 to X and Z targets the centre of the anchor block rather than its corner.
        double cx = nexus.getX() + 0.5;
        double cz = nexus.getZ() + 0.5;
        // The ball's centre above the Nexus anchor.
        double ballY = nexus.getY() + ApexNexusBlockEntity.BALL_HEIGHT + 0.5;
        // Gaze is set every tick, before the phase branch, so the mob faces the ball while walking
        // and while floating.
        mob.getLookControl().setLookAt(cx, ballY, cz);

        // Take ownership of movement and gaze from the brain.
        mob.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        // Clearing the brain's walk and look memories keeps brain-driven mobs from overriding the
        // navigation and look set here.
        mob.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);

        double soulValue = Ascension.soulValue(mob);
        // A soul value of 0 forces a fraction of 0, so such a mob stays in the walking phase; the
        // minimum keeps overshoot at 1.0.
        double fraction = soulValue > 0.0 ? Math.min(1.0, Ascension.soulHarvested(mob) / soulValue) : 0.0;

        if (fraction < FLOAT_START_FRACTION) {
            // Gravity is restored each walking tick, which undoes any float left from an earlier
            // tick.
            mob.setNoGravity(false);
            // Below the lift: walk to a ring around the base.
            double dx = mob.getX() - cx;
            double dz = mob.getZ() - cz;
            // Compares squared horizontal distance to 36; e.g. dx 5, dz 4 gives 41, so the mob
            // walks, while dx 3, dz 4 gives 25 and it stops.
            if (dx * dx + dz * dz > HOLD_RADIUS * HOLD_RADIUS) {
                double attr = mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
                // Dividing by the mob's speed attribute makes the effective speed about 0.25 for
                // any mob, e.g. attribute 0.5 gives modifier 0.5; a near-zero attribute falls back
                // to 1.0.
                double speedModifier = attr > 1.0e-4 ? (WALK_SPEED / attr) : 1.0;
                mob.getNavigation().moveTo(cx, nexus.getY(), cz, speedModifier);
            } else {
                mob.getNavigation().stop();
            }
        } else {
            // Lift off and drift to the ball above: gravity off, driven motion (no pathfinding
            // vertically), all the way in until the ball swallows the body.
            mob.setNoGravity(true);
            // Pathfinding is stopped so it cannot fight the directly set motion below.
            mob.getNavigation().stop();
            // Climb first (until the height is won), then draw straight in.
            double heightGain = mob.getY() - nexus.getY();
            // Climbs only while the harvest is incomplete and the mob is under 1 block above the
            // anchor; a fraction of exactly 1.0 skips straight to the draw.
            if (fraction < 1.0 && heightGain < FLOAT_HEIGHT) {
                // Rising straight up.
                mob.setDeltaMovement(0, RISE_SPEED, 0);
            } else {
                Vec3 target = new Vec3(cx, ballY, cz);
                Vec3 toward = target.subtract(mob.position());
                // The step is capped at 0.06 per tick; e.g. 3 blocks away the vector is scaled by
                // 0.06/3, and 0.02 away it lands exactly on the ball centre.
                double len = toward.length();
                mob.setDeltaMovement(len > 1.0e-3
                        ? toward.scale(Math.min(DRAW_SPEED, len) / len) : Vec3.ZERO);
            }
            // Marks the new velocity as an impulse so the directly set motion is sent to clients.
            mob.hasImpulse = true;
        }
    }

    @Override
    public void stop() {
        // Clearing the target and restoring gravity lets a mob released mid-float fall normally.
        nexus = null;
        mob.getNavigation().stop();
        mob.setNoGravity(false);
    }
}
