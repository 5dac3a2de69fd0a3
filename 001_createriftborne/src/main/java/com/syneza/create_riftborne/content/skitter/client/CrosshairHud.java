/*
 * Shared HUD helpers: frame turns a tick count into an animation frame index, and draw blits one
 * frame of a texture centred on the screen, shifted by an offset and scaled.
 */
package com.syneza.create_riftborne.content.skitter.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class CrosshairHud {
    private CrosshairHud() {
    }

    public static int frame(final int tickCount, final double fps, final int frames) {
        // A frame count below 1 is treated as 1 so the modulo never divides by zero; fps of zero
        // or less freezes on frame 0.
        final int n = Math.max(1, frames);
        if (fps <= 0.0D) {
            return 0;
        }
        // Ticks become seconds at 20 per second; tick 30 at 8 fps over 4 frames gives 12, then 12
        // % 4 = 0.
        return (int) (tickCount * fps / 20.0D) % n;
    }

    public static void draw(
        final GuiGraphics g,
        final ResourceLocation tex,
        final float u,
        final float v,
        final int frameW,
        final int frameH,
        final int texW,
        final int texH,
        final double offsetX,
        final double offsetY,
        final double scale) {
        final float s = (float) scale;
        // Centres the scaled frame; the offset is added in GUI pixels and is not scaled.
        final float drawX = g.guiWidth() / 2.0F - frameW * s / 2.0F + (float) offsetX;
        final float drawY = g.guiHeight() / 2.0F - frameH * s / 2.0F + (float) offsetY;
        // Push and pop keep this translate and scale from leaking into later HUD drawing.
        g.pose().pushPose();
        g.pose().translate(drawX, drawY, 0.0F);
        g.pose().scale(s, s, 1.0F);
        g.blit(tex, 0, 0, u, v, frameW, frameH, texW, texH);
        g.pose().popPose();
    }
}
