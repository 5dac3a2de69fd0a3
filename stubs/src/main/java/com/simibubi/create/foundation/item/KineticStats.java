/* Stand-in for Create's KineticStats: a tooltip modifier listing a kinetic block's speed requirement. */
package com.simibubi.create.foundation.item;

import com.simibubi.create.content.kinetics.base.IRotate;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public class KineticStats implements TooltipModifier {
    protected final Block block;

    public KineticStats(Block block) {
        this.block = block;
    }

    @Override
    public void modify(ItemTooltipEvent context) {
        if (!(block instanceof IRotate rotate)) return;
        IRotate.SpeedLevel level = rotate.getMinimumRequiredSpeedLevel();
        if (level == IRotate.SpeedLevel.NONE) return;
        // Create also lists stress impact or capacity; this stub adds only the speed requirement
        // line.
        context.getToolTip().add(Component.translatable("create.tooltip.speedRequirement")
                .append(" " + level.getSpeedValue() + " RPM"));
    }
}
