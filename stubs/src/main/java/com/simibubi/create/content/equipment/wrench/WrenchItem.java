/* Stand-in for Create's WrenchItem: used on an IWrenchable block, it wrenches (or, sneaking, sneak-wrenches) it. */
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public class WrenchItem extends Item {
    public WrenchItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        // This stub passes on other blocks, whereas Create also lets sneaking players wrench up
        // tagged blocks.
        if (!(state.getBlock() instanceof IWrenchable wrenchable)) return InteractionResult.PASS;
        boolean sneaking = context.getPlayer() != null && context.getPlayer().isShiftKeyDown();
        return sneaking ? wrenchable.onSneakWrenched(state, context) : wrenchable.onWrenched(state, context);
    }
}
