/*
 * Draws the tether length bar on the GUI from static state that the rope renderer pushes through
 * update on each frame the local player's rope is drawn. render, exposed as LAYER, draws nothing
 * when no anchor has ever been set or when no update has arrived in the last 250 ms. Otherwise it
 * blits the bar and places two arrows from the indicator strip along it by their fraction of
 * range. Texture sizes are read lazily on the first visible draw and then cached in the static
 * fields.
 */
package com.syneza.create_riftborne.content.tether_winch;

import com.syneza.create_riftborne.util.LogOnce;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * The tether HUD: a length bar with two arrows. The bottom arrow marks the player's distance to the
 * anchor, the top arrow the rope's length; both are placed as a fraction of the winch's range.
 *
 * <p><b>Bar size:</b> the bar's and the indicator strip's PNG dimensions are read once from the textures,
 * with fixed fallbacks if they can't be read.
 */
public final class TetherHud {
    private static final ResourceLocation BAR_TEX =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/gui/tether_winch__tether_length_bar.png");
    private static final ResourceLocation INDICATOR_TEX =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/gui/tether_winch__bar_indicator.png");
    /** The indicator strip stacks its frames vertically. */
    private static final int INDICATOR_FRAMES = 3;

    /** HUD state; {@code anchor == null} means hidden. */
    private static Vec3 anchor;
    /**
     * Range and rope length in blocks from the last update; a range of 0 or less pins both arrows
     * to the bar's minimum position.
     */
    private static double range;
    private static double tetherLength;

    /** When the HUD was last updated: it hides itself once updates stop for a quarter-second. */
    private static long lastUpdateMs;

    /** Texture sizes, read once from the PNGs on first draw. */
    private static boolean sizesRead;
    private static int barW = 128, barH = 16; // fallbacks, overwritten from the resource on first draw
    private static int frameW = 16, frameH = 16; // per-frame: the strip is frameW wide, frameH tall, stacked 3×

    private TetherHud() {}

    /** Shows the HUD for this tether; called while the local player's rope is drawn. */
    public static void update(final Vec3 anchorWorld, final double rangeBlocks, final double tetherLengthBlocks) {
        anchor = anchorWorld;
        range = rangeBlocks;
        tetherLength = tetherLengthBlocks;
        // This is wall-clock time, compared in render; a tether that stops being drawn leaves
        // stale values behind, and that comparison hides them.
        lastUpdateMs = System.currentTimeMillis();
    }

    /**
     * The HUD as a {@link LayeredDraw} layer.
     */
    public static final LayeredDraw.Layer LAYER = TetherHud::render;

    private static void render(final GuiGraphics g, final DeltaTracker deltaTracker) {
        // Example: an update at 1000 ms and a frame at 1300 ms differ by 300, which is over 250,
        // so nothing is drawn until update runs again.
        if (anchor == null || System.currentTimeMillis() - lastUpdateMs > 250) return;

        final Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        ensureSizes();

        // Player ↔ anchor distance, and the rope length, which is never shown shorter than that distance.
        final double dist = mc.player.position().distanceTo(anchor);
        final double len = Math.max(tetherLength, dist);

        final int cx = g.guiWidth() / 2;
        // The bar is centred on the screen, shifted by hudX, and sits hudY pixels above the bottom
        // edge; both offsets are rounded to whole GUI pixels.
        final int barX = cx + (int) Math.round(TetherWinchTuning.hudX) - barW / 2;
        final int barY = g.guiHeight() - (int) Math.round(TetherWinchTuning.hudY);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.blit(BAR_TEX, barX, barY, 0, 0, barW, barH, barW, barH);

        // The top arrow switches to the last frame once the rope is within a block of full range.
        drawArrow(g, barX, barY, dist, 1, (int) Math.round(TetherWinchTuning.hudBotArrowYPx));
        // Example: with range 20, a length of 19.2 meets 19, so frame 2 is used, otherwise frame
        // 0; the bottom arrow always uses frame 1.
        final int topFrame = len >= range - 1.0 ? 2 : 0;
        drawArrow(g, barX, barY, len, topFrame, (int) Math.round(TetherWinchTuning.hudTopArrowYPx));
        RenderSystem.disableBlend();
    }

    /** One marker at {@code value}'s fill position, {@code yOffset} px below the bar's top. */
    private static void drawArrow(final GuiGraphics g, final int barX, final int barY, final double value,
                                  final int frame, final int yOffset) {
        // The value becomes a 0..1 fraction of range and is mapped linearly between hudArrowMinPx
        // and hudArrowMaxPx; with range 20, a value of 10 puts the arrow centre halfway between
        // them, and any value past range stays at the maximum.
        final double frac = range > 0 ? Math.clamp(value / range, 0.0, 1.0) : 0;
        final double px = TetherWinchTuning.hudArrowMinPx
                + frac * (TetherWinchTuning.hudArrowMaxPx - TetherWinchTuning.hudArrowMinPx);
        // Subtracting half the frame width centres the arrow on its computed pixel instead of
        // starting it there.
        final int ax = barX + (int) Math.round(px) - frameW / 2;
        final int ay = barY + yOffset;
        // The source v is frame times frameH and the texture height passed is the whole strip, so
        // only the chosen frame is cut out of the stacked image.
        g.blit(INDICATOR_TEX, ax, ay, 0, frame * frameH, frameW, frameH, frameW, frameH * INDICATOR_FRAMES);
    }

    /** Reads both PNGs' real dimensions once: the indicator strip is frames stacked vertically. */
    private static void ensureSizes() {
        if (sizesRead) return; // only ever read the textures once
        // The flag is set before reading, so a failed read falls back once and is never retried on
        // later frames.
        sizesRead = true;
        int[] bar = readTexSize(BAR_TEX, barW, barH);
        barW = bar[0];
        barH = bar[1];
        int[] ind = readTexSize(INDICATOR_TEX, frameW, frameH * INDICATOR_FRAMES);
        frameW = ind[0];
        // Example: a 16 by 48 strip gives frameW 16 and frameH 16.
        frameH = ind[1] / INDICATOR_FRAMES; // one frame's height, which is what blit() needs
    }

    /** Width and height of a PNG, from its real dimensions. Falls back to the passed-in size if it can't be read. */
    private static int[] readTexSize(final ResourceLocation tex, final int fallbackW, final int fallbackH) {
        // Try-with-resources closes both the stream and the decoded image; any exception,
        // including a missing resource, falls through to the fallback size.
        try (InputStream is = Minecraft.getInstance().getResourceManager().getResourceOrThrow(tex).open();
             NativeImage img = NativeImage.read(is)) {
            return new int[] {img.getWidth(), img.getHeight()};
        } catch (Exception e) {
            // LogOnce: a missing/unreadable HUD texture is reported once per texture.
            LogOnce.warn("tex_size:" + tex,
                    "Could not read the size of {}, using {}x{}", tex, fallbackW, fallbackH, e);
            return new int[] {fallbackW, fallbackH};
        }
    }
}
