/*
 * Block class of the two middle stages of the end stone ladder, Dimming and Gloaming End Stone.
 * On random ticks it hands the spread to EndStoneSpread, which promotes a poorer neighbour or, with
 * none left, this block itself. Unlike ReactiveEndStoneBlock it takes no part in the diurnal and
 * nocturnal contact reaction, so the ladder's stages can sit beside each other and beside
 * Nocturnal End Stone while they spread.
 */
package com.syneza.create_riftborne.content.end_stone;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** An intermediate end stone stage that keeps spreading on random ticks. */
public class SpreadingEndStoneBlock extends Block {

    public SpreadingEndStoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        EndStoneSpread.randomTick(level, pos, random);
    }
}
