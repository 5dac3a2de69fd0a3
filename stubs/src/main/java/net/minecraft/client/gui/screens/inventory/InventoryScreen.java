/* Stand-in for Minecraft's InventoryScreen: only its static entity-doll draw, a no-op here. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
    private InventoryScreen() {}

    public static void renderEntityInInventoryFollowsMouse(GuiGraphics graphics, int x0, int y0, int x1, int y1, int scale,
                                                           float yOffset, float mouseX, float mouseY, LivingEntity entity) {}
}
