/*
 * Decorates the origin's chunk with cosmetic crystals. Each position that ChunkBlocks.forEach
 * passes for the configured crust block has its six neighbours rolled independently against
 * chance. A neighbour that wins the roll and is empty receives a crystal. Crystal states with a
 * FACING property point away from the crust. The feature reports success only if at least one
 * crystal was placed.
 */
package com.syneza.create_riftborne.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Sparse cosmetic crystals: by chance, grows a crystal into each empty neighbour of a crust block,
 * facing away from the crust.
 */
public class RiftCrystalFeature extends Feature<RiftCrystalFeature.Config>
{
    /**
     * The codec limits chance to 0..1. It is a per-face probability, so an exposed crust block can
     * grow up to six crystals.
     */
    public record Config(BlockState crust, BlockState crystal, float chance) implements FeatureConfiguration
    {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                BlockState.CODEC.fieldOf("crust").forGetter(Config::crust),
                BlockState.CODEC.fieldOf("crystal").forGetter(Config::crystal),
                Codec.floatRange(0.0F, 1.0F).fieldOf("chance").forGetter(Config::chance)
        ).apply(inst, Config::new));
    }

    public RiftCrystalFeature()
    {
        super(Config.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> ctx)
    {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        Config config = ctx.config();
        // Only the crust state's block is matched, so its properties play no part.
        Block crust = config.crust().getBlock();

        // A one-element array lets the callback count placements, since captured locals must be
        // effectively final.
        int[] placed = {0};
        ChunkBlocks.forEach(level, new ChunkPos(ctx.origin()), state -> state.is(crust), pos -> {
            for (Direction direction : Direction.values())
            {
                BlockPos target = pos.relative(direction);
                // A random number is drawn for every face, empty or not. A crystal occupies its
                // cell afterwards, so a neighbouring crust block cannot place a second crystal
                // there.
                if (random.nextFloat() >= config.chance() || !level.isEmptyBlock(target)) continue;
                BlockState state = config.crystal();
                if (state.hasProperty(BlockStateProperties.FACING))
                {
                    // direction is the offset from crust to target, so the crystal faces outward.
                    state = state.setValue(BlockStateProperties.FACING, direction);
                }
                level.setBlock(target, state, Block.UPDATE_CLIENTS);
                placed[0]++;
            }
        });
        return placed[0] > 0;
    }
}
