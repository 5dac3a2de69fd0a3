/*
 * HUD layer that draws a dock icon near the crosshair while SkitterDockClient has a highlighted
 * connector, or always when the test tuning value is above 0.5.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.SkitterTuning;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;

public final class SkitterDockHud {
    private SkitterDockHud() {
    }

    /**
     * A single 16 by 16 image; its size is passed as both frame and texture size, so the whole
     * image is drawn.
     */
    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath("create_riftborne",
        "textures/gui/skitter_dock_icon.png");
    private static final int ICON_W = 16;
    private static final int ICON_H = 16;

    public static final LayeredDraw.Layer LAYER = SkitterDockHud::render;

    private static void render(final GuiGraphics g, final DeltaTracker deltaTracker) {
        final Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn while the GUI is hidden or before a player exists.
        if (mc.options.hideGui || mc.player == null) {
            return;
        }
        final boolean show = SkitterTuning.dockIconTest > 0.5 || SkitterDockClient.isHighlighted();
        if (!show) {
            return;
        }
        // Placement offset and scale come from tuning values, and u and v are 0 since the texture
        // holds one frame.
        CrosshairHud.draw(g, ICON, 0, 0, ICON_W, ICON_H, ICON_W, ICON_H, SkitterTuning.dockIconX, SkitterTuning.dockIconY,
            SkitterTuning.dockIconScale);
    }
}
