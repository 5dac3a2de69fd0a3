/*
 * Scans one chunk for blocks of the configured stone and rolls for a spike under each one that has
 * air directly beneath. A spike runs down at most the rolled length and stops at the first
 * non-empty block. Each spike block is given a dripstone thickness that depends on its place along
 * the spike. The root and, by chance, neighbouring stone that also hangs over air are replaced by
 * the patch block. The result is true only when at least one spike was hung.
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
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Hangs downward dripstone-style spikes from the undersides of a stone block, capping each root
 * with a patch block and sometimes its overhanging neighbours too.
 */
public class RiftSpikeFeature extends Feature<RiftSpikeFeature.Config> {

    /**
     * @param stone       the block the spikes hang from
     * @param patch       the block laid at the root
     * @param spike       the block the spikes are made of
     * @param chance      per stone block over air, the chance of a spike
     * @param maxLength   longest spike length; shorter runs of air cut it short
     * @param patchChance per horizontal neighbour, the chance of a patch of its own
     */
    public record Config(
            BlockState stone,
            BlockState patch,
            BlockState spike,
            float chance,
            int maxLength,
            float patchChance) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                BlockState.CODEC.fieldOf("stone").forGetter(Config::stone),
                BlockState.CODEC.fieldOf("patch").forGetter(Config::patch),
                BlockState.CODEC.fieldOf("spike").forGetter(Config::spike),
                Codec.floatRange(0f, 1f).fieldOf("chance").forGetter(Config::chance),
                Codec.intRange(1, 16).fieldOf("max_length").forGetter(Config::maxLength),
                Codec.floatRange(0f, 1f).fieldOf("patch_chance").forGetter(Config::patchChance)
        ).apply(inst, Config::new));
    }

    public RiftSpikeFeature() {
        super(Config.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        Config config = context.config();
        // Matching by block, not state, lets any state of the stone block qualify.
        Block stone = config.stone().getBlock();
        // The counter sits in an array so the lambda can update it.
        int[] hung = new int[] { 0 };

        ChunkBlocks.forEach(level, new ChunkPos(context.origin()),
                state -> state.is(stone), floor -> {
            // The air check comes before the roll, so no random value is drawn for stone that has
            // nothing below it.
            if (!level.isEmptyBlock(floor.below()) || random.nextFloat() >= config.chance()) return;

            // The length is drawn from 1 to maxLength inclusive.
            int length = 1 + random.nextInt(config.maxLength());
            int free = 0;
            while (free < length && level.isEmptyBlock(floor.below(free + 1))) ++free;

            // The first segment (index 0) sits just under the root, and the last one is the tip.
            for (int i = 0; i < free; ++i) {
                level.setBlock(floor.below(i + 1), segment(config.spike(), i, free), Block.UPDATE_CLIENTS);
            }

            // Cap the root, and sometimes neighbouring stone that also hangs over air.
            BlockPos root = floor.immutable();
            // Capping happens after the spike is laid, and replaces the stone root itself.
            level.setBlock(root, config.patch(), Block.UPDATE_CLIENTS);
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos neighbor = root.relative(direction);
                // The roll comes first, so every direction draws a float whether or not its
                // neighbour qualifies.
                if (random.nextFloat() < config.patchChance()
                        && level.getBlockState(neighbor).is(stone)
                        && level.isEmptyBlock(neighbor.below())) {
                    level.setBlock(neighbor, config.patch(), Block.UPDATE_CLIENTS);
                }
            }
            ++hung[0];
        });
        return hung[0] > 0;
    }

    /** Thickness along the spike: base at the root, tip at the end. */
    private static BlockState segment(BlockState spike, int index, int length) {
        DripstoneThickness thickness;
        // TIP is tested first, so a spike of length 1 is a lone tip. For example: length 2 gives
        // base and tip; length 3 gives base, frustum and tip; length 4 gives base, middle, frustum
        // and tip.
        if (index == length - 1) thickness = DripstoneThickness.TIP;
        else if (index == 0) thickness = DripstoneThickness.BASE;
        else if (index == length - 2) thickness = DripstoneThickness.FRUSTUM;
        else thickness = DripstoneThickness.MIDDLE;

        BlockState state = spike;
        // Each property is set only when the block has it, so a spike block without these
        // properties is placed unchanged.
        if (state.hasProperty(BlockStateProperties.VERTICAL_DIRECTION)) {
            state = state.setValue(BlockStateProperties.VERTICAL_DIRECTION, Direction.DOWN);
        }
        if (state.hasProperty(BlockStateProperties.DRIPSTONE_THICKNESS)) {
            state = state.setValue(BlockStateProperties.DRIPSTONE_THICKNESS, thickness);
        }
        return state;
    }
}
