/*
 * Drops placement positions whose horizontal distance from the world origin is less than a
 * configured radius; height is ignored. The radius comes from data, and the constructor squares it
 * once. Each test then compares squared distances without taking a square root.
 */
package com.syneza.create_riftborne.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Placement filter that rejects candidate X/Z positions inside the central-island radius.
 */
public class OutsideCentralIslandFilter extends PlacementFilter
{
    public static final MapCodec<OutsideCentralIslandFilter> CODEC = RecordCodecBuilder.mapCodec(inst ->
            inst.group(
                    Codec.DOUBLE.fieldOf("radius").forGetter(f -> f.radius)
            ).apply(inst, OutsideCentralIslandFilter::new));

    public static final PlacementModifierType<OutsideCentralIslandFilter> TYPE =
            () -> CODEC;

    private final double radius;
    private final double radiusSq;

    public OutsideCentralIslandFilter(double radius)
    {
        this.radius = radius;
        // radiusSq is derived here, and only radius is serialized by the codec.
        this.radiusSq = radius * radius;
    }

    @Override
    protected boolean shouldPlace(PlacementContext ctx, RandomSource r, BlockPos pos)
    {
        double dx = pos.getX();
        double dz = pos.getZ();
        // A position exactly on the radius is kept. For example, with radius 100, position (60,
        // 80) gives 3600 + 6400 = 10000, so it passes.
        return (dx * dx + dz * dz) >= radiusSq;
    }

    @Override
    public PlacementModifierType<?> type()
    {
        return TYPE;
    }
}
