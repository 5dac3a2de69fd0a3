/*
 * Chooses the material of one pillar block by testing the spot's flags and depths in a fixed
 * priority order inside pick. Built pillars go straight to masonry. Natural blocks are tested in
 * this order: pond and basin crust on flat tops, giant and island tops, crust on breaks, a giant's
 * shell, pockets, ore, bands, and finally stone. No state is kept, so the result depends only on
 * the rules, the spot, the field and the coordinates. Every random choice comes from field.random
 * keyed by cell or block coordinates and a salt, or from field.patchNoise at some scale.
 */
package com.syneza.create_riftborne.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Picks the material of a pillar block from the same field that shapes the rock. Built pillars
 * get masonry and rings. Natural pillars get crust, cracks, ponds, veins, pockets and bands.
 */
public final class RiftPillarMaterials {

    /// Size of one ore cell, in blocks.
    private static final int ORE_CELL = 6;

    /// Size of one pocket cell, in blocks.
    private static final int POCKET_CELL = 10;

    /// How deep inside the rock, both from the side and from a break, a pocket may open.
    private static final double POCKET_DEPTH = 2.5;

    /// Below this facing, the downward roof of a pillar no longer takes the crust.
    private static final double DOWN_FACING = -0.35;

    /// Side depth at which a basin turns into pond.
    private static final double POND_RIM = 1.5;

    private static final double POND_BED = 3.0;

    private static final double POND_ROUNDNESS = 0.5;

    /// How strongly the noise moves an island pond's shore line.
    private static final double POND_WOBBLE = 10.0;

    /// Scale of the shore noise.
    private static final int POND_GRAIN = 4;

    /// How far inside the rim an island pond's shore sits.
    private static final double POND_INSET = 4.5;

    /// How far past the shore an island basin still gets the alternate crust.
    private static final double POND_SHORE = 2.0;

    /// Share of an island top's interior laid as {@link Material#CRUST_ALT}.
    private static final double ISLAND_PALE_SHARE = 0.3;

    /// Side depth within which an island top counts as its edge.
    private static final double ISLAND_EDGE = 1.2;

    /// Noise threshold above which an island edge block counts as edge.
    private static final double EDGE_GAPS = -0.1;

    /// Share of an island edge laid as {@link Material#CRUST_ALT}.
    private static final double ISLAND_EDGE_PALE_SHARE = 0.2;

    /// Half-width of a vein line in the patch noise.
    private static final double VEIN_WIDTH = 0.05;

    private static final double GIANT_SKIN = 1.0;

    /// Size of one nest cell, in blocks.
    private static final int NEST_CELL = 12;

    /// Chance that a nest cell holds a nest.
    private static final double NEST_CELLS = 0.25;

    /// How far below a giant's cap the alternate crust streaks run.
    private static final double STREAK_LENGTH = 14.0;

    /// Size of one spot cell, in blocks.
    private static final int SPOT_CELL = 16;

    /// Chance that a spot cell holds a spot.
    private static final double SPOT_CELLS = 0.12;

    /** What a single pillar block is made of. */
    public enum Material {
        /** Plain interior. */
        STONE,
        /** A band along the pillar's axis. */
        BAND,
        /** The standard surface. */
        CRUST,
        /** The alternate surface. */
        CRUST_ALT,
        /** A crack in the surface. */
        CRACK,
        /** A mineral vein. */
        ORE,
        /** Masonry. */
        BUILT,
        /** Masonry ring. */
        BUILT_RING,
        /** Broken masonry. */
        BUILT_BROKEN,
        /** Pond fluid. */
        POND,
        /** A pocket inside the rock. */
        POCKET
    }

    /** The tunable parameters of the surface treatment. */
    public record Rules(double crustDepth, double crustAltShare, double crackChance, int bandEvery, double bandWidth,
            double oreCells, int ringEvery, double pocketCells) {
        /**
         * The band and ring periods are at least 2, so repeat never divides by zero. The shares
         * and chances are kept in 0 to 1 so they can be compared directly with rolls and rescaled
         * noise.
         */
        public static final Codec<Rules> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.doubleRange(0.0, 8.0).fieldOf("crust_depth").forGetter(Rules::crustDepth),
                Codec.doubleRange(0.0, 1.0).fieldOf("crust_alt_share").forGetter(Rules::crustAltShare),
                Codec.doubleRange(0.0, 1.0).fieldOf("crack_chance").forGetter(Rules::crackChance),
                Codec.intRange(2, 256).fieldOf("band_every").forGetter(Rules::bandEvery),
                Codec.doubleRange(0.0, 16.0).fieldOf("band_width").forGetter(Rules::bandWidth),
                Codec.doubleRange(0.0, 1.0).fieldOf("ore_cells").forGetter(Rules::oreCells),
                Codec.intRange(2, 256).fieldOf("ring_every").forGetter(Rules::ringEvery),
                Codec.doubleRange(0.0, 1.0).fieldOf("pocket_cells").forGetter(Rules::pocketCells)
        ).apply(inst, Rules::new));
    }

    private RiftPillarMaterials() {}

    /** The material of the block at this point of a pillar. */
    public static Material pick(Rules rules, RiftPillarField field, RiftPillarField.Spot spot,
                         int x, int y, int z) {
        // A built spot never reaches the natural rules below; built() alone decides its material.
        if (spot.built) {
            return built(rules, field, spot, x, y, z);
        }
        // Only an end spot whose facing exceeds 0.9 counts as a flat top. Steeper end faces fall
        // through to the later rules.
        boolean flatTop = spot.end && spot.facing > 0.9;

        if (spot.basin && flatTop) {
            // Depth goes negative once the spot lies deeper than the rim; for example side 4 gives
            // 1.5 - 4 = -2.5. For an island, taking the max with pondShore can only raise depth,
            // so the noisy shore shrinks the pond but never widens it.
            double depth = POND_RIM - spot.side;
            if (spot.island) {
                depth = Math.max(depth, pondShore(field, spot, x, z));
            }
            // The fluid sits only in the top block of a break, or one block deeper where the basin
            // is past twice the rim. For example, with broken 1.5: side 4 (depth -2.5) gives pond,
            // but side 2.5 (depth -1.0) does not.
            boolean inPond = depth < 0.0 && (spot.broken < 1.0
                    || spot.broken < 2.0 && depth < -POND_RIM);
            if (inPond) {
                return Material.POND;
            }
            // The rest of the basin floor near the surface takes the alternate crust. On an island
            // this happens only within POND_SHORE of the noisy shore line.
            if ((!spot.island || depth < POND_SHORE)
                    && spot.broken < 3.0 && spot.broken <= spot.side + 0.5) {
                return Material.CRUST_ALT;
            }
        }

        // A giant's flat top is alternate crust, broken by veins and spots.
        if (spot.giant && flatTop && !spot.shard && spot.broken < rules.crustDepth()) {
            // The patch noise is tripled in scale so the veins are narrower. Veins and spots give
            // plain crust or cracks, never the alternate crust.
            if (onVein(field, x, y, z, 3, 3, 3) || inSpot(field, x, z)) {
                return veinCrust(rules, field, x, y, z);
            }
            return Material.CRUST_ALT;
        }

        // An island's flat top: crust along the edge and in spots, patchy stone inside.
        if (spot.island && flatTop && !spot.shard && spot.broken < rules.crustDepth()) {
            // The edge band is gated by a sixfold-scaled noise, so it breaks into panes with gaps
            // of interior between them.
            boolean paned = spot.side < ISLAND_EDGE && field.patchNoise(x * 6, y * 6, z * 6) > EDGE_GAPS;
            if (paned || inSpot(field, x, z)) {
                double roll = field.random(x, y, z, 1);
                if (roll < rules.crackChance()) {
                    return Material.CRACK;
                }
                return patch(field, x, y, z) < ISLAND_EDGE_PALE_SHARE ? Material.CRUST_ALT : Material.CRUST;
            }
            // Interior blocks outside the pale share fall back to ore or stone, not crust.
            if (islandPatch(field, x, y, z) < ISLAND_PALE_SHARE) {
                return Material.CRUST_ALT;
            }
            return inVein(rules, field, x, y, z) ? Material.ORE : Material.STONE;
        }

        // The broken surface takes the crust unless it faces too far down.
        boolean onBreak = !spot.shard && spot.broken < rules.crustDepth() && spot.broken <= spot.side + 0.5;
        // The check against spot.side keeps only breaks no deeper than the side depth plus half a
        // block.
        if (onBreak && spot.facing > DOWN_FACING) {
            return crust(rules, field, x, y, z);
        }

        // A giant's outer shell: nests of crust, and streaks of alternate crust near the cap.
        if (spot.giant && !spot.shard && spot.side < 1.0) {
            if (inNest(field, x, y, z)) {
                return veinCrust(rules, field, x, y, z);
            }
            // For example, with halfLength 20 and axial 10, fromCap is 10 and the noise must
            // exceed 0.05 + 0.5 * 10 / 14 ≈ 0.41. At the cap the bar is only 0.05, so the streaks
            // thin out as they run down. The noise is scaled by 8 horizontally but not vertically,
            // which stretches the streaks along y.
            double fromCap = spot.halfLength - spot.axial;
            if (fromCap < STREAK_LENGTH
                    && field.patchNoise(x * 8, y, z * 8) > 0.05 + 0.5 * fromCap / STREAK_LENGTH) {
                return Material.CRUST_ALT;
            }
        }

        // Pockets are checked before ore, so a pocket overrides ore in the same block.
        if (!spot.shard && spot.side > POCKET_DEPTH && spot.broken > POCKET_DEPTH
                && inPocket(rules, field, x, y, z)) {
            return Material.POCKET;
        }

        // Ore can appear in shards too, unlike bands and pockets.
        if (inVein(rules, field, x, y, z)) {
            return Material.ORE;
        }
        if (!spot.shard && inBand(rules, spot)) {
            return Material.BAND;
        }
        return Material.STONE;
    }

    /** Masonry: broken where opened up, ringed at the ends and at fixed intervals. */
    private static Material built(Rules rules, RiftPillarField field, RiftPillarField.Spot spot,
                           int x, int y, int z) {
        // A broken face away from the ends becomes broken masonry, still open to ore.
        if (!spot.end && !spot.shard && spot.broken < rules.crustDepth()) {
            return inVein(rules, field, x, y, z) ? Material.ORE : Material.BUILT_BROKEN;
        }
        if (spot.shard) {
            return Material.BUILT;
        }
        // fromBase and fromCap always sum to twice halfLength. Axial runs from -halfLength at the
        // base to +halfLength at the cap.
        double fromBase = spot.axial + spot.halfLength;
        double fromCap = spot.halfLength - spot.axial;

        // Both ends of the pillar are ringed.
        if (fromBase < 2.0 || fromCap < 2.0) {
            return Material.BUILT_RING;
        }
        // This gives a ring one block thick every ringEvery blocks. For example, with ringEvery 8,
        // fromBase 16.4 leaves 0.4 and is ringed, while 17.2 leaves 1.2 and is plain.
        double ring = repeat(fromBase, rules.ringEvery());
        if (ring < 1.0) {
            return Material.BUILT_RING;
        }
        return Material.BUILT;
    }

    /**
     * The crack roll uses salt 1, the same as veinCrust and the island edge. So one block cracks
     * or not the same way on every path. For example, with crustAltShare 0.3, a patch value of 0.2
     * gives the alternate crust.
     */
    private static Material crust(Rules rules, RiftPillarField field, int x, int y, int z) {
        double roll = field.random(x, y, z, 1);
        if (roll < rules.crackChance()) {
            return Material.CRACK;
        }
        return patch(field, x, y, z) < rules.crustAltShare() ? Material.CRUST_ALT : Material.CRUST;
    }

    /**
     * Like crust, but it never gives the alternate crust.
     */
    private static Material veinCrust(Rules rules, RiftPillarField field, int x, int y, int z) {
        return field.random(x, y, z, 1) < rules.crackChance() ? Material.CRACK : Material.CRUST;
    }

    /** Whether this point sits on a line of the scaled patch noise. */
    private static boolean onVein(RiftPillarField field, int x, int y, int z, int sx, int sy, int sz) {
        // The noise is near zero only along thin sheets, so |n| < 0.05 marks narrow lines.
        double n = field.patchNoise(x * sx, y * sy, z * sz);
        return Math.abs(n) < VEIN_WIDTH;
    }

    /** Whether this point lies in one of the small spheres scattered over the nest cells. */
    private static boolean inNest(RiftPillarField field, int x, int y, int z) {

        // floorDiv keeps negative coordinates in the right cell; for example, -1 falls in cell -1,
        // not 0. Each nest centre lies between 0.2 and 0.8 of its cell (2.4 to 9.6 blocks) with a
        // radius of at most 3. So a nest can reach only one cell over, and scanning the 27
        // neighbouring cells finds every nest that can touch this block.
        int cx = Math.floorDiv(x, NEST_CELL);
        int cy = Math.floorDiv(y, NEST_CELL);
        int cz = Math.floorDiv(z, NEST_CELL);
        for (int ax = cx - 1; ax <= cx + 1; ax++) {
            for (int ay = cy - 1; ay <= cy + 1; ay++) {
                for (int az = cz - 1; az <= cz + 1; az++) {
                    // Salts 401 to 405 keep each cell's presence, centre axes and radius
                    // independent of one another.
                    if (field.random(ax, ay, az, 401) >= NEST_CELLS) {
                        continue;
                    }
                    // Adding 0.5 measures from the block's centre, not its corner.
                    double gx = x + 0.5 - (ax + 0.2 + 0.6 * field.random(ax, ay, az, 402)) * NEST_CELL;
                    double gy = y + 0.5 - (ay + 0.2 + 0.6 * field.random(ax, ay, az, 403)) * NEST_CELL;
                    double gz = z + 0.5 - (az + 0.2 + 0.6 * field.random(ax, ay, az, 404)) * NEST_CELL;
                    double radius = 1.5 + 1.5 * field.random(ax, ay, az, 405);
                    if (gx * gx + gy * gy + gz * gz < radius * radius) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The patch noise rescaled from about {@code +-0.6} to {@code [0, 1]}. */
    private static double patch(RiftPillarField field, int x, int y, int z) {
        // For example, noise 0.3 gives 0.5 + 0.5 * 0.5 = 0.75, while any noise beyond ±0.6 clamps
        // to 0 or 1.
        return 0.5 + 0.5 * Math.clamp(field.patchNoise(x, y, z) / 0.6, -1.0, 1.0);
    }

    /** Two octaves of the patch noise, rescaled to {@code [0, 1]}. */
    private static double islandPatch(RiftPillarField field, int x, int y, int z) {
        // A base octave at weight 0.5 is added to a fourfold octave at weight 0.7. The sum is then
        // divided by 0.6 and clamped, like patch.
        double octaves = 0.5 * field.patchNoise(x, y, z)
                + 0.7 * field.patchNoise(x * 4, y * 4, z * 4);
        return 0.5 + 0.5 * Math.clamp(octaves / 0.6, -1.0, 1.0);
    }

    /** Whether this column lies in one of the round spots scattered over the spot cells. */
    private static boolean inSpot(RiftPillarField field, int x, int z) {
        // The cells are two-dimensional and y is fixed at 0, so each spot is a vertical column
        // through every height. Centres lie 3.2 to 12.8 blocks into a 16-block cell with a radius
        // of at most 3, so checking the 9 neighbouring cells is enough.
        int cx = Math.floorDiv(x, SPOT_CELL);
        int cz = Math.floorDiv(z, SPOT_CELL);
        for (int ax = cx - 1; ax <= cx + 1; ax++) {
            for (int az = cz - 1; az <= cz + 1; az++) {
                if (field.random(ax, 0, az, 301) >= SPOT_CELLS) {
                    continue;
                }
                double px = x + 0.5 - (ax + 0.2 + 0.6 * field.random(ax, 0, az, 302)) * SPOT_CELL;
                double pz = z + 0.5 - (az + 0.2 + 0.6 * field.random(ax, 0, az, 303)) * SPOT_CELL;
                double radius = 1.5 + 1.5 * field.random(ax, 0, az, 304);
                if (px * px + pz * pz < radius * radius) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether this point sits in one of the pillar's bands. */
    private static boolean inBand(Rules rules, RiftPillarField.Spot spot) {
        // The offset shifts each pillar's band phase by fraction(spot.pillar) of a period. For
        // example, with bandEvery 10, bandWidth 2, offset 3 and axial 8: (8 + 3) mod 10 = 1, which
        // is below 2, so this is a band.
        double offset = RiftPillarField.fraction(spot.pillar) * rules.bandEvery();
        return repeat(spot.axial + offset, rules.bandEvery()) < rules.bandWidth();
    }

    /** How far past an island pond's noisy shore line this point lies; negative inside the pond. */
    private static double pondShore(RiftPillarField field, RiftPillarField.Spot spot, int x, int z) {
        // For example, side 4 and inner minus round of 6 give atShore 5. With the noise at 0 the
        // result is 4.5 - 5 = -0.5, inside the pond; a noise of 0.1 moves it to -1.5. The offsets
        // 211 and -137 sample the shore noise away from the other patchNoise lookups.
        double atShore = 0.5 * spot.side + 0.5 * (spot.inner - spot.round);
        double shoreNoise = field.patchNoise(x * POND_GRAIN + 211, 0, z * POND_GRAIN - 137);
        return POND_INSET - atShore - POND_WOBBLE * shoreNoise;
    }

    private static boolean inVein(Rules rules, RiftPillarField field, int x, int y, int z) {
        // A zero share returns before any cell lookups are made.
        if (rules.oreCells() <= 0) {
            return false;
        }
        int cx = Math.floorDiv(x, ORE_CELL);
        int cy = Math.floorDiv(y, ORE_CELL);
        int cz = Math.floorDiv(z, ORE_CELL);
        for (int ax = cx - 1; ax <= cx + 1; ax++) {
            for (int ay = cy - 1; ay <= cy + 1; ay++) {
                for (int az = cz - 1; az <= cz + 1; az++) {
                    if (field.random(ax, ay, az, 101) >= rules.oreCells()) {
                        continue;
                    }
                    double px = x + 0.5 - (ax + 0.2 + 0.6 * field.random(ax, ay, az, 102)) * ORE_CELL;
                    double py = y + 0.5 - (ay + 0.2 + 0.6 * field.random(ax, ay, az, 103)) * ORE_CELL;
                    double pz = z + 0.5 - (az + 0.2 + 0.6 * field.random(ax, ay, az, 104)) * ORE_CELL;
                    // Ore blobs have radius 0.9 to 1.8 and sit 1.2 to 4.8 blocks into a 6-block
                    // cell, so they reach at most one cell over.
                    double radius = 0.9 + 0.9 * field.random(ax, ay, az, 105);
                    if (px * px + py * py + pz * pz < radius * radius) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Pockets are ellipsoids. The horizontal radius is 1.3 to 2.5, and the vertical axis is 0.7
     * times that, so each pocket is flattened.
     */
    private static boolean inPocket(Rules rules, RiftPillarField field, int x, int y, int z) {
        if (rules.pocketCells() <= 0) {
            return false;
        }
        int cx = Math.floorDiv(x, POCKET_CELL);
        int cy = Math.floorDiv(y, POCKET_CELL);
        int cz = Math.floorDiv(z, POCKET_CELL);
        for (int ax = cx - 1; ax <= cx + 1; ax++) {
            for (int ay = cy - 1; ay <= cy + 1; ay++) {
                for (int az = cz - 1; az <= cz + 1; az++) {
                    if (field.random(ax, ay, az, 201) >= rules.pocketCells()) {
                        continue;
                    }
                    double r = 1.3 + 1.2 * field.random(ax, ay, az, 205);
                    // Dividing by the radii turns the ellipsoid test into a unit-sphere test.
                    double dx = (x + 0.5 - (ax + 0.25 + 0.5 * field.random(ax, ay, az, 202)) * POCKET_CELL) / r;
                    double dy = (y + 0.5 - (ay + 0.25 + 0.5 * field.random(ax, ay, az, 203)) * POCKET_CELL) / (r * 0.7);
                    double dz = (z + 0.5 - (az + 0.25 + 0.5 * field.random(ax, ay, az, 204)) * POCKET_CELL) / r;
                    if (dx * dx + dy * dy + dz * dz < 1.0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Floored modulo gives a result in [0, period) for negative values too. For example,
     * repeat(-3, 8) = -3 - (-1) * 8 = 5, where % would give -3.
     */
    private static double repeat(double value, double period) {
        return value - Math.floor(value / period) * period;
    }
}
