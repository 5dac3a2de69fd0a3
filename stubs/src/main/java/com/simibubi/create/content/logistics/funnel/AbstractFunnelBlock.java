/* Stand-in for Create's AbstractFunnelBlock: the base of funnel blocks, which pass items into the block they are attached to. */
package com.simibubi.create.content.logistics.funnel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public abstract class AbstractFunnelBlock extends Block {
    public AbstractFunnelBlock(Properties properties) {
        super(properties);
    }

    /** Offers a stack to the funnel at pos and returns what it did not take; the stand-in funnel has no target and takes nothing. */
    public static ItemStack tryInsert(Level level, BlockPos pos, ItemStack toInsert, boolean simulate) {
        return toInsert;
    }
}
