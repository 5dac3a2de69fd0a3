/*
 * Places a fall by scanning one chunk for blocks that could hold a source. A candidate must be
 * walled in except for a single horizontal outlet, with at least minDrop empty blocks below that
 * outlet. Reservoir sampling keeps one candidate uniformly, with no list of sites. That block
 * becomes a fluid source, and up to prefill falling-flow blocks are stacked under the outlet. Both
 * ends are then ticked so the fluid starts moving during generation.
 */
package com.syneza.create_riftborne.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;

/**
 * A fluid fall: one source block set into a wall with a single open side over a long enough
 * drop, with a column of flowing fluid laid beneath the outlet so the fall shows at once.
 */
public class RiftSlurryFallFeature extends Feature<RiftSlurryFallFeature.Config> {

    /**
     * @param fluid    what falls
     * @param minDrop  how many free blocks must lie below the outlet
     * @param prefill  how many blocks below the outlet are laid as flowing fluid
     */
    public record Config(Fluid fluid, int minDrop, int prefill) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                BuiltInRegistries.FLUID.byNameCodec().fieldOf("fluid").forGetter(Config::fluid),
                Codec.intRange(1, 256).fieldOf("min_drop").forGetter(Config::minDrop),
                Codec.intRange(0, 256).fieldOf("prefill").forGetter(Config::prefill)
        ).apply(inst, Config::new));
    }

    public RiftSlurryFallFeature() { super(Config.CODEC); }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        // Only a FlowingFluid offers the source and flowing states needed below; any other fluid
        // places nothing.
        if (!(context.config().fluid() instanceof FlowingFluid fluid)) return false;
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        Config config = context.config();

        // Pick one qualifying site uniformly over the chunk, reservoir-style.
        BlockPos[] picked = new BlockPos[2]; // [source, block in front of the outlet]
        // These arrays let the lambda update the count and the pick.
        int[] seen = new int[] { 0 };
        ChunkBlocks.forEach(level, new ChunkPos(context.origin()),
                state -> !state.isAir() && state.getFluidState().isEmpty(), candidate -> {
            Direction outlet = outlet(level, candidate);
            if (outlet == null) return;
            if (drop(level, candidate.relative(outlet), config.minDrop()) < config.minDrop()) return;
            // For example, the third qualifying site replaces the earlier pick with chance 1/3, so
            // each of n sites ends up kept with chance 1/n.
            if (random.nextInt(++seen[0]) != 0) return; // 1/n survival keeps the pick uniform
            picked[0] = candidate.immutable();
            picked[1] = candidate.relative(outlet);
        });
        if (picked[0] == null) return false;

        // The wall block itself is replaced by the source. The zero-delay tick starts it flowing
        // at once.
        level.setBlock(picked[0], fluid.getSource(false).createLegacyBlock(), Block.UPDATE_CLIENTS);
        level.scheduleTick(picked[0], fluid.getSource(), 0);
        BlockPos.MutableBlockPos cursor = picked[1].mutable().move(Direction.DOWN);
        int laid = 0;
        // The column stops at prefill blocks, at the minimum build height, or at the first block
        // that is not empty. Level 8 with falling true is the falling-flow state.
        while (laid < config.prefill() && cursor.getY() > level.getMinBuildHeight()
                && level.isEmptyBlock(cursor)) {
            level.setBlock(cursor, fluid.getFlowing(8, true).createLegacyBlock(),
                    Block.UPDATE_CLIENTS);
            cursor.move(Direction.DOWN);
            ++laid;
        }
        // The loop leaves the cursor one block below the last block it laid, so moving it up ticks
        // the lowest fluid block.
        if (laid > 0) level.scheduleTick(cursor.move(Direction.UP), fluid.getFlowing(), 0);
        return true;
    }

    /**
     * The single open horizontal side of a block that is solid itself, above and below, with
     * every other side solid; null when there is none or more than one.
     */
    private static Direction outlet(WorldGenLevel level, BlockPos candidate) {
        // The block must be solid and sealed above and below, so fluid can leave only through the
        // side.
        if (!solid(level, candidate) || !solid(level, candidate.above()) || !solid(level, candidate.below()))
            return null;
        Direction open = null;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos side = candidate.relative(direction);
            // A second empty side rejects the site. So does any non-empty side that is not a full
            // solid render, such as fluid or a partial block.
            if (level.isEmptyBlock(side)) {
                if (open != null) return null;
                open = direction;
            } else if (!solid(level, side)) {
                return null;
            }
        }
        return open;
    }

    private static boolean solid(WorldGenLevel level, BlockPos pos) {
        return level.getBlockState(pos).isSolidRender(level, pos);
    }

    /**
     * How many empty blocks lie below {@code from}, counting up to {@code enough}; zero when
     * {@code from} itself is not empty.
     */
    private static int drop(WorldGenLevel level, BlockPos from, int enough) {
        BlockPos.MutableBlockPos cursor = from.mutable();
        int air = 0;
        // Counting stops at enough, so a long shaft costs no more than needed. For example, with
        // enough 5, three empty blocks followed by stone give 3, which is rejected.
        while (air < enough && cursor.getY() > level.getMinBuildHeight()) {
            cursor.move(Direction.DOWN);
            if (!level.isEmptyBlock(cursor)) break;
            ++air;
        }
        return level.isEmptyBlock(from) ? air : 0;
    }
}
