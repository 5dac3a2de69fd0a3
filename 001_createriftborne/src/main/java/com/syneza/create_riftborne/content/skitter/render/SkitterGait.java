/*
 * Drives client-side foot animation for Skitters. onClientTick advances one gait per live entity
 * each tick, and renderers read foot points, stretch, tuck and air values through the indexed
 * getters, using the partial tick to interpolate. Each update finds ship-relative velocity and
 * advances one shared phase by distance travelled plus turning. It then sends every leg down one
 * of four branches: docked, retracted, airborne or walking. A walking leg starts a step when its
 * group's phase enters the swing window or it drifts too far, and it arcs toward a raycast target.
 * The ship field is set at the top of update, so footTarget, groundAt and wallAt read the ship
 * resolved in that same call.
 */
package com.syneza.create_riftborne.content.skitter.render;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterLayout;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.syneza.create_riftborne.content.skitter.client.SkitterStepSound;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Per-Skitter cosmetic foot IK. Legs are split into two groups ({@link SkitterLayout#group}) that run
 * half a cycle apart on a shared gait phase, so one group swings while the other stays planted. Foot
 * targets are projected onto the real surface with {@link ClipContext} raycasts, also on Sable ships.
 */
public final class SkitterGait {
    /** Probe from this far above the body's Y…. */
    static final double PROBE_UP = 1.2;
    /** …down to this far below it. Total range 3.8 blocks. */
    static final double PROBE_DOWN = 2.6;
    /** Highest accepted ground hit above the body's Y when probing on a ship. */
    static final double STEP_ACCEPT = 1.05;
    /** Depth below the body's Y at which a wall is searched for when no ground is found. */
    static final double WALL_GRIP_DEPTH = 0.5;

    /**
     * Per-entity gait instances, keyed by entity id, so each Skitter keeps its own phase and foot state
     * across frames. Pruned to currently-live entities each client tick ({@link #onClientTick}).
     */
    private static final Map<Integer, SkitterGait> INSTANCES = new HashMap<>();

    /**
     * This entity's stable gait, keyed by entity id. The instance also records the owning entity's UUID;
     * if the same id comes back bound to a different UUID, the stale gait is discarded and a fresh one
     * started.
     */
    public static SkitterGait forEntity(Skitter e) {
        UUID uuid = e.getUUID();
        SkitterGait g = INSTANCES.get(e.getId());
        // A missing entry, or one recorded for another UUID, is replaced, so a reused entity id
        // never inherits another Skitter's feet.
        if (g == null || !uuid.equals(g.owner)) {
            g = new SkitterGait();
            g.owner = uuid;
            INSTANCES.put(e.getId(), g);
        }
        return g;
    }

    /** A standalone gait for preview rendering: it re-plants feet sooner and plays no step sounds. */
    public static SkitterGait createPreview() {
        // This instance is never put in INSTANCES, so onClientTick neither advances nor prunes it;
        // whoever holds it must call update.
        SkitterGait g = new SkitterGait();
        g.previewSettle = true;
        return g;
    }

    /**
     * Read in update: it cuts the forced-step drift limit from 2.0 to 0.4 step triggers and
     * suppresses step sounds.
     */
    private boolean previewSettle = false;
    private UUID owner;

    /**
     * Advances the gait of every live {@link Skitter} in the client level and prunes instances whose
     * Skitter is gone. Clears everything when there is no level.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        // With no level (for example, between worlds), no instance survives, so every Skitter seen
        // afterwards starts a fresh gait.
        if (level == null) { INSTANCES.clear(); return; }
        Set<Integer> live = new HashSet<>();
        for (Entity ent : level.entitiesForRendering()) {
            if (ent instanceof Skitter s) {
                live.add(s.getId());
                // Advance this Skitter's own gait every tick it exists, independent of whether a renderer
                // draws it, so its state keeps running while it is off screen.
                forEntity(s).update(s, s.getX(), s.getY(), s.getZ(), s.yBodyRot);
            }
        }
        // An id dropped here gets a newly seeded gait through forEntity if the entity shows up
        // again.
        INSTANCES.keySet().retainAll(live);
    }

    /** Foot state of a single leg. */
    private static final class Leg {
        Vec3 planted = Vec3.ZERO, plantedPrev = Vec3.ZERO; // the point, and last tick's point (lerped for rendering)
        Vec3 stepFrom = Vec3.ZERO, stepTo = Vec3.ZERO;
        /**
         * progress runs 0..1 while a step moves the foot from stepFrom to stepTo; 1 means planted
         * with no step active, which is why a new leg starts at 1.
         */
        double progress = 1, stretch = 0;  // stretch: 0 = foot exactly under the hip, 1 = at max reach
        double tuck = 0;                   // 0 = walking stance … 1 = fully retracted (docked/submerged)
        double air = 0;                    // 0 = grounded stance … 1 = airborne (jump) pose
        // Captured foot point, held while the lock is set. False = no lock.
        boolean airLock = false;
        double airLockX, airLockY, airLockZ;
        // false until the first plant lands, so a fresh gait doesn't all snap from the origin
        boolean init = false;
    }

    private static Leg[] makeLegs(int n) {
        Leg[] a = new Leg[n];
        for (int i = 0; i < n; i++) a[i] = new Leg();
        return a;
    }

    /**
     * Sized from the layout at construction; update rebuilds it if the layout's leg count changes,
     * which discards all foot state.
     */
    private Leg[] legs = makeLegs(SkitterLayout.legCount());

    // Last tick's body position, for velocity.
    private long lastTick = Long.MIN_VALUE;
    private double prevX, prevZ;
    /** Shared gait phase, advanced by distance travelled, wrapped at 1. */
    private double gaitPhase = 0;

    // --- Footstep sound ---
    /** Body yaw last tick, to count turning in place as travel. */
    private double prevYaw = Double.NaN;
    /** Gait phase last tick, to detect a leg group crossing its plant point. */
    private double prevGaitPhase = Double.NaN;
    /** Ticks until the next footstep may sound, so the pairs don't clatter every tick. */
    private int stepJointCooldown = 0;
    /**
     * Each tick closes 30% of the gap to the raw velocity: with a steady 0.2 blocks/tick from rest
     * it reads 0.06, then 0.102.
     */
    private double smVelX, smVelZ; // smoothed velocity so stride tracks speed without per-tick snap

    // --- Ship-relative tracking: while the Skitter rides a Sable sub-level, its velocity is taken from the
    // plot position so the ship's own motion doesn't drive the gait. ---
    private SubLevel ship;
    private double prevPlotX, prevPlotZ;
    /**
     * False until a plot sample exists, so the first tick on a ship reports zero plot velocity
     * instead of a jump from a stale point.
     */
    private boolean havePlot;

    // --- Jump air pose: edge-detected on takeoff and held until landing. ---
    /** Grounded last tick, so a jump latches only on takeoff. */
    private boolean wasGrounded = true;
    /** Set on a jump's takeoff, cleared only once the Skitter is on the ground again. */
    private boolean jumping = false;

    /**
     * Advances every leg by one game tick. {@code by} is the body's Y: the probe anchor for the ground scan,
     * while the hip joint (the IK origin) sits {@link SkitterTuning#hipHeight()} above it.
     */
    public void update(Skitter s, double bx, double by, double bz, float bodyYawDeg) {
        // Game time drives the once-per-tick guard below, so extra calls within one tick do not
        // advance the gait twice.
        long gt = s.level().getGameTime();
        // Resolve the sub-level this Skitter rides (null over open terrain).
        ship = ShipPhysics.trackingShip(s);
        // The search box is the body inflated by footReach, so a ship the feet could reach counts
        // even when the Skitter is not tracked on it.
        if (ship == null) ship = ShipPhysics.shipNear(s.level(), s.getBoundingBox().inflate(footReach())); // nearby ship fallback
        double restX = SkitterTuning.restX;
        double restZ = SkitterTuning.restZ;
        double top = SkitterTuning.hipHeight();
        // Fold the body's world yaw into each foot's body-relative offset.
        double yr = Math.toRadians(bodyYawDeg);
        double cos = Math.cos(yr), sin = Math.sin(yr);

        int n = SkitterLayout.legCount();
        // A layout change snaps every foot straight onto its target and marks it init, so no leg
        // animates in from Vec3.ZERO.
        if (legs.length != n) {
            legs = makeLegs(n);
            for (int i = 0; i < n; i++) {
                LegAnchor a = anchor(i, bx, bz, cos, sin, restX, restZ);
                legs[i].planted = footTarget(s, a.hipX(), by + top, a.hipZ(), a.wx(), by, a.wz()); // IK toward the hip above the body
                legs[i].plantedPrev = legs[i].planted;
                legs[i].init = true;
            }
            prevX = bx; prevZ = bz; // seed, so the first tick doesn't see a phantom jump
        }
        // The ship lookup and any leg rebuild above still run on a repeated call in the same tick;
        // only the motion update is skipped.
        if (gt == lastTick) return; // already advanced this game tick
        // The very first tick has no previous position, so velocity is taken as zero.
        double vx = lastTick == Long.MIN_VALUE ? 0 : bx - prevX;
        double vz = lastTick == Long.MIN_VALUE ? 0 : bz - prevZ;
        prevX = bx; prevZ = bz;
        lastTick = gt;
        // Gait motion is ship-relative: use the plot delta when riding a sub-level, else the world delta.
        Vec3 plot = ship != null ? ShipPhysics.plotPosition(s) : null;
        if (plot != null) {
            // The plot delta replaces the world delta, so a moving ship does not make the legs
            // walk.
            vx = havePlot ? plot.x - prevPlotX : 0; // first latched tick has no prior plot point -> no phantom jump
            vz = havePlot ? plot.z - prevPlotZ : 0;
            prevPlotX = plot.x; prevPlotZ = plot.z; havePlot = true;
        } else {
            havePlot = false; // back on open terrain -> the next ship tick re-seeds rather than jumping
        }

        // Submerged -> legs retract over deep ground; docked -> fully tucked stance.
        boolean submerged = s.getSwim(1.0F) > 0.05;
        boolean docked = s.isDocked();

        // ---- Stride + step ----
        // The stride scales with the reference pair count over this layout's pair count, clamped.
        double pairsRatio = SkitterTuning.strideRefPairs / SkitterLayout.pairs();
        // For example, strideRefPairs 4 over 2 pairs gives a stride of 2.0, and any ratio above 3
        // is held at 3.
        double stride = Math.clamp(pairsRatio, 0.5, 3.0);
        double stepTrig = SkitterTuning.stepTrigger * stride;
        double stepRate = SkitterTuning.stepPerTick;
        double stepArc = SkitterTuning.stepHeight;

        smVelX += (vx - smVelX) * 0.3;
        smVelZ += (vz - smVelZ) * 0.3;
        double speed = Math.sqrt(smVelX * smVelX + smVelZ * smVelZ);
        // Turning in place: fold the yaw rate in as an equivalent tangential distance so the legs still walk.
        double yawDelta = Double.isNaN(prevYaw) ? 0 : Math.abs(Mth.wrapDegrees(bodyYawDeg - prevYaw));
        prevYaw = bodyYawDeg;
        // For example, 20 degrees is 0.349 rad; with a larger rest offset of 1.0 that counts as
        // 0.349 blocks of walking.
        double yawWalk = Math.toRadians(yawDelta) * Math.max(restX, restZ); // rad -> front-foot arc distance
        // Raw (unsmoothed) travel this tick, translation plus turn, decides whether the Skitter counts as moving.
        double rawTravel = Math.sqrt(vx * vx + vz * vz) + yawWalk;
        // The raw value is used so the gait stops at once when motion stops, while the smoothed
        // speed is still decaying.
        boolean moving = rawTravel > 1e-4;
        // Speed-scaled stride, floored and capped at strideMaxFrac.
        double speedMult = Mth.clamp(speed / Math.max(0.01, SkitterTuning.strideRefSpeed), 0.35,
                Math.max(1.0, SkitterTuning.strideMaxFrac));
        double stepLen = stepTrig * speedMult;
        // Aim steps ahead along the smoothed heading.
        double lead = SkitterTuning.stepBias * stepLen;
        // The lead follows the smoothed heading and is zero when not moving, which also avoids
        // dividing by a near-zero speed.
        double leadX = moving && speed > 1e-6 ? smVelX / speed * lead : 0;
        double leadZ = moving && speed > 1e-6 ? smVelZ / speed * lead : 0;
        double moveMag = speed + yawWalk; // combined travel + turn-rate motion (block-equivalents)
        double swingFrac = Mth.clamp(SkitterTuning.swingFrac, 0.1, 0.5);
        // One full cycle covers the swept stride over the non-swing share of the cycle.
        double rawCycleDist = ((SkitterTuning.stepBias + SkitterTuning.backReach) * stepLen) / (1 - swingFrac);
        // The 0.05 floor keeps a tiny stepLen from turning small movements into huge phase jumps.
        double cycleDist = Math.max(0.05, rawCycleDist);
        double advance = moveMag / cycleDist;
        gaitPhase = (gaitPhase + advance) % 1.0;
        // Step-sound debounce: only ticks down.
        if (stepJointCooldown > 0) stepJointCooldown--;
        // Footstep cue: a group sounds when its phase wraps past its plant point this tick. Only on solid
        // ground, never in preview.
        boolean footedGround = s.onGround() && !s.isOnRideableFluid();
        if (footedGround && !previewSettle && advance > 1e-5 && !Double.isNaN(prevGaitPhase)
                && SkitterTuning.stepVolume > 0.0) {
            for (int g = 0; g < 2; g++) {
                // Group 1 is read half a cycle ahead; a wrap shows as the phase dropping, for
                // example from 0.95 to 0.03.
                double cur = (gaitPhase + g * 0.5) % 1.0;
                double prev = (prevGaitPhase + g * 0.5) % 1.0;
                if (cur < prev && stepJointCooldown <= 0) { // crossed plant point this tick (debounced)
                    SkitterStepSound.play(s);
                    // The cooldown is shared by both groups, so a second crossing in the same tick
                    // stays silent unless stepMinInterval is below 1.
                    stepJointCooldown = Math.max(0, (int) SkitterTuning.stepMinInterval);
                }
            }
        }
        // Stored even when no sound could play, so the next tick compares against this tick's
        // phase.
        prevGaitPhase = gaitPhase;
        // onGround is authoritative: grounded -> clear, else arm on a fresh upward rise from the ground.
        boolean airborne = !s.onGround();
        if (!airborne) {
            jumping = false;
        } else if (wasGrounded && s.getDeltaMovement().y > 0.1) {
            jumping = true;
        }
        wasGrounded = !airborne;
        double jumpTgt = jumping ? 1.0 : 0.0; // air pose target while a jump owns the legs
        for (int i = 0; i < n; i++) {
            Leg l = legs[i];
            // Copied before any branch changes planted, so foot(i, partialTick) interpolates
            // exactly this tick's movement.
            l.plantedPrev = l.planted;
            LegAnchor a = anchor(i, bx, bz, cos, sin, restX, restZ);
            if (docked) {
                // Docked: ease the tuck to 1 and hold every foot at its anchor at body height.
                double step = Math.max(0.01, SkitterTuning.swimRetractRate);
                // Moves by at most the retract rate per tick; with a rate of 0.1, the tuck goes
                // from 0 to 1 in ten ticks.
                l.tuck += Mth.clamp(1.0 - l.tuck, -step, step);
                l.planted = new Vec3(a.wx(), by, a.wz()); // re-anchor so undocking doesn't start from a stale point
                l.plantedPrev = l.planted;
                l.progress = 1;
                l.stretch = 0;
                l.init = true;
            } else {
            Vec3 plantTarget = footTarget(s, a.hipX(), by + top, a.hipZ(), a.wx(), by, a.wz());
            // Retract only while submerged and the plant target sits below the body.
            double tuckTgt = submerged && plantTarget.y <= by - 0.1 ? 1.0 : 0.0;
            double stepT = Math.max(0.01, SkitterTuning.swimRetractRate);
            l.tuck += Mth.clamp(tuckTgt - l.tuck, -stepT, stepT);
            // Near-full retraction pins the foot at its anchor and cancels any step in progress.
            if (l.tuck > 0.98) {
                // Fully retracted: rest at body height on a rideable fluid, else at the target's height.
                double restY = s.isOnRideableFluid() ? by : plantTarget.y;
                l.planted = new Vec3(a.wx(), restY, a.wz());
                l.plantedPrev = l.planted;
                l.progress = 1;
                l.stretch = 0;
                l.init = true;
            } else {
                // Jump air pose: ease toward 1 on takeoff, back to 0 on landing.
                l.air += Mth.clamp(jumpTgt - l.air, -0.25, 0.25);
                if (l.air > 0.5) {
                    // Airborne: every foot follows its target directly.
                    l.planted = plantTarget;
                    l.progress = 1;
                    l.stretch = 0;
                } else if (!l.init) {
                    l.planted = plantTarget;
                    l.plantedPrev = l.planted;
                    l.init = true;
                    l.stretch = 0;
                } else {
                    // This leg's position in the shared cycle, offset by half a cycle per group.
                    double p = (gaitPhase + SkitterLayout.group(i) * 0.5) % 1.0;
                    if (l.progress < 1) {
                        // Advance the active step; the floor of half the step rate lets slow steps still finish.
                        l.progress = Math.min(1, l.progress + Math.max(advance / swingFrac, stepRate * 0.5));
                        // The end point is probed again every tick, so a swinging foot follows the
                        // body and the ground as they move.
                        l.stepTo = footTarget(s, a.hipX(), by + top, a.hipZ(), a.wx() + leadX,
                                by, a.wz() + leadZ);
                        if (l.progress >= 1) l.planted = l.stepTo;
                        else l.planted = l.stepFrom.lerp(l.stepTo, l.progress)
                                .add(0, Math.sin(Math.PI * l.progress) * stepArc, 0);
                    } else {
                        // Preview re-plants much sooner than a live gait.
                        double drift = plantTarget.distanceTo(l.planted);
                        // Drift is measured in step triggers: with stepTrig 0.8, a live gait
                        // forces a step beyond 1.6 blocks and a preview beyond 0.32.
                        double backLimit = previewSettle ? 0.4 : 2.0;
                        // A foot hanging at the bottom of the probe range re-grips once ground is back in reach.
                        double groundCap = by - PROBE_DOWN + 0.001;
                        // A foot left at the probe bottom over a void counts as stranded once its
                        // target rises above that floor.
                        boolean stranded = l.planted.y <= groundCap && plantTarget.y > groundCap;
                        // && binds tighter than ||: a scheduled step needs movement, the swing
                        // window and drift over 20% of stepTrig, while a large drift or a stranded
                        // foot forces a step on its own.
                        if (moving && p < swingFrac && drift > stepTrig * 0.2 || drift > stepTrig * backLimit
                                || stranded) {
                            // Begin a step: scheduled while moving, or forced by a large drift or a re-grip.
                            l.stepFrom = l.planted;
                            l.stepTo = footTarget(s, a.hipX(), by + top, a.hipZ(), a.wx() + leadX,
                                    by, a.wz() + leadZ);
                            l.progress = 0;
                        }
                    }
                    // Horizontal distance between the target and the planted foot, relative to the base stride.
                    double ddx = plantTarget.x - l.planted.x, ddz = plantTarget.z - l.planted.z;
                    // Capped at 1, so a renderer reading it gets 0..1 even when the foot lags
                    // further than stepTrig.
                    l.stretch = Math.min(1, Math.sqrt(ddx * ddx + ddz * ddz) / stepTrig);
                }
            }
            } // close the docked if/else above
        }
    }

    /** A leg's world foot anchor (where it steps toward) and its hip joint (the IK origin). */
    private static LegAnchor anchor(int leg, double bx, double bz, double cos, double sin,
                                    double restX, double restZ) {
        // World foot anchor: the rest footprint rotated by the body yaw.
        double dx = SkitterLayout.sx(leg) * restX;
        double dz = SkitterLayout.sz(leg) * restZ;
        double wx = bx + dx * cos - dz * sin;
        double wz = bz + dx * sin + dz * cos;
        // Hip joint, where the IK chain starts: the hip offsets from SkitterTuning, negated on Z.
        double hx = SkitterLayout.sx(leg) * SkitterTuning.hipXblk();
        // The hip's Z offset takes the opposite sign of the layout's sz, unlike the foot anchor
        // above.
        double hz = -SkitterLayout.sz(leg) * SkitterTuning.hipZblk();
        double hipX = bx + hx * cos - hz * sin;
        double hipZ = bz + hx * sin + hz * cos;
        return new LegAnchor(wx, wz, hipX, hipZ);
    }

    /** A leg's world stride anchor plus the hip joint that is the IK origin. */
    private record LegAnchor(double wx, double wz, double hipX, double hipZ) {}

    /** Max foot-anchor distance from the Skitter's origin; bounds the ship search and the wall scan. */
    private static double footReach() {
        // 1.5 blocks of margin beyond the larger rest offset; this sets both the ship search box
        // and the wall scan radius.
        return Math.max(SkitterTuning.restX, SkitterTuning.restZ) + 1.5;
    }

    /** Leg count of this animator. */
    public int legCount() {
        return legs.length;
    }

    /** Current foot point for leg {@code i}, world space. */
    public Vec3 foot(int i) {
        // Indexes at or beyond legCount return Vec3.ZERO instead of throwing.
        return i < legs.length ? legs[i].planted : Vec3.ZERO;
    }

    /** Latch leg {@code i}'s air lock at the given point. Call again to re-capture. */
    public void captureAirLock(int i, double wx, double wy, double wz) {
        // Stored per leg and reported through airLocked and airLockX/Y/Z; it lasts until
        // clearAirLock, or until a layout change rebuilds the legs.
        if (i < legs.length) { Leg l = legs[i]; l.airLock = true; l.airLockX = wx; l.airLockY = wy; l.airLockZ = wz; }
    }

    /** Release leg {@code i}'s air lock. */
    public void clearAirLock(int i) {
        if (i < legs.length) legs[i].airLock = false;
    }

    /**
     * Out-of-range indexes read as unlocked with zero coordinates.
     */
    public boolean airLocked(int i) { return i < legs.length && legs[i].airLock; }
    public double airLockX(int i) { return i < legs.length ? legs[i].airLockX : 0; }
    public double airLockY(int i) { return i < legs.length ? legs[i].airLockY : 0; }
    public double airLockZ(int i) { return i < legs.length ? legs[i].airLockZ : 0; }

    /**
     * Foot {@code i} at {@code partialTick} — lerped between last tick's plant and this one,
     * so the foot glides instead of moving in tick steps.
     */
    public Vec3 foot(int i, float partialTick) {
        if (i >= legs.length) return Vec3.ZERO;
        Leg l = legs[i];
        // partialTick 0 gives last tick's plant and 1 gives this tick's.
        return l.plantedPrev.lerp(l.planted, partialTick);
    }

    /** Leg {@code i}'s current stance stretch 0..1 (0 = foot under the hip). */
    public double stretch(int i) {
        return i < legs.length ? legs[i].stretch : 0;
    }

    /** Leg {@code i}'s tuck 0..1 (0 = walking, 1 = fully retracted/docked). */
    public double tuck(int i) {
        return i < legs.length ? legs[i].tuck : 0;
    }

    /** Leg {@code i}'s air ramp 0..1 (0 = grounded stance, 1 = airborne pose). */
    public double air(int i) {
        return i < legs.length ? legs[i].air : 0;
    }

    /**
     * Projects a foot onto the surface below its anchor. Without ground in the probe range it takes a
     * nearby wall, else hangs at the bottom of the range. Off a ship, the segment from the hip to that
     * point is then clipped against world collision so the leg stops at the first block face.
     */
    private Vec3 footTarget(Skitter s, double hipX, double hipY, double hipZ,
                            double groundX, double baseY, double groundZ) {
        // Order of preference: ground under the anchor, then a nearby wall, then a point hanging
        // at the probe bottom.
        Vec3 foot = groundAt(s, groundX, baseY, groundZ);
        if (foot == null) {
            Vec3 wall = wallAt(s, groundX, baseY, groundZ);
            if (wall != null) return wall;
            foot = new Vec3(groundX, baseY - PROBE_DOWN, groundZ); // open void below — hang at the probe bottom
        }
        // On a ship the foot skips the hip-to-foot clip, so only off a ship does the leg stop at
        // the first block face.
        if (ship != null) return foot;
        // Clipping from the hip means a block between hip and foot shortens the leg instead of
        // letting it pass through.
        BlockHitResult segHit = s.level().clip(new ClipContext(new Vec3(hipX, hipY, hipZ), foot,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, s));
        return segHit.getType() == HitResult.Type.BLOCK ? segHit.getLocation() : foot;
    }

    /**
     * Vertical probe for ground at {@code (x, z)} from above to below {@code baseY}. On a ship both the ship's
     * blocks and the world are probed and the highest hit within the accepted band wins.
     */
    @Nullable
    private Vec3 groundAt(Skitter s, double x, double baseY, double z) {
        Vec3 from = new Vec3(x, baseY + PROBE_UP, z);
        Vec3 to = new Vec3(x, baseY - PROBE_DOWN, z);
        if (ship != null) {
            // For a body at Y 64, hits count from 61.4 up to 65.05, while the probe itself starts
            // at 65.2.
            double lo = baseY - PROBE_DOWN;
            double hi = baseY + STEP_ACCEPT;
            Double groundY = null;
            // The ray is moved into the ship's frame to hit ship blocks, and the hit is brought
            // back to world space before the band check.
            BlockHitResult shipHit = s.level().clip(new ClipContext(ShipPhysics.worldToShip(ship, from),
                    ShipPhysics.worldToShip(ship, to), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, s));
            if (shipHit.getType() == HitResult.Type.BLOCK) {
                double y = ShipPhysics.shipToWorld(ship, shipHit.getLocation()).y;
                if (y >= lo && y <= hi) groundY = y;
            }
            BlockHitResult worldHit = s.level().clip(new ClipContext(from, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, s));
            if (worldHit.getType() == HitResult.Type.BLOCK) {
                double y = worldHit.getLocation().y;
                // Of the ship hit and the world hit, the higher accepted one wins, so a deck above
                // terrain takes priority.
                if (y >= lo && y <= hi && (groundY == null || y > groundY)) groundY = y;
            }
            return groundY != null ? new Vec3(x, groundY, z) : null;
        }
        BlockHitResult hit = s.level().clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, s));
        // Only the hit's Y is used, so the foot keeps the exact anchor X and Z even if the ray
        // ends on a block edge.
        return hit.getType() == HitResult.Type.BLOCK ? new Vec3(x, hit.getLocation().y, z) : null;
    }

    /** Nearest wall point around the foot anchor, in the world and, when on a ship, in the ship's frame. */
    @Nullable
    private Vec3 wallAt(Skitter s, double x, double baseY, double z) {
        // The wall is sought half a block below the body's Y, so the grip point sits beside the
        // body rather than at the hips.
        Vec3 aim = new Vec3(x, baseY - WALL_GRIP_DEPTH, z);
        double reach = footReach();
        Vec3 world = nearestWall(s.level(), aim, reach);
        if (ship != null) {
            Vec3 plot = nearestWall(s.level(), ShipPhysics.worldToShip(ship, aim), reach);
            if (plot != null) { Vec3 pw = ShipPhysics.shipToWorld(ship, plot);
                // When both frames find a wall, the one closer to the aim point is kept.
                if (world == null || pw.distanceToSqr(aim) < world.distanceToSqr(aim)) world = pw; }
        }
        return world;
    }

    /**
     * Nearest point to {@code aim} on the collision bounds of a block in {@code aim}'s Y layer within
     * {@code reach}, or null if none. Only boxes spanning {@code aim}'s height count.
     */
    @Nullable
    private static Vec3 nearestWall(Level level, Vec3 aim, double reach) {
        // Scans a square of side 2r+1 in one Y layer; with reach 3.0 that is 7 by 7 blocks.
        int r = Mth.ceil(reach);
        int ax = Mth.floor(aim.x), ay = Mth.floor(aim.y), az = Mth.floor(aim.z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        Vec3 best = null;
        // Starting at reach squared means blocks whose nearest point lies beyond reach are never
        // picked.
        double bestD = reach * reach;
        // Horizontal-only scan at the aim's own Y layer.
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            pos.set(ax + dx, ay, az + dz);
            VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
            if (shape.isEmpty()) continue;
            AABB box = shape.bounds().move(pos);
            // A box must span the aim height, so slabs or carpets below that height are not taken
            // as walls.
            if (aim.y < box.minY || aim.y > box.maxY) continue;
            // Clamping the aim into the box's horizontal extent gives the box's closest point to
            // the aim at that height.
            Vec3 p = new Vec3(Math.clamp(aim.x, box.minX, box.maxX), aim.y,
                    Math.clamp(aim.z, box.minZ, box.maxZ));
            double d = p.distanceToSqr(aim);
            if (d < bestD) { bestD = d; best = p; }
        }
        return best;
    }
}
