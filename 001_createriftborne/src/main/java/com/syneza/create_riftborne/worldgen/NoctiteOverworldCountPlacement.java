/*
 * Turns each incoming placement position into zero, two or eight copies of itself, chosen by the
 * overworld noctite spawn setting. The setting is read on every call, so the same feature data
 * yields more, fewer or no placements without change. The modifier carries no data, so one shared
 * instance serves every use.
 */
package com.syneza.create_riftborne.worldgen;

import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.index.RiftborneFeatures;
import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Count modifier scaled by {@code RiftborneConfig.NOCTITE_OVERWORLD_SPAWN}: repeats the incoming
 * position {@link #LOW_COUNT} times on LOW, {@link #HIGH_COUNT} times on HIGH and not at all otherwise.
 */
public class NoctiteOverworldCountPlacement extends PlacementModifier
{
    public static final NoctiteOverworldCountPlacement INSTANCE = new NoctiteOverworldCountPlacement();
    /**
     * A unit codec writes no fields and always decodes to the shared INSTANCE.
     */
    public static final MapCodec<NoctiteOverworldCountPlacement> CODEC = MapCodec.unit(INSTANCE);

    private static final int LOW_COUNT = 2;
    private static final int HIGH_COUNT = 8;

    private NoctiteOverworldCountPlacement() {}

    @Override
    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos)
    {
        // Every setting value other than LOW and HIGH yields a count of zero.
        final int count = switch (RiftborneConfig.NOCTITE_OVERWORLD_SPAWN.get())
        {
            case LOW -> LOW_COUNT;
            case HIGH -> HIGH_COUNT;
            default -> 0;
        };
        if (count <= 0) return Stream.empty();
        // Emits the same position count times; for example, HIGH gives eight identical copies of
        // pos.
        return Stream.generate(() -> pos).limit(count);
    }

    @Override
    public PlacementModifierType<?> type() { return RiftborneFeatures.NOCTITE_OVERWORLD_COUNT.get(); }
}
