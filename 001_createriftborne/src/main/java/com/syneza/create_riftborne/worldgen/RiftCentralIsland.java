/*
 * Density function that adds a bump inside a vertical cylinder around the x = 0, z = 0 axis and
 * returns zero outside it. The horizontal factor rises with a smoothstep from zero at the rim to
 * full over edge blocks. The vertical factor ramps linearly from zero at bottomY and at topY over
 * bottomSoft and topSoft blocks. The result is strength times both factors, and all seven
 * parameters come from data through the codec.
 */
package com.syneza.create_riftborne.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Custom DensityFunction that adds density inside a vertical cylinder centred on the world origin,
 * eased towards its rim and towards its top and bottom.
 *
 * Output range: between {@code 0} and {@code strength}.
 */
public record RiftCentralIsland(
        double radius,
        double edge,
        double topY,
        double bottomY,
        double topSoft,
        double bottomSoft,
        double strength
) implements DensityFunction.SimpleFunction
{
    public static final MapCodec<RiftCentralIsland> CODEC = RecordCodecBuilder.mapCodec(inst ->
            inst.group(
                    Codec.DOUBLE.fieldOf("radius").forGetter(RiftCentralIsland::radius),
                    Codec.DOUBLE.fieldOf("edge").forGetter(RiftCentralIsland::edge),
                    Codec.DOUBLE.fieldOf("top_y").forGetter(RiftCentralIsland::topY),
                    Codec.DOUBLE.fieldOf("bottom_y").forGetter(RiftCentralIsland::bottomY),
                    Codec.DOUBLE.fieldOf("top_soft").forGetter(RiftCentralIsland::topSoft),
                    Codec.DOUBLE.fieldOf("bottom_soft").forGetter(RiftCentralIsland::bottomSoft),
                    Codec.DOUBLE.fieldOf("strength").forGetter(RiftCentralIsland::strength)
            ).apply(inst, RiftCentralIsland::new));

    private static final KeyDispatchDataCodec<RiftCentralIsland> KEY_CODEC =
            KeyDispatchDataCodec.of(CODEC);

    @Override
    public double compute(FunctionContext ctx)
    {
        double x = ctx.blockX();
        double y = ctx.blockY();
        double z = ctx.blockZ();

        double dist = Math.sqrt(x * x + z * z);
        // Points on or outside the rim return before any vertical work.
        if (dist >= radius) return 0.0;
        // For example, with radius 100 and edge 20, dist 90 gives (100 - 90) / 20 = 0.5, and
        // smoothstep keeps 0.5. At dist 80 or less, h clamps to 1. The 1e-6 floor keeps a zero
        // edge from dividing by zero and turns the rim into a near step.
        double h = clamp01((radius - dist) / Math.max(1e-6, edge));
        // Smoothstep so the envelope eases to zero at the rim with zero slope.
        h = h * h * (3.0 - 2.0 * h);
        if (h <= 0.0) return 0.0;

        // For example, topY 80 with topSoft 16 at y = 72 gives vTop 0.5. If the two ramps overlap,
        // their product never reaches 1.
        double vTop = clamp01((topY - y) / Math.max(1e-6, topSoft));
        double vBot = clamp01((y - bottomY) / Math.max(1e-6, bottomSoft));
        double v = vTop * vBot;
        if (v <= 0.0) return 0.0;

        return strength * h * v;
    }

    private static double clamp01(double v)
    {
        return v < 0.0 ? 0.0 : (v > 1.0 ? 1.0 : v);
    }

    @Override
    public double minValue()
    {
        // The output always lies between 0 and `strength`.
        return Math.min(0.0, strength);
    }

    /**
     * Taking min and max with 0 keeps both bounds right for a negative strength. For example,
     * strength -2 gives the range -2 to 0.
     */
    @Override
    public double maxValue()
    {
        return Math.max(0.0, strength);
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec()
    {
        return KEY_CODEC;
    }
}
