/*
 * Repaints pillar stone in the origin's chunk. The level's RiftPillarField is fetched first. For
 * each stone position the field describes, RiftPillarMaterials.pick chooses a material, and the
 * matching state from the Blocks record is written. Positions the field does not describe, and
 * those picked as STONE, are left alone. Newly written ponds holding fluid get a zero-delay fluid
 * tick, and the feature reports success only when at least one block changed.
 */
package com.syneza.create_riftborne.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Post-pass that rewrites the pillar stone in a chunk into the material picked for each block from
 * {@link RiftPillarField}, and schedules a fluid tick on freshly placed ponds.
 */
public class RiftPillarDressingFeature extends Feature<RiftPillarDressingFeature.Config>
{
    /**
     * rules pass unchanged to RiftPillarMaterials.pick; blocks supplies the state written for each
     * material.
     */
    public record Config(RiftPillarMaterials.Rules rules, Blocks blocks) implements FeatureConfiguration
    {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                RiftPillarMaterials.Rules.CODEC.fieldOf("rules").forGetter(Config::rules),
                Blocks.CODEC.fieldOf("blocks").forGetter(Config::blocks)
        ).apply(inst, Config::new));
    }

    /** The block states written for each material; see {@link #place}. */
    public record Blocks(BlockState stone, BlockState band, BlockState crust, BlockState crustAlt,
                         BlockState crack, BlockState ore, BlockState built, BlockState builtRing,
                         BlockState builtBroken, BlockState fluid)
    {
        /**
         * Every key is required, so data missing one fails to decode. POND and POCKET share the
         * single fluid state.
         */
        public static final Codec<Blocks> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                BlockState.CODEC.fieldOf("stone").forGetter(Blocks::stone),
                BlockState.CODEC.fieldOf("band").forGetter(Blocks::band),
                BlockState.CODEC.fieldOf("crust").forGetter(Blocks::crust),
                BlockState.CODEC.fieldOf("crust_alt").forGetter(Blocks::crustAlt),
                BlockState.CODEC.fieldOf("crack").forGetter(Blocks::crack),
                BlockState.CODEC.fieldOf("ore").forGetter(Blocks::ore),
                BlockState.CODEC.fieldOf("built").forGetter(Blocks::built),
                BlockState.CODEC.fieldOf("built_ring").forGetter(Blocks::builtRing),
                BlockState.CODEC.fieldOf("built_broken").forGetter(Blocks::builtBroken),
                BlockState.CODEC.fieldOf("fluid").forGetter(Blocks::fluid)
        ).apply(inst, Blocks::new));
    }

    public RiftPillarDressingFeature()
    {
        super(Config.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> ctx)
    {
        WorldGenLevel level = ctx.level();
        RiftPillarField field = RiftShatteredPillars.fieldOf(level);
        // Without a field for this level, nothing is rewritten and the feature reports false.
        if (field == null) return false;
        RiftPillarMaterials.Rules rules = ctx.config().rules();
        Blocks blocks = ctx.config().blocks();

        // Matching is by block only; the configured stone state's properties are ignored.
        Block stone = blocks.stone().getBlock();
        // A single Spot is reused for every position in the chunk. It is handed to describe and
        // then to pick for the same coordinates.
        RiftPillarField.Spot spot = new RiftPillarField.Spot();
        int[] placed = {0};
        ChunkBlocks.forEach(level, new ChunkPos(ctx.origin()), state -> state.is(stone), pos -> {
            if (!field.describe(pos.getX(), pos.getY(), pos.getZ(), spot)) return; // outside the field: keep as-is
            RiftPillarMaterials.Material material =
                    RiftPillarMaterials.pick(rules, field, spot, pos.getX(), pos.getY(), pos.getZ());
            // An exhaustive switch over the material enum: a new value is a compile error here.
            // STONE leaves the block untouched.
            BlockState state = switch (material)
            {
                case STONE -> null;
                case BAND -> blocks.band();
                case CRUST -> blocks.crust();
                case CRUST_ALT -> blocks.crustAlt();
                case CRACK -> blocks.crack();
                case ORE -> blocks.ore();
                case BUILT -> blocks.built();
                case BUILT_RING -> blocks.builtRing();
                case BUILT_BROKEN -> blocks.builtBroken();
                // Ponds and pockets both receive the fluid state, but only ponds get the tick
                // below.
                case POND, POCKET -> blocks.fluid();
            };
            if (state != null)
            {
                level.setBlock(pos, state, Block.UPDATE_CLIENTS);
                // Schedule a tick on a freshly placed pond so its fluid starts to flow.
                if (material == RiftPillarMaterials.Material.POND && !state.getFluidState().isEmpty())
                {
                    level.scheduleTick(pos.immutable(), state.getFluidState().getType(), 0);
                }
                placed[0]++;
            }
        });
        // Returns false when every visited position stayed stone or lay outside the field.
        return placed[0] > 0;
    }
}
