/*
 * Drives four client-side joint angles that the renderer reads each frame. Every client tick,
 * clientTick resolves a nearby apex through a cached position, with a full scan at most once every
 * 40 ticks. When the apex qualifies, it builds a claw target from game time alone and turns it
 * into joint angles with AnomalyArmIK.solve. Each lerp then chases its angle exponentially.
 * Because the target depends only on the apex and the game time, every arm under the same apex
 * aims at the same point in the same cycle. In the same step, the current pulse strength is
 * published to ClientApexPulse under the anomaly centre's packed position.
 */
package com.syneza.create_riftborne.content.apex.manipulator;

import com.syneza.create_riftborne.client.ClientSide;
import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.content.apex.ApexBaseBlockEntity;
import com.syneza.create_riftborne.content.apex.ClientApexPulse;
import com.syneza.create_riftborne.index.RiftborneBlockEntities;

import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Anomaly Manipulator arm. On the client it finds a tier-2 apex centred above it and,
 * while that apex is at max level with room in its ichor buffer, runs a harvest cycle
 * keyed off game time: each cycle picks a seeded point around the anomaly, dives the
 * claw down (smootherstep), pulses, and returns. Otherwise the arm eases back to rest.
 */
public class AnomalyManipulatorBlockEntity extends BlockEntity {

    @SuppressWarnings("unused")
    private static final boolean DEBUG_FOLLOW_LOOK = false;

    /**
     * The rest pose, in degrees, that the arm returns to whenever it has no target.
     */
    private static final float REST_BASE = 0;
    private static final float REST_LOWER = 135;
    private static final float REST_UPPER = 45;
    private static final float REST_HEAD = 0;

    private static final double CHASE_SPEED = 0.4;

    /**
     * The scan covers a 21-block cube around the arm, which is 9261 positions.
     */
    private static final int SEARCH_RADIUS = 10;
    private static final int RESCAN_INTERVAL = 40;
    /**
     * The anomaly centre must be strictly above the arm and at most this many blocks higher.
     */
    private static final int MAX_ANOMALY_HEIGHT = 12;

    /** Length of one harvest cycle, in ticks. */
    public static final int HARVEST_PERIOD = 80;
    /** Cycle fraction until which the claw holds before diving. */
    private static final double ROTATE_END = 0.25;

    /** Cycle fraction at which the dive peaks and the return begins. */
    private static final double PULL_END = 0.8;
    /** Tick within the cycle at which the dive peaks. */
    public static final int HARVEST_YANK_TICK = Math.round(64);
    /**
     * At the peak of the pull, the target sits this many blocks below the anomaly centre.
     */
    private static final double YANK_REACH = 2.5;
    /** Horizontal reach of the harvest offset around the anomaly, blocks. */
    private static final double MAX_OFFSET = 1.5;
    /**
     * A pulse is non-zero only within 0.05 of the cycle (4 ticks) of PULL_END, so it is seen at
     * ticks 61 to 67 of each cycle.
     */
    private static final double PULSE_HALF_WIDTH = 0.05;
    private static final double TRACK_RANGE = 24.0;
    private static final double AIM_DISTANCE = 20.0;

    private final LerpedFloat baseAngle = LerpedFloat.angular().startWithValue(REST_BASE);
    private final LerpedFloat lowerArmAngle = LerpedFloat.angular().startWithValue(REST_LOWER);
    private final LerpedFloat upperArmAngle = LerpedFloat.angular().startWithValue(REST_UPPER);
    private final LerpedFloat headAngle = LerpedFloat.angular().startWithValue(REST_HEAD);

    private BlockPos apexBasePos;
    private int rescanCooldown;

    public AnomalyManipulatorBlockEntity(BlockPos pos, BlockState state) {
        super(RiftborneBlockEntities.ANOMALY_MANIPULATOR.get(), pos, state);
    }

    /**
     * These return the live lerps, which the renderer samples with partialTicks.
     */
    public LerpedFloat getBaseAngle() { return baseAngle; }
    public LerpedFloat getLowerArmAngle() { return lowerArmAngle; }
    public LerpedFloat getUpperArmAngle() { return upperArmAngle; }
    public LerpedFloat getHeadAngle() { return headAngle; }

    public static void clientTick(Level level, BlockPos pos, BlockState state,
                                  AnomalyManipulatorBlockEntity be) {
        ApexBaseBlockEntity apex = be.resolveApex(level, pos);

        Vec3 target = null;
        // Without a qualifying apex, target stays null, the arm eases back to its rest angles, and
        // no pulse is published.
        if (apex != null && apex.isAtMaxLevel() && !apex.isIchorBufferFull()) {
            long now = level.getGameTime();
            target = harvestTarget(apex, now);

            double pull = pullAmount(now);
            // Particles appear only where the pull is above 0.1, which is roughly the middle of
            // the dive and the start of the return.
            if (pull > 0.1) be.emitHarvestParticles(apex, pull);

            // Publish this tick's pulse strength, keyed by the anomaly position.
            ClientApexPulse.put(apex.boxCenter().asLong(), (float) pulseAmount(now));
        }

        float tBase = REST_BASE, tLower = REST_LOWER, tUpper = REST_UPPER, tHead = REST_HEAD;
        if (target != null) {
            // The solver's result is read as base, lower arm, upper arm and head, in that order.
            float[] angles = AnomalyArmIK.solve(pos, target);
            tBase = angles[0];
            tLower = angles[1];
            tUpper = angles[2];
            tHead = angles[3];
        }

        // Chasing every tick smooths out the jump in target when a new cycle picks a new azimuth.
        chase(be.baseAngle, tBase);
        chase(be.lowerArmAngle, tLower);
        chase(be.upperArmAngle, tUpper);
        chase(be.headAngle, tHead);
    }

    private ApexBaseBlockEntity resolveApex(Level level, BlockPos armPos) {
        // The cached position is checked every tick. If the apex there is gone or no longer
        // centred over the arm, the cache is cleared and the code falls through to the cooldown.
        if (apexBasePos != null) {
            if (level.getBlockEntity(apexBasePos) instanceof ApexBaseBlockEntity apex && centersOn(apex, armPos)) {
                return apex;
            }
            apexBasePos = null;
        }
        // After a miss, the arm waits up to 40 ticks before scanning again, so it does not scan
        // the cube every tick.
        if (rescanCooldown > 0) {
            rescanCooldown--;
            return null;
        }
        // The cooldown is reset before the scan, so a failed scan also waits a full interval.
        rescanCooldown = RESCAN_INTERVAL;
        for (BlockPos p : BlockPos.betweenClosed(
                armPos.offset(-SEARCH_RADIUS, -SEARCH_RADIUS, -SEARCH_RADIUS),
                armPos.offset(SEARCH_RADIUS, SEARCH_RADIUS, SEARCH_RADIUS))) {
            if (level.getBlockEntity(p) instanceof ApexBaseBlockEntity apex && centersOn(apex, armPos)) {
                // betweenClosed reuses one mutable position, so it is copied before being cached.
                apexBasePos = p.immutable();
                return apex;
            }
        }
        return null;
    }

    private static boolean centersOn(ApexBaseBlockEntity apex, BlockPos armPos) {
        // The apex must be tier 2 and centred on the arm's own column. For example, with the arm
        // at y 64, a centre at y 76 qualifies, but one at y 77 or y 64 does not.
        if (apex.getTier() != 2) return false;
        BlockPos c = apex.boxCenter();
        return c.getX() == armPos.getX() && c.getZ() == armPos.getZ()
                && c.getY() > armPos.getY() && c.getY() - armPos.getY() <= MAX_ANOMALY_HEIGHT;
    }

    /** Client-local look target: where the nearby player is looking, or null if out of range. */
    @SuppressWarnings("unused")
    private static Vec3 lookTarget(Level level, BlockPos armPos) {
        Player player = ClientSide.player();
        if (player == null) return null;
        if (player.distanceToSqr(armPos.getX() + 0.5, armPos.getY() + 0.5, armPos.getZ() + 0.5) > TRACK_RANGE * TRACK_RANGE)
            return null;
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0f).scale(AIM_DISTANCE));
        BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, player));
        return hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
    }

    /**
     * The claw target for this cycle: a point around the anomaly's centre at a
     * hash-derived azimuth and radius (seeded from the cycle index, at most
     * {@link #MAX_OFFSET}), lowered by the current pull amount times {@link #YANK_REACH}.
     */
    private static Vec3 harvestTarget(ApexBaseBlockEntity apex, long gameTime) {
        Vec3 anomaly = Vec3.atCenterOf(apex.boxCenter());
        // floorDiv gives one cycle index per 80 ticks. The horizontal point is therefore fixed for
        // the whole cycle, and only the height changes with the pull.
        long cycle = Math.floorDiv(gameTime, HARVEST_PERIOD);
        double azimuth = hash01(cycle) * Math.PI * 2.0;
        // The radius draws a second hash value, using the cycle index mixed with a fixed constant,
        // and lands in 0.525 to 1.5 blocks.
        double radius = (0.35 + 0.65 * hash01(cycle ^ 0x9E3779B97F4A7C15L)) * MAX_OFFSET;
        double pull = pullAmount(gameTime);
        return anomaly.add(Math.cos(azimuth) * radius, -YANK_REACH * pull, Math.sin(azimuth) * radius);
    }

    /** Zero until {@link #ROTATE_END}, smootherstep up to 1 at {@link #PULL_END}, then back down to 0. */
    private static double pullAmount(long gameTime) {
        // Example: tick 42 gives f = 0.525, so (0.525 - 0.25) / 0.55 = 0.5 and a pull of 0.5. Tick
        // 72 gives f = 0.9, so 1 - smoother(0.5) = 0.5.
        double f = (gameTime % HARVEST_PERIOD) / (double) HARVEST_PERIOD;
        if (f < ROTATE_END) return 0.0;
        if (f < PULL_END) return smoother((f - ROTATE_END) / (PULL_END - ROTATE_END));
        return 1.0 - smoother((f - PULL_END) / (1.0 - PULL_END));
    }

    /** A short quadratic pulse centred on {@link #PULL_END}, peaking at 1. */
    private static double pulseAmount(long gameTime) {
        double f = (gameTime % HARVEST_PERIOD) / (double) HARVEST_PERIOD;
        double d = Math.abs(f - PULL_END);
        if (d >= PULSE_HALF_WIDTH) return 0.0;
        // Example: tick 62 has d = 0.025, so x = 0.5 and the pulse is 0.25.
        double x = 1.0 - d / PULSE_HALF_WIDTH;
        return x * x;
    }

    private static double smoother(double x) {
        // The clamp keeps inputs outside 0..1 at the end values. The polynomial 6x^5 - 15x^4 +
        // 10x^3 has zero slope and zero curvature at both ends.
        x = Math.clamp(x, 0.0, 1.0);
        return x * x * x * (x * (x * 6.0 - 15.0) + 10.0);
    }

    /** MurmurHash3 finalizer: uniform 0..1 from a cycle index. */
    private static double hash01(long n) {
        n ^= n >>> 33;
        n *= 0xFF51AFD7ED558CCDL;
        n ^= n >>> 33;
        n *= 0xC4CEB9FE1A85EC53L;
        n ^= n >>> 33;
        // The top 53 bits, scaled by 2^-53, give a double in [0, 1).
        return (n >>> 11) * 0x1.0p-53;
    }

    /** CLIENT ONLY: end-rod wisps falling from below the anomaly during the pull. */
    private void emitHarvestParticles(ApexBaseBlockEntity apex, double hump) {
        if (level == null) return;
        Vec3 anomaly = ShipPhysics.blockWorldCenter(level, apex.boxCenter());
        RandomSource rng = level.random;
        // This gives 1 particle at low pull and up to 4 at full pull; for example, a hump of 0.5
        // gives 1 + 1 = 2.
        int count = 1 + (int) (hump * 3);
        for (int i = 0; i < count; i++) {
            // Offsets are within ±0.75 blocks. Each particle spawns half a block below the centre,
            // drifts outward at 2% of its offset and falls at 0.06 per tick.
            double ox = (rng.nextDouble() - 0.5) * MAX_OFFSET;
            double oz = (rng.nextDouble() - 0.5) * MAX_OFFSET;
            level.addParticle(ParticleTypes.END_ROD,
                    anomaly.x + ox, anomaly.y - 0.5, anomaly.z + oz,
                    ox * 0.02, -0.06, oz * 0.02);
        }
    }

    private static void chase(LerpedFloat angle, double target) {
        // The target is set and the chaser advanced once, so this must run exactly once per client
        // tick per joint.
        angle.chase(target, CHASE_SPEED, LerpedFloat.Chaser.EXP);
        angle.tickChaser();
    }
}
