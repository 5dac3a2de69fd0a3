/* Stand-in for Minecraft's NormalNoise: seeded smooth 3D noise in [-1, 1] (here: trilinear value noise over hashed lattice points). */
package net.minecraft.world.level.levelgen.synth;

public class NormalNoise {
    private final long seed;
    private final double frequency;

    /**
     * Minecraft builds this from a random source and octave noise parameters; this seed and
     * frequency constructor has no counterpart there.
     */
    public NormalNoise(long seed, double frequency) {
        this.seed = seed;
        this.frequency = frequency;
    }

    public double getValue(double x, double y, double z) {
        x *= frequency;
        y *= frequency;
        z *= frequency;
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y), z0 = (int) Math.floor(z);
        double fx = smooth(x - x0), fy = smooth(y - y0), fz = smooth(z - z0);
        double v = 0;
        for (int i = 0; i < 8; i++) {
            int dx = i & 1, dy = i >> 1 & 1, dz = i >> 2 & 1;
            double w = (dx == 1 ? fx : 1 - fx) * (dy == 1 ? fy : 1 - fy) * (dz == 1 ? fz : 1 - fz);
            v += w * lattice(x0 + dx, y0 + dy, z0 + dz);
        }
        return v;
    }

    private static double smooth(double t) {
        return t * t * (3 - 2 * t);
    }

    private double lattice(int x, int y, int z) {
        long h = seed ^ x * 0x9E3779B97F4A7C15L ^ y * 0xC2B2AE3D27D4EB4FL ^ z * 0x165667B19E3779F9L;
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        return (h >>> 11) / (double) (1L << 53) * 2 - 1;
    }
}
