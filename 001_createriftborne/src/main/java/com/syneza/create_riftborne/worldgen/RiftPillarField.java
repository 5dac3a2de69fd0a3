/*
 * The field of shattered pillars behind RiftShatteredPillars. The world is cut into square cells
 * of Settings.spacing blocks, and each cell holds at most one pillar, whose every property is
 * rolled from the cell's coordinates: place, height, radius, length, tilt, cross-section, and
 * whether it is a giant, an island (a short, wide slab with a flat top), built masonry, broken
 * (its top sheared off along a rough plane, with shards floating above the break) and a basin
 * (a flat top that holds a pond). Pillars are prisms whose polygon section is partly rounded, and
 * chunks are bitten out of their sides.
 *
 * density gives the signed depth into the nearest pillar or shard, scaled into -1..1, so the
 * terrain is solid wherever it is positive. describe fills a Spot with the same geometry seen from
 * one block: how deep it sits below the side and below the nearest end, break or bite, which way
 * that surface faces, where it lies along the axis, and the pillar's flags; RiftPillarMaterials
 * paints the rock from it. All randomness is a hash of the coordinates and the world's noise, so
 * every instance built on the same noise describes the same pillars. Pillars are cached per cell.
 */
package com.syneza.create_riftborne.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.minecraft.world.phys.Vec3;

public class RiftPillarField {

    /** Tunables of the field, read from the density function's JSON beside its noise. */
    public record Settings(int spacing, double chance, int minY, int maxY, double minRadius, double maxRadius,
                           double minLength, double maxLength, double maxTilt, Kinds kinds) {

        public static final MapCodec<Settings> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                Codec.intRange(16, 512).fieldOf("spacing").forGetter(Settings::spacing),
                Codec.doubleRange(0.0, 1.0).fieldOf("chance").forGetter(Settings::chance),
                Codec.INT.fieldOf("min_y").forGetter(Settings::minY),
                Codec.INT.fieldOf("max_y").forGetter(Settings::maxY),
                Codec.doubleRange(1.0, 32.0).fieldOf("min_radius").forGetter(Settings::minRadius),
                Codec.doubleRange(1.0, 32.0).fieldOf("max_radius").forGetter(Settings::maxRadius),
                Codec.doubleRange(2.0, 256.0).fieldOf("min_length").forGetter(Settings::minLength),
                Codec.doubleRange(2.0, 256.0).fieldOf("max_length").forGetter(Settings::maxLength),
                Codec.doubleRange(0.0, 60.0).fieldOf("max_tilt").forGetter(Settings::maxTilt),
                Kinds.CODEC.fieldOf("kinds").forGetter(Settings::kinds)
        ).apply(inst, Settings::new));
    }

    /** Chances of each kind of pillar; giant and island share one roll, so they never combine. */
    public record Kinds(double broken, double giant, double island, double built, double basin) {

        public static final Codec<Kinds> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.doubleRange(0.0, 1.0).fieldOf("broken").forGetter(Kinds::broken),
                Codec.doubleRange(0.0, 1.0).fieldOf("giant").forGetter(Kinds::giant),
                Codec.doubleRange(0.0, 1.0).fieldOf("island").forGetter(Kinds::island),
                Codec.doubleRange(0.0, 1.0).fieldOf("built").forGetter(Kinds::built),
                Codec.doubleRange(0.0, 1.0).fieldOf("basin").forGetter(Kinds::basin)
        ).apply(inst, Kinds::new));
    }

    /**
     * What describe found at one block. Depths are in blocks, positive inside the rock. facing is
     * the vertical part of the nearest surface's outward normal: 1 for a level top, -1 for an
     * underside.
     */
    public static final class Spot {
        /** Masonry pillar. */
        public boolean built;
        /** The nearest exposed surface other than the side is an end: a cap or the top break. */
        public boolean end;
        /** The pillar's flat top holds a pond. */
        public boolean basin;
        /** Short, wide slab with a flat top. */
        public boolean island;
        public boolean giant;
        /** Inside a loose shard rather than the pillar itself. */
        public boolean shard;
        public double facing;
        /** Depth below the pillar's side. */
        public double side;
        /** Depth below the nearest end, break or bite. */
        public double broken;
        /** Position along the axis, from -halfLength at the base to halfLength at the cap. */
        public double axial;
        public double halfLength;
        /** Radius of the circle inscribed in the section. */
        public double inner;
        /** Distance from the axis. */
        public double round;
        /** Identity of the pillar, stable per cell. */
        public long pillar;
    }

    /** Depth, in blocks, over which density runs from 0 to 1. */
    private static final double DENSITY_RAMP = 4.0;
    /** Patch noise is sampled at this fraction of the block coordinates. */
    private static final double PATCH_SCALE = 1.0 / 16.0;
    /** Salts of the field's own rolls, kept clear of those RiftPillarMaterials uses. */
    private static final int SALT = 1000;
    private static final int MAX_BITES = 3;
    private static final int MAX_SHARDS = 4;
    private static final int CACHE_LIMIT = 4096;

    private final Settings settings;
    private final NormalNoise noise;
    private final long seed;
    private final Map<Long, Pillar> cache = new ConcurrentHashMap<>();

    public RiftPillarField(Settings settings, NormalNoise noise) {
        this.settings = settings;
        this.noise = noise;
        // The noise is seeded from the world, so two samples of it give a per-world seed.
        this.seed = mix(Double.doubleToLongBits(noise.getValue(0.37, 11.5, -7.25)) * 31
                + Double.doubleToLongBits(noise.getValue(-101.75, 3.5, 64.125)));
    }

    // ---- Shared randomness -------------------------------------------------------------------

    /** A uniform roll in [0, 1) for these coordinates and salt. */
    public double random(int x, int y, int z, int salt) {
        long h = seed ^ x * 0x9E3779B97F4A7C15L ^ y * 0xC2B2AE3D27D4EB4FL ^ z * 0x165667B19E3779F9L
                ^ salt * 0xD6E8FEB86659FD93L;
        return (mix(h) >>> 11) * 0x1.0p-53;
    }

    /** Smooth noise at block scale, roughly within -0.6..0.6. */
    public double patchNoise(int x, int y, int z) {
        return noise.getValue(x * PATCH_SCALE, y * PATCH_SCALE, z * PATCH_SCALE);
    }

    /** A fixed fraction in [0, 1) per pillar, for phases that should differ between pillars. */
    public static double fraction(long pillar) {
        return (mix(pillar) >>> 11) * 0x1.0p-53;
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    // ---- Queries -------------------------------------------------------------------------------

    public double density(int x, int y, int z) {
        double best = Double.NEGATIVE_INFINITY;
        Vec3 p = new Vec3(x + 0.5, y + 0.5, z + 0.5);
        int cx = Math.floorDiv(x, settings.spacing()), cz = Math.floorDiv(z, settings.spacing());
        for (int ax = cx - 1; ax <= cx + 1; ax++) {
            for (int az = cz - 1; az <= cz + 1; az++) {
                Pillar pillar = pillar(ax, az);
                if (pillar != null) best = Math.max(best, pillar.depth(this, p, x, y, z, null));
            }
        }
        return best == Double.NEGATIVE_INFINITY ? -1.0 : Mth.clamp(best / DENSITY_RAMP, -1.0, 1.0);
    }

    /** Fills {@code spot} for the block and returns true when the block lies inside a pillar or shard. */
    public boolean describe(int x, int y, int z, Spot spot) {
        Vec3 p = new Vec3(x + 0.5, y + 0.5, z + 0.5);
        int cx = Math.floorDiv(x, settings.spacing()), cz = Math.floorDiv(z, settings.spacing());
        Pillar owner = null;
        double best = 0.0;
        for (int ax = cx - 1; ax <= cx + 1; ax++) {
            for (int az = cz - 1; az <= cz + 1; az++) {
                Pillar pillar = pillar(ax, az);
                if (pillar == null) continue;
                double depth = pillar.depth(this, p, x, y, z, null);
                if (depth > best) {
                    best = depth;
                    owner = pillar;
                }
            }
        }
        if (owner == null) return false;
        owner.depth(this, p, x, y, z, spot);
        return true;
    }

    // ---- Pillars ---------------------------------------------------------------------------------

    private Pillar pillar(int cx, int cz) {
        long key = (long) cx << 32 | (cz & 0xFFFFFFFFL);
        Pillar cached = cache.get(key);
        if (cached != null) return cached == Pillar.NONE ? null : cached;
        if (cache.size() > CACHE_LIMIT) cache.clear();
        Pillar built = roll(cx, cz, key);
        cache.put(key, built == null ? Pillar.NONE : built);
        return built;
    }

    /** Rolls the cell's pillar, or null when the cell stays empty. */
    private Pillar roll(int cx, int cz, long key) {
        Settings s = settings;
        if (random(cx, 0, cz, SALT) >= s.chance()) return null;
        double type = random(cx, 0, cz, SALT + 1);
        boolean island = type < s.kinds().island();
        boolean giant = !island && type < s.kinds().island() + s.kinds().giant();
        boolean built = !island && random(cx, 0, cz, SALT + 2) < s.kinds().built();

        double radius = Mth.lerp(random(cx, 0, cz, SALT + 3), s.minRadius(), Math.max(s.minRadius(), s.maxRadius()));
        double half = 0.5 * Mth.lerp(random(cx, 0, cz, SALT + 4), s.minLength(), Math.max(s.minLength(), s.maxLength()));
        if (giant) {
            radius *= 2.2;
            half *= 1.6;
        } else if (island) {
            radius *= 3.0;
            half = Math.max(3.0, half * 0.25);
        }
        // Keep the pillar inside its own and the neighbouring cells, which is all a query looks at.
        radius = Math.min(radius, s.spacing() * 0.4);

        // Islands and masonry stand nearly upright; others lean up to maxTilt.
        double tilt = Math.toRadians(s.maxTilt() * random(cx, 0, cz, SALT + 5) * (island ? 0.0 : built ? 0.3 : 1.0));
        double azimuth = Mth.TWO_PI * random(cx, 0, cz, SALT + 6);
        Vec3 axis = new Vec3(Math.sin(tilt) * Math.cos(azimuth), Math.cos(tilt), Math.sin(tilt) * Math.sin(azimuth));
        Vec3 u = axis.cross(Math.abs(axis.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0)).normalize();
        Vec3 v = axis.cross(u).normalize();

        double centreX = (cx + 0.3 + 0.4 * random(cx, 0, cz, SALT + 7)) * s.spacing();
        double centreZ = (cz + 0.3 + 0.4 * random(cx, 0, cz, SALT + 8)) * s.spacing();
        double centreY = Mth.lerp(random(cx, 0, cz, SALT + 9), s.minY(), Math.max(s.minY(), s.maxY()));
        Vec3 centre = new Vec3(centreX, centreY, centreZ);

        int sides = built ? 8 : 5 + (int) (random(cx, 0, cz, SALT + 10) * 4);
        double roundness = built ? 0.2 : 0.6 * random(cx, 0, cz, SALT + 11);
        double twist = Mth.TWO_PI * random(cx, 0, cz, SALT + 12);

        boolean broken = !island && random(cx, 0, cz, SALT + 13) < s.kinds().broken();
        // The break removes 10-40% of the length, on a plane sloping up to 0.5 across the section.
        double cut = broken ? half - 2.0 * half * (0.1 + 0.3 * random(cx, 0, cz, SALT + 14)) : half;
        double slopeU = broken ? random(cx, 0, cz, SALT + 15) - 0.5 : 0.0;
        double slopeV = broken ? random(cx, 0, cz, SALT + 16) - 0.5 : 0.0;
        boolean basin = (island || giant || !broken && tilt < 0.15) && random(cx, 0, cz, SALT + 17) < s.kinds().basin();

        Pillar pillar = new Pillar(mix(seed ^ key), centre, axis, u, v, radius, half, sides, roundness, twist,
                broken, cut, slopeU, slopeV, built, giant, island, basin);

        // Bites: hollows in the side, centred on the surface at random heights and angles.
        int bites = (int) (random(cx, 0, cz, SALT + 18) * (MAX_BITES + 1));
        for (int i = 0; i < bites; i++) {
            double along = (random(cx, i, cz, SALT + 20) * 1.6 - 0.8) * half;
            double angle = Mth.TWO_PI * random(cx, i, cz, SALT + 21);
            Vec3 at = centre.add(axis.scale(along))
                    .add(u.scale(Math.cos(angle) * radius)).add(v.scale(Math.sin(angle) * radius));
            pillar.bites[i] = at;
            pillar.biteRadii[i] = 1.5 + 2.0 * random(cx, i, cz, SALT + 22);
        }
        pillar.biteCount = bites;

        // Shards hang above a break, within the pillar's width, each turned its own way.
        int shards = broken ? 2 + (int) (random(cx, 0, cz, SALT + 19) * (MAX_SHARDS - 1)) : 0;
        for (int i = 0; i < shards; i++) {
            double lift = cut + 3.0 + 7.0 * random(cx, i, cz, SALT + 30);
            double angle = Mth.TWO_PI * random(cx, i, cz, SALT + 31);
            double reach = radius * random(cx, i, cz, SALT + 32);
            Vec3 at = centre.add(axis.scale(lift))
                    .add(u.scale(Math.cos(angle) * reach)).add(v.scale(Math.sin(angle) * reach));
            double spin = Mth.TWO_PI * random(cx, i, cz, SALT + 33);
            double lean = 0.8 * (random(cx, i, cz, SALT + 34) - 0.5);
            Vec3 sa = new Vec3(Math.sin(lean) * Math.cos(spin), Math.cos(lean), Math.sin(lean) * Math.sin(spin));
            Vec3 su = sa.cross(Math.abs(sa.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0)).normalize();
            Vec3 sv = sa.cross(su).normalize();
            double size = 0.8 + 1.2 * random(cx, i, cz, SALT + 35);
            pillar.shards[i] = new Shard(at, sa, su, sv, size * 0.7, size * 1.6, size);
        }
        pillar.shardCount = shards;
        return pillar;
    }

    /** A small box-shaped fragment of rock, in its own frame. */
    private record Shard(Vec3 centre, Vec3 axis, Vec3 u, Vec3 v, double hu, double ha, double hv) {

        /** Depth inside the box, negative outside; fills the spot's surface facing when asked. */
        double depth(Vec3 p, Spot spot) {
            Vec3 rel = p.subtract(centre);
            double a = rel.dot(axis), x = rel.dot(u), y = rel.dot(v);
            double da = ha - Math.abs(a), dx = hu - Math.abs(x), dy = hv - Math.abs(y);
            double depth = Math.min(da, Math.min(dx, dy));
            if (spot != null) {
                Vec3 normal = depth == da ? axis.scale(Math.signum(a))
                        : depth == dx ? u.scale(Math.signum(x)) : v.scale(Math.signum(y));
                spot.facing = normal.y;
                spot.axial = a;
                spot.halfLength = ha;
                spot.inner = Math.min(hu, hv);
                spot.round = Math.sqrt(x * x + y * y);
            }
            return depth;
        }
    }

    private static final class Pillar {
        static final Pillar NONE = new Pillar(0, Vec3.ZERO, new Vec3(0, 1, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1),
                1, 1, 4, 0, 0, false, 1, 0, 0, false, false, false, false);

        final long id;
        final Vec3 centre, axis, u, v;
        final double radius, half, inner;
        final int sides;
        final double roundness, twist;
        final boolean broken;
        final double cut, slopeU, slopeV;
        final boolean built, giant, island, basin;
        final Vec3[] bites = new Vec3[MAX_BITES];
        final double[] biteRadii = new double[MAX_BITES];
        int biteCount;
        final Shard[] shards = new Shard[MAX_SHARDS];
        int shardCount;

        Pillar(long id, Vec3 centre, Vec3 axis, Vec3 u, Vec3 v, double radius, double half, int sides,
               double roundness, double twist, boolean broken, double cut, double slopeU, double slopeV,
               boolean built, boolean giant, boolean island, boolean basin) {
            this.id = id;
            this.centre = centre;
            this.axis = axis;
            this.u = u;
            this.v = v;
            this.radius = radius;
            this.half = half;
            this.inner = radius * Math.cos(Math.PI / sides);
            this.sides = sides;
            this.roundness = roundness;
            this.twist = twist;
            this.broken = broken;
            this.cut = cut;
            this.slopeU = slopeU;
            this.slopeV = slopeV;
            this.built = built;
            this.giant = giant;
            this.island = island;
            this.basin = basin;
        }

        /**
         * Signed depth of the point in this pillar or its shards. With a spot, also writes what
         * the point sees; the caller passes one only for a point it knows is inside.
         */
        double depth(RiftPillarField field, Vec3 p, int x, int y, int z, Spot spot) {
            Vec3 rel = p.subtract(centre);
            double axial = rel.dot(axis);
            // Far beyond the ends, only the shards above a break can still be hit.
            if (Math.abs(axial) > half + 16.0 || rel.lengthSqr() > (half + radius + 16.0) * (half + radius + 16.0))
                return shardCount == 0 ? -DENSITY_RAMP : shardDepth(p, spot);
            double a = rel.dot(u), b = rel.dot(v);
            double round = Math.sqrt(a * a + b * b);

            // Side: a regular polygon with apothem `inner`, blended toward the inscribed circle.
            double sector = Mth.TWO_PI / sides;
            double theta = Math.atan2(b, a) - twist;
            double phi = theta - Math.floor(theta / sector) * sector - sector / 2.0;
            double polygon = inner - round * Math.cos(phi);
            double side = Mth.lerp(roundness, polygon, inner - round);

            // Ends: the flat base, and the flat cap or the rough break plane.
            double top = broken
                    ? cut + slopeU * a + slopeV * b + 2.5 * field.patchNoise(x * 2, y * 2, z * 2) - axial
                    : half - axial;
            double bottom = axial + half;
            double ends = Math.min(top, bottom);

            double bite = Double.MAX_VALUE;
            int biteIndex = -1;
            for (int i = 0; i < biteCount; i++) {
                double d = p.distanceTo(bites[i]) - biteRadii[i];
                if (d < bite) {
                    bite = d;
                    biteIndex = i;
                }
            }

            double depth = Math.min(side, Math.min(ends, bite));
            if (shardCount > 0 && depth <= 0) {
                double shard = shardDepth(p, null);
                if (shard > depth) return spot == null ? shard : shardDepth(p, spot);
            }
            if (spot == null) return depth;

            spot.built = built;
            spot.giant = giant;
            spot.island = island;
            spot.basin = basin;
            spot.shard = false;
            spot.pillar = id;
            spot.side = side;
            spot.broken = Math.min(ends, bite);
            spot.end = ends <= bite;
            spot.axial = axial;
            spot.halfLength = half;
            spot.inner = inner;
            spot.round = round;
            Vec3 normal;
            if (spot.broken <= side) {
                if (!spot.end) normal = bites[biteIndex].subtract(p).normalize();
                else if (bottom < top) normal = axis.scale(-1);
                else normal = axis.subtract(u.scale(slopeU)).subtract(v.scale(slopeV)).normalize();
            } else {
                normal = round > 1.0e-6 ? u.scale(a / round).add(v.scale(b / round)) : u;
            }
            spot.facing = normal.y;
            return depth;
        }

        private double shardDepth(Vec3 p, Spot spot) {
            double best = Double.NEGATIVE_INFINITY;
            Shard owner = null;
            for (int i = 0; i < shardCount; i++) {
                double d = shards[i].depth(p, null);
                if (d > best) {
                    best = d;
                    owner = shards[i];
                }
            }
            if (spot != null && owner != null) {
                owner.depth(p, spot);
                spot.built = built;
                spot.giant = giant;
                spot.island = false;
                spot.basin = false;
                spot.shard = true;
                spot.end = false;
                spot.pillar = id;
                spot.side = best;
                spot.broken = best;
            }
            return best;
        }
    }
}
