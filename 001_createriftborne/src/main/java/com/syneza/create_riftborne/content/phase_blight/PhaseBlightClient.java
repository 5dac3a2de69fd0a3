/*
 * Draws the client's copy of the blight value as a blue overlay on the vanilla health hearts. set
 * and clear write one shared static value, and the HEARTS layer reads it each frame. The overlay
 * has full blue hearts, an optional blue left half, and a pulsing half-heart just past the blue
 * area.
 */
package com.syneza.create_riftborne.content.phase_blight;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Client-side mirror of {@link PhaseBlight}.
 *
 * <p>Blight is rendered by drawing {@code phase_heart.png} over a slice of the
 * health-bar hearts. The blue fraction is
 * {@code round(blight * currentDisplayedHalfHearts)}.
 *
 * <p>The next half-heart after the blue slice pulses in and out.
 */
public final class PhaseBlightClient {
    private static final ResourceLocation PHASE_HEART = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/phase_heart.png");

    private static float blight = 0f;

    private PhaseBlightClient() {}

    /**
     * Clamping here means render never sees values outside 0–1, whatever arrives.
     */
    public static void set(float value)  { blight = Mth.clamp(value, 0f, 1f); }
    public static void clear()           { blight = 0f; }

    public static final LayeredDraw.Layer HEARTS = PhaseBlightClient::render;

    private static void render(GuiGraphics g, DeltaTracker deltaTracker) {
        if (blight <= 0.001f) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.options.hideGui) return;
        if (player.isCreative() || player.isSpectator()) return;

        // Mirror vanilla's displayed-heart count.
        int containers = Math.max(1, Mth.ceil(player.getMaxHealth() / 2f));
        int currentHalves = Mth.clamp(Mth.ceil(player.getHealth()), 0, containers * 2);
        int halves = Mth.clamp(Math.round(blight * currentHalves), 0, currentHalves);
        int fullBlue = halves / 2;
        boolean trailingHalf = (halves & 1) == 1;

        // Match vanilla's HUD anchor exactly.
        int left = g.guiWidth() / 2 - 91;
        int top  = g.guiHeight() - 39;
        int rows = Mth.ceil((Math.max(player.getMaxHealth(), Mth.ceil(player.getHealth()))
                + Mth.ceil(player.getAbsorptionAmount())) / 2f / 10f);
        // Example: 25 containers take 3 rows at 9 px apart. The spacing never drops below 3 px.
        int rowSpacing = Math.max(10 - (rows - 2), 3);

        RenderSystem.enableBlend();

        for (int i = 0; i < fullBlue; i++) {
            drawHeart(g, left, top, rowSpacing, i, 0, 0f, 9, 1f);
        }
        if (trailingHalf) {
            drawHeart(g, left, top, rowSpacing, fullBlue, 0, 0f, 5, 1f);
        }
        // When halves is odd, the pulse covers the right half of the heart whose left half is
        // already blue. When halves is even, it covers the left half of the next heart.
        if (halves < currentHalves) {
            int heart = halves / 2;
            boolean rightHalf = (halves & 1) == 1;
            double phase = (System.currentTimeMillis() % 1000L) / 1000.0;
            // The alpha swings between 0.15 and 0.8 once per second of wall-clock time.
            float alpha = 0.15f + 0.65f * (float) (0.5 + 0.5 * Math.sin(phase * Math.PI * 2));
            if (rightHalf) drawHeart(g, left, top, rowSpacing, heart, 4, 4f, 5, alpha);
            else           drawHeart(g, left, top, rowSpacing, heart, 0, 0f, 5, alpha);
        }

        RenderSystem.disableBlend();
    }

    private static void drawHeart(GuiGraphics g, int left, int top, int rowSpacing,
                                  int i, int xOff, float uOff, int width, float alpha) {
        // Ten hearts per row, 8 px apart, with each further row drawn higher by rowSpacing.
        int x = left + (i % 10) * 8 + xOff;
        int y = top - (i / 10) * rowSpacing;
        // Draw the phase heart with the given alpha, then reset the colour.
        g.setColor(1f, 1f, 1f, alpha);
        // A width of 5 copies the left or right 5-pixel columns of the 9×9 texture, chosen by
        // uOff.
        g.blit(PHASE_HEART, x, y, uOff, 0f, width, 9, 9, 9);
        g.setColor(1f, 1f, 1f, 1f);
    }
}
