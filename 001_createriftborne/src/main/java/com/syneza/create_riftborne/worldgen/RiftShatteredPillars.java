/*
 * Exposes the pillar field as a density function. The field is built once, in the constructor, and
 * only when the noise holder already carries a bound noise. mapAll is how the noise gets bound:
 * the visitor wires the holder, and a new instance is made around the wired noise. fieldOf walks
 * the level's final density to find a wired instance, so other code can reuse the same field.
 */
package com.syneza.create_riftborne.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import javax.annotation.Nullable;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Density function for the shattered pillars, backed by a {@link RiftPillarField} once its
 * noise is bound; returns -1 until then.
 */
public final class RiftShatteredPillars implements DensityFunction.SimpleFunction {

    /**
     * Settings are decoded as a map codec, so their keys sit beside "noise" in the same object.
     */
    public static final MapCodec<RiftShatteredPillars> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            NoiseHolder.CODEC.fieldOf("noise").forGetter(RiftShatteredPillars::noise),
            RiftPillarField.Settings.CODEC.forGetter(RiftShatteredPillars::settings)
    ).apply(inst, RiftShatteredPillars::new));

    private static final KeyDispatchDataCodec<RiftShatteredPillars> KEY_CODEC = KeyDispatchDataCodec.of(CODEC);

    private final NoiseHolder noise;
    private final RiftPillarField.Settings settings;
    @Nullable private final RiftPillarField field;

    public RiftShatteredPillars(NoiseHolder noise, RiftPillarField.Settings settings) {
        this.noise = noise;
        this.settings = settings;
        // Without a bound noise the field stays null and compute returns -1 everywhere.
        this.field = noise.noise() != null ? new RiftPillarField(settings, noise.noise()) : null;
    }

    public NoiseHolder noise() { return noise; }

    public RiftPillarField.Settings settings() { return settings; }

    public @Nullable RiftPillarField field() { return field; }

    /** The live field, when the level's final density carries one. */
    public static @Nullable RiftPillarField fieldOf(WorldGenLevel level) {
        // A one-element array lets the lambda store its find; if several match, the last one
        // visited wins.
        RiftPillarField[] found = new RiftPillarField[1];
        // mapAll serves only as a walk over the tree; each function is returned unchanged.
        level.getLevel().getChunkSource().randomState().router().finalDensity().mapAll(function -> {
            if (function instanceof RiftShatteredPillars shattered && shattered.field() != null) {
                found[0] = shattered.field();
            }
            return function;
        });
        return found[0];
    }

    @Override
    public double compute(FunctionContext ctx) {
        return field != null
                ? field.density(ctx.blockX(), ctx.blockY(), ctx.blockZ())
                : -1.0;
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        NoiseHolder wired = visitor.visitNoise(noise);
        // When the visitor hands back the same holder, this instance is reused; otherwise a fresh
        // one is built so its field uses the wired noise.
        return visitor.apply(wired == noise ? this : new RiftShatteredPillars(wired, settings));
    }

    /**
     * The declared range matches the -1 that compute returns while no field is bound.
     */
    @Override public double minValue() { return -1.0; }

    @Override public double maxValue() { return 1.0; }

    @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KEY_CODEC; }
}
