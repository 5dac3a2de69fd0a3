/*
 * HUD layer that shows fold progress as an icon near the crosshair, picking one frame of a
 * 13-frame sprite sheet from the folding skitter's foldProgress. With no fold underway, the test
 * tuning value above 0.5 still shows the first frame.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class SkitterFoldHud {
    private SkitterFoldHud() {
    }

    private static final ResourceLocation SHEET = ResourceLocation.fromNamespaceAndPath("create_riftborne",
        "textures/gui/skitter_fold.png");
    /**
     * The sheet is one column of 16 by 16 frames stacked top to bottom.
     */
    private static final int FRAME_W = 16;
    private static final int FRAME_H = 16;
    private static final int FRAMES = 13;
    private static final int COLUMNS = 1;

    public static final LayeredDraw.Layer LAYER = SkitterFoldHud::render;

    private static void render(final GuiGraphics g, final DeltaTracker deltaTracker) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui) {
            return;
        }
        final Skitter folding = SkitterFoldClient.currentFold();
        final boolean test = SkitterTuning.foldIconTest > 0.5;
        if (folding == null && !test) {
            return;
        }

        // Test mode without a folding skitter uses progress 0, which is frame 0.
        final float progress = folding != null ? folding.foldProgress() : 0.0F;
        // Progress is scaled by the frame count and clamped: 0.5 gives 6, 1.0 gives 13 clamped to
        // 12, so the last frame shows from 12/13 on.
        final int frame = Mth.clamp((int) (progress * FRAMES), 0, FRAMES - 1);
        // With one column, col is always 0 and row equals the frame, so v is frame times 16.
        final int col = frame % COLUMNS;
        final int row = frame / COLUMNS;
        final int sheetW = FRAME_W * COLUMNS;
        // The sheet is 16 wide and 208 tall, the full height of 13 frames.
        int sheetH = FRAME_H * FRAMES;
        CrosshairHud.draw(g, SHEET, col * FRAME_W, row * FRAME_H, FRAME_W, FRAME_H, sheetW, sheetH, SkitterTuning.foldIconX,
            SkitterTuning.foldIconY, SkitterTuning.foldIconScale);
    }
}
