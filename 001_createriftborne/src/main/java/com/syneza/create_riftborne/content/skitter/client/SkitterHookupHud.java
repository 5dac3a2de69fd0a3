/*
 * Draws the hookup prompt as a HUD layer, using only the state SkitterHookupClient computed on the
 * last client tick and never looking at the world itself. Nothing is drawn when the GUI is hidden
 * or there is no player, or outside test mode when nothing is highlighted. An empty inventory
 * takes priority over the held key, then the animated sheet while unloading, otherwise the plain
 * icon. Every branch passes the same hookupIconX/Y/Scale to CrosshairHud.draw, so the three states
 * occupy one spot on screen.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;

/**
 * Hookup action prompt. Shows the plain icon while a target is highlighted, a faded icon when the
 * Skitter inventory is empty, and the animated unload sheet while the hookup key is held (or in
 * test mode). Position/scale come from their own SkitterTuning values.
 */
public final class SkitterHookupHud {
    private SkitterHookupHud() {}

    // Plain (usable target) icon.
    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/gui/skitter_hookup_icon.png");
    private static final int ICON_W = 16, ICON_H = 16;

    // Icon shown when the Skitter inventory is empty.
    private static final ResourceLocation ICON_EMPTY = ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/gui/skitter_hookup_empty.png");
    private static final int EMPTY_W = 16, EMPTY_H = 16;

    // Unload sheet: 16x160, 10 frames of 16x16 stacked VERTICALLY.
    private static final ResourceLocation SHEET = ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/gui/skitter_hookup_unload.png");
    private static final int FRAME_W = 16, FRAME_H = 16;
    private static final int FRAMES = 10, COLUMNS = 1;

    public static final LayeredDraw.Layer LAYER = SkitterHookupHud::render;

    private static void render(GuiGraphics g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.player == null) return;
        // Test mode is a tuning double treated as on above 0.5; it shows the animated sheet even
        // with no target and skips the empty-inventory branch.
        boolean test = SkitterTuning.hookupIconTest > 0.5;
        boolean show = test || SkitterHookupClient.isHighlighted();
        if (!show) return;

        if (!test && SkitterHookupClient.isEmpty()) {
            // Nothing to dump: fade the empty-inventory icon so it reads "no-op".
            float alpha = (float) SkitterTuning.hookupEmptyAlpha;
            // Blending must be on for the alpha passed to setColor to have any effect; color and
            // blend are put back afterwards so later layers are not tinted or blended.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            g.setColor(1f, 1f, 1f, alpha);
            CrosshairHud.draw(g, ICON_EMPTY, 0, 0, EMPTY_W, EMPTY_H, EMPTY_W, EMPTY_H,
                    SkitterTuning.hookupIconX, SkitterTuning.hookupIconY, SkitterTuning.hookupIconScale);
            g.setColor(1f, 1f, 1f, 1f);
            RenderSystem.disableBlend();
        } else if (test || SkitterHookupClient.isUnloading()) {
            // The frame index is driven by the player's tick count and hookupAnimFps, so the
            // animation advances with game ticks, not render frames.
            int frame = CrosshairHud.frame(mc.player.tickCount, SkitterTuning.hookupAnimFps, FRAMES);
            // With COLUMNS = 1 every frame is in column 0 and row equals frame, so frame 7 is read
            // at v = 7*16 = 112.
            int col = frame % COLUMNS, row = frame / COLUMNS;
            // The row count rounds up, (10+1-1)/1 = 10, giving a sheet height of 160 that matches
            // the 16x160 texture.
            int sheetW = FRAME_W * COLUMNS, sheetH = FRAME_H * ((FRAMES + COLUMNS - 1) / COLUMNS);
            CrosshairHud.draw(g, SHEET, col * FRAME_W, row * FRAME_H, FRAME_W, FRAME_H, sheetW, sheetH,
                    SkitterTuning.hookupIconX, SkitterTuning.hookupIconY, SkitterTuning.hookupIconScale);
        } else {
            CrosshairHud.draw(g, ICON, 0, 0, ICON_W, ICON_H, ICON_W, ICON_H,
                    SkitterTuning.hookupIconX, SkitterTuning.hookupIconY, SkitterTuning.hookupIconScale);
        }
    }
}
