/*
 * Computes the Apex shell's geometry and motion: the cell lists of the three rings, the shell's
 * per-tier scale and lift, the deploy-driven block scale, the collapse curve, and the spin and
 * tilt rotations. The ring cells are built once when the class loads and are held in RINGS order.
 * A ring-local cell from cells() becomes a world offset through toWorld, using angles from
 * leanRadians and spinRadians. toLocal inverts that same mapping for the same angles. Deploy
 * values scale the lift in centerOf, the block size in scaleAt and the size of each sway.
 */
package com.syneza.create_riftborne.content.apex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Shell geometry — three nested rings. A ring is a one-block-deep annulus of the
 * given diameter. Each ring has its own fixed tilt, spin and sway.
 *
 * The deploy value (0..1) drives both the shell's lift above the anchor and the
 * scale-up of its blocks from {@link #FOLDED_SCALE} to full size.
 */
public final class ApexShell {

    /** One shell ring — its diameter, a fixed tilt, and its own spin + sway. */
    public record Ring(int diameter, float tiltDegrees, float spinSpeed,
                       float swayDegrees, float swaySpeed) {}

    /** Rings largest first — index 0 is the outermost. Each wobbles on its own. */
    public static final Ring[] RINGS = {
            new Ring(19,   0f,  0.30f, 10f, 0.035f), // outermost — large, no tilt
            new Ring(15, 34f, -0.35f,  8f, 0.052f), // middle
            new Ring( 9, 68f,  0.40f, 12f, 0.071f), // innermost — small, leans far
    };

    /** Scale of a shell block before it has deployed — squashed toward the anchor. */
    public static final float FOLDED_SCALE = 0.15f;

    /** Half-width of a ring's band of cells, measured from its radius. */
    public static final double HALF_THICKNESS = 0.5;

    /**
     * Outer reach before scaling — the outermost ring's half-diameter plus one block.
     * Read from the rings so it can't drift from them.
     */
    public static final double OUTER_REACH = RINGS[0].diameter() / 2.0 + 1.0;

    /** Integer grid cells of each ring, in ring order — annulus, no centre. */
    private static final List<List<Vec3>> CELLS = new ArrayList<>();
    static {
        // Runs once at class initialisation and follows RINGS order, so cells(i) always belongs to
        // RINGS[i].
        for (Ring ring : RINGS) CELLS.add(circleOf(ring.diameter()));
    }

    /**
     * Only static members are used, so no instance is ever created.
     */
    private ApexShell() {}

    /** Selectable tier range. */
    public static final int MIN_TIER = 1, MAX_TIER = 2;

    public static final double MIN_SHELL_SHRINK = 0.0;
    public static final double SPIN_BOOST = 5.0;

    /** The formed shell's scale at full deploy — the reactor width relative to the reference reactor width. */
    public static double shellScale(int tier) {
        // Tier 1 gives 7 / 31 ≈ 0.226, and tier 2 gives 13 / 31 ≈ 0.419.
        return reactorSize(tier) / (double) RING_REFERENCE_REACTOR;
    }

    /** The ring's cell coordinates (index 0 = outermost) — for geometry-only callers. */
    public static List<Vec3> cells(int ringIndex) { return CELLS.get(ringIndex); }

    /**
     * This is the same centre-to-centre radius that circleOf uses, so diameter 19 gives 9.0 and
     * diameter 9 gives 4.0.
     */
    public static double radiusOf(Ring ring) { return (ring.diameter() - 1) / 2.0; }

    /** Scale of a shell block at a given deploy ∈ [0, 1] — folded toward the anchor, then up to full scale. */
    public static double scaleAt(double deploy) {
        // Deploy 0 gives 0.15, 0.5 gives 0.575 and 1 gives 1.0; the input is not clamped, so
        // values outside [0, 1] extrapolate.
        return Mth.lerp(deploy, FOLDED_SCALE, 1.0);
    }

    /** The collapse goal for an effective level: 0 up to level 5, rising linearly to 1 at level 9. */
    public static double collapseTargetFor(int effLevel) {
        // Double division, then a clamp: level 3 gives -0.5, clamped to 0; level 7 gives 0.5;
        // level 12 gives 1.75, clamped to 1.
        return net.minecraft.util.Mth.clamp((effLevel - 5) / 4.0, 0.0, 1.0);
    }

    /** Smootherstep ease for the collapse blend. */
    public static double easeCollapse(double c) {
        c = net.minecraft.util.Mth.clamp(c, 0.0, 1.0);
        // 6c⁵ − 15c⁴ + 10c³ in Horner form, so the slope is zero at both ends; c = 0.25 gives
        // about 0.104 and c = 0.5 gives 0.5.
        return c * c * c * (c * (c * 6 - 15) + 10);
    }

    /** Shrink factor as the shell collapses: 1 when open, 0 when fully collapsed. */
    public static float collapseShrink(double collapse) {
        // Lerping from 1 to 0 gives 1 minus the eased value, so a collapse of 0.25 shrinks to
        // about 0.896.
        return (float) net.minecraft.util.Mth.lerp(easeCollapse(collapse), 1.0, 0.0);
    }

    /**
     * Centre of the shell in world space — the anchor block's centre, raised by
     * {@link #shellHeight(int)} as the shell deploys.
     */
    public static Vec3 centerOf(BlockPos basePos, double deploy, int tier) {
        // X and Z stay at the block centre, and only Y rises; a base at Y 64 with tier 1 and
        // deploy 0.5 gives 64.5 + 3 × 0.5 = 66.0.
        return new Vec3(basePos.getX() + 0.5,
                basePos.getY() + 0.5 + shellHeight(tier) * deploy,
                basePos.getZ() + 0.5);
    }

    /** How far the shell rises at full deploy — half the reactor width, less the centre block. */
    public static double shellHeight(int tier) {
        // Tier 1 gives (7 − 1) / 2 = 3, and tier 2 gives 6.
        return (reactorSize(tier) - 1) / 2.0;
    }

    /** Reactor width for a tier: 7 for tier 1, 13 above. */
    public static int reactorSize(int tier) {
        // Any tier of 1 or below, including zero or negative values, maps to 7.
        if (tier <= 1) return 7;             // tier 1 — the 7×7 reactor
        // Every tier above 1, including tiers past MAX_TIER, maps to 13.
        return 13;                           // tier 2+ — the 13×13 reactor
    }

    /** The matching core anomaly size for a tier. */
    public static int anomalySize(int tier) {
        // Uses the same tier threshold as reactorSize.
        return tier <= 1 ? 4 : 10;
    }

    /** Reactor width the ring diameters are authored for. */
    private static final int RING_REFERENCE_REACTOR = 31;

    /** Cells of a flat ring: every grid point within half a block of the ring's radius. */
    private static List<Vec3> circleOf(int diameter) {
        // For the shipped odd diameters this radius is a whole number, so a cell on an axis at the
        // radius sits exactly on the band's centre line.
        double radius = (diameter - 1) / 2.0;

        List<Vec3> cells = new ArrayList<>();
        // A point with |x| or |z| above ceil(radius) lies at least radius + 0.5 away and falls
        // outside the band, so this square covers every candidate.
        int k = Mth.ceil(radius);
        for (int x = -k; x <= k; x++)
            for (int z = -k; z <= k; z++) {
                // Casting to double before squaring keeps the products in floating point.
                double dist = Math.sqrt((double) x * x + (double) z * z);
                // The test is inclusive, and the centre is never added for radii above 0.5; for
                // diameter 9 (radius 4), (3, 3) at 4.24 is kept and (1, 3) at 3.16 is dropped.
                if (Math.abs(dist - radius) <= HALF_THICKNESS) cells.add(new Vec3(x, 0, z));
            }
        // Every cell has y = 0, so the ring lies flat until toWorld tilts it.
        return cells;
    }

    /** Apply the spin then the tilt to a ring-local block offset. */
    public static Vec3 toWorld(Vec3 local, double leanRad, double swirlRad) {
        // First spins about the vertical axis by swirlRad; local (1, 0, 0) with swirl π/2 becomes
        // xs = 0, zs = −1.
        double a = Math.cos(swirlRad), b = Math.sin(swirlRad);
        double xs = local.x * a + local.z * b;
        double zs = -local.x * b + local.z * a;
        // Then tilts about the X axis by leanRad, which mixes only Y and Z, so the spun X carries
        // through unchanged.
        double c = Math.cos(leanRad), s = Math.sin(leanRad);
        return new Vec3(xs, local.y * c - zs * s, local.y * s + zs * c);
    }

    /** Undo the same tilt + spin — for mapping a world offset back into ring-local space. */
    public static Vec3 toLocal(Vec3 world, double leanRad, double swirlRad) {
        // Undoes the tilt first and the spin second, the reverse of toWorld's order, so
        // toLocal(toWorld(v)) returns v for the same angles.
        double c = Math.cos(-leanRad), s = Math.sin(-leanRad);
        double y = world.y * c - world.z * s;
        double z = world.y * s + world.z * c;
        double a = Math.cos(-swirlRad), b = Math.sin(-swirlRad);
        return new Vec3(world.x * a + z * b, y, -world.x * b + z * a);
    }

    /** The combined tilt — the ring's fixed tilt plus a sway that grows with deploy, bobbing in time. */
    public static double leanRadians(Ring ring, double time, double deploy) {
        // The sway amplitude is multiplied by deploy, so a folded shell keeps only its fixed tilt;
        // the middle ring at deploy 1 with a sine of 1 leans 34 + 8 = 42°.
        double bob = Math.sin(time * ring.swaySpeed()) * ring.swayDegrees() * deploy;
        return Math.toRadians(ring.tiltDegrees() + bob);
    }

    /**
     * Each ring's own spin about the vertical, scaled by deploy and wrapped to one
     * turn. The middle ring's negative speed makes it turn the other way.
     */
    public static double spinRadians(Ring ring, double ticks, double deploy) {
        // Java's % keeps the sign of the dividend, so a negative spin speed yields values in (−2π,
        // 0]; a deploy of 0 means no spin.
        return (ticks * ring.spinSpeed() * deploy) % (Math.PI * 2);
    }
}
