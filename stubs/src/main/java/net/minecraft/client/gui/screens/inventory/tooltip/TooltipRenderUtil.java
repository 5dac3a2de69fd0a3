/* Stand-in for Minecraft's TooltipRenderUtil: draws the tooltip background (a no-op here). */
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.GuiGraphics;

public final class TooltipRenderUtil {
    private TooltipRenderUtil() {}

    public static void renderTooltipBackground(GuiGraphics graphics, int x, int y, int width, int height, int z) {}
}
