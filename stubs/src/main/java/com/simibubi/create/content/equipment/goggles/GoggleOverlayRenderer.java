/* Stand-in for Create's GoggleOverlayRenderer: the HUD layer that, while goggles are worn, draws the goggle lines of the block entity under the crosshair. */
package com.simibubi.create.content.equipment.goggles;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class GoggleOverlayRenderer {
    /** The looked-at block entity's (client copy) lines, one under another beside the crosshair, when it says it added any. */
    public static void renderOverlay(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || !(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK
                || !GogglesItem.isWearingGoggles(mc.player) || !(mc.level.getBlockEntity(hit.getBlockPos()) instanceof IHaveGoggleInformation info)) return;
        List<Component> tooltip = new ArrayList<>();
        if (!info.addToGoggleTooltip(tooltip, mc.player.isShiftKeyDown())) return;
        for (int i = 0; i < tooltip.size(); i++) graphics.drawString(mc.font, tooltip.get(i), 20, 10 * i, 0xFFFFFF);
    }
}
