/* Stand-in for Create's DisplayLinkBlockItem: used on a display target (a sign here) it remembers that target; used elsewhere it places the link. */
package com.simibubi.create.content.redstone.displayLink;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.SignBlockEntity;

public class DisplayLinkBlockItem extends BlockItem {
    public DisplayLinkBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Binds only to a sign, whereas Create's item binds to any block that has a display
        // target.
        if (!(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof SignBlockEntity)) return super.useOn(context);
        CompoundTag tag = new CompoundTag();
        tag.putLong("TargetPos", context.getClickedPos().asLong());
        context.getItemInHand().set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        if (context.getPlayer() != null)
            context.getPlayer().displayClientMessage(Component.literal("Display Link target set: " + context.getClickedPos().getX() + ", "
                    + context.getClickedPos().getY() + ", " + context.getClickedPos().getZ()), true);
        return InteractionResult.SUCCESS;
    }
}
