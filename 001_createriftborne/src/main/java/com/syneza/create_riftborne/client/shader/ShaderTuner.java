/*
 * Client-side handlers for the Shader Tuner item. A scroll event moves a shared static selection
 * index, and a right-click nudges the option at that index in ShaderTuning.OPTIONS and then saves.
 * A HUD layer draws a scrolling window of the options plus a hotkey panel. Each handler first
 * checks that the local player holds the tuner. The option list must be non-empty, since its size
 * is the modulus that keeps the index in 0..n-1.
 */
package com.syneza.create_riftborne.client.shader;

import com.syneza.create_riftborne.content.rift_engine.jump.JumpPreview;
import com.syneza.create_riftborne.content.skitter.StickLook;
import com.syneza.create_riftborne.util.TuningOption;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The Shader Tuner stick: scroll to pick a tuning option, R-Click to increase
 * it, sprint + R-Click to decrease. Every change is saved right away via
 * {@link ShaderTuning#save()}.
 */
public final class ShaderTuner {

    private ShaderTuner() {}

    /**
     * Index into ShaderTuning.OPTIONS, read by nudging and rendering; only onScroll changes it.
     */
    private static int selected = 0;

    private static boolean active() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && StickLook.holdingShaderTuner(mc.player);
    }

    /** Scroll while holding the tuner -> move the selection highlight (wraps around). */
    public static void onScroll(InputEvent.MouseScrollingEvent e) {
        if (!active()) return;
        double dy = e.getScrollDeltaY();
        if (dy == 0) return;
        int n = ShaderTuning.OPTIONS.size();
        // Scrolling up (dy > 0) moves the highlight up the list. The extra + n and second % n are
        // needed because Java's % keeps the dividend's sign: with n = 5 and selected = 0,
        // scrolling up gives (-1 % 5 + 5) % 5 = 4, wrapping to the last option.
        selected = ((selected + (dy > 0 ? -1 : 1)) % n + n) % n;
        // Cancelling stops the scroll from reaching vanilla handling, so the hotbar slot stays put
        // while picking.
        e.setCanceled(true);
    }

    /** R-Click while holding -> nudge the selected value +1 step, or -1 with sprint held. */
    public static void onInteract(PlayerInteractEvent.RightClickItem e) {
        // The event fires for each hand and on both logical sides, so keeping only the client main
        // hand turns one click into one nudge. It also makes reading the local sprint key below
        // meaningful.
        if (!e.getLevel().isClientSide() || e.getHand() != InteractionHand.MAIN_HAND) return;
        if (!StickLook.holdingShaderTuner(e.getEntity())) return;
        boolean lower = Minecraft.getInstance().options.keySprint.isDown();
        // The sign of the step follows the sprint key at the moment of the click, and a save
        // follows every single nudge.
        ShaderTuning.OPTIONS.get(selected).nudge(lower ? -1 : 1);
        ShaderTuning.save();
        e.setCanceled(true);
        // The click is reported as handled instead of going on to normal item use.
        e.setCancellationResult(InteractionResult.SUCCESS);
    }

    /** HUD showing the option list above the hotkey reference. */
    public static final LayeredDraw.Layer LAYER = ShaderTuner::render;

    /**
     * Both panels draw under this pose scale, so their layout numbers are in scaled units.
     */
    private static final float SCALE = 0.8f;
    /** How many option rows are drawn at once. */
    private static final int WINDOW = 16;

    private static void render(GuiGraphics g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || !active()) return;

        List<TuningOption> opts = ShaderTuning.OPTIONS;
        int n = opts.size();
        String title = "Shader Tuner  (scroll = pick, R-Click = +, sprint + R-Click = -)";
        String footer = String.format(Locale.ROOT, "option %d / %d", selected + 1, n);

        // Scroll a fixed window around the selection, keeping it centered when
        // there's room; clamp at either end so it never runs off the list.
        int from = n <= WINDOW ? 0 : Math.max(0, Math.min(selected - WINDOW / 2, n - WINDOW));
        // Window example with n = 30: selected 3 gives min(-5, 14), clamped to 0, so rows 0..15.
        // Selected 20 gives from 12, rows 12..27, with the highlight at row 8. Selected 29 gives
        // from 14, rows 14..29.
        int to = Math.min(n, from + WINDOW);

        g.pose().pushPose();
        g.pose().scale(SCALE, SCALE, 1f);

        int x = 6, y = 6, pad = 3;
        int lh = 9;
        int sepH = lh + 2;

        // Counts only dividers strictly inside the window, because the draw loop skips a divider
        // on the first visible row and never reaches index to. The panel height is only right
        // while these two agree.
        int dividers = 0;
        for (int d : ShaderTuning.DIVIDER_AT) {
            if (d > from && d < to) dividers++;
        }

        // Size the panel to the widest text that may be drawn.
        int w = Math.max(mc.font.width(title), mc.font.width(footer));
        for (String div : ShaderTuning.DIVIDER_LABEL) w = Math.max(w, mc.font.width(div));
        for (int i = from; i < to; i++) w = Math.max(w, mc.font.width(lineFor(opts.get(i), i == selected)));

        int rows = to - from;
        // title + rows + footer + one sepH extra per divider drawn
        int bottom = y + 12 + rows * lh + lh + dividers * sepH;
        // Height is the title's 12, plus rows, plus one footer line, plus the dividers. For
        // example, y 6 with 16 rows and one divider gives 6 + 12 + 144 + 9 + 11 = 182. 0xB0000000
        // is translucent black in ARGB.
        g.fill(x - pad, y - pad, x + w + pad, bottom + pad, 0xB0000000);

        g.drawString(mc.font, title, x, y, 0xFF9AD0FF);
        int yy = y + 12;
        for (int i = from; i < to; i++) {
            // Section header before the first option of a group, except at the top of the window.
            for (int j = 0; j < ShaderTuning.DIVIDER_AT.length; j++) {
                // A label goes above option DIVIDER_AT[j] and is taken from DIVIDER_LABEL at the
                // same j, so the two arrays must line up index for index.
                if (ShaderTuning.DIVIDER_AT[j] == i && i > from) {
                    g.drawString(mc.font, ShaderTuning.DIVIDER_LABEL[j], x, yy, 0xFF6A6A6A);
                    yy += sepH;
                }
            }

            String line = lineFor(opts.get(i), i == selected);
            g.drawString(mc.font, line, x, yy, i == selected ? 0xFFFFE066 : 0xFFB0B0B0);
            yy += lh;
        }
        g.drawString(mc.font, footer, x, yy, 0xFF7AA0C0);
        // Popping before renderKeys matters: renderKeys pushes its own scale, and nesting it
        // inside this one would shrink it to 0.64.
        g.pose().popPose();

        renderKeys(g, mc);
    }

    /** Keybind reference for the hotkeys used while tuning. */
    private static void renderKeys(GuiGraphics g, Minecraft mc) {
        String title = "Hotkeys";
        String[][] rows = {
            {keyName(ShaderSkyRiftKeys.PLAY_SKY_OPEN), "play sky rift opening"},
            {keyName(ShaderSkyRiftKeys.PLAY_RIFT_IMPACT), "play rift impact"},
            {keyName(ShaderSkyRiftKeys.RESET_SKY_RIFT), "reset sky rift"},
            {keyName(ShaderSkyRiftKeys.PLAY_RIFT_SOUNDS), "play rift sounds only"},
            {keyName(ShaderWarpReplayKey.REPLAY_WARP), "replay jump warp (playground)"},
            {keyName(JumpPreview.PREVIEW_OUTSIDE), "preview jump from outside"},
            {keyName(JumpPreview.PREVIEW_RIDING), "preview jump riding along"},
        };

        int pad = 3;
        int lh = 9;
        int gap = 6;
        int keyW = 0, descW = 0;
        for (String[] r : rows) {
            keyW = Math.max(keyW, mc.font.width(r[0]));
            descW = Math.max(descW, mc.font.width(r[1]));
        }
        int w = Math.max(mc.font.width(title), keyW + gap + descW);
        // With seven rows this is 12 + 63 - 1 = 74.
        int contentH = 12 + rows.length * lh - 1;

        g.pose().pushPose();
        g.pose().scale(SCALE, SCALE, 1f);

        // Anchored to the bottom-left corner of the screen.
        int x = 6;
        // guiHeight is divided by SCALE to get the bottom edge in scaled units. A 240-high GUI
        // gives 300 - 6 - 74 = 220, which lands at 176 on screen after scaling.
        int y = (int) (g.guiHeight() / SCALE) - 6 - contentH;

        g.fill(x - pad, y - pad, x + w + pad, y + contentH + pad, 0xB0000000);

        g.drawString(mc.font, title, x, y, 0xFF9AD0FF);
        int yy = y + 12;
        for (String[] r : rows) {
            g.drawString(mc.font, r[0], x, yy, 0xFFFFE066);
            // Descriptions start past the widest key name plus the gap, so they share one column.
            g.drawString(mc.font, r[1], x + keyW + gap, yy, 0xFFB0B0B0);
            yy += lh;
        }
        g.pose().popPose();
    }

    /**
     * The bound key's local name, so the reference always matches what the
     * player actually has instead of repeating the default binding.
     */
    private static String keyName(KeyMapping key) {
        return key.getTranslatedKeyMessage().getString();
    }

    // -----------------------------------------------------------------------
    // Formatting
    // -----------------------------------------------------------------------

    private static String lineFor(TuningOption o, boolean sel) {
        double step = o.step();
        String fmt;
        // Decimal places follow the option's step so each nudge shows a visible change: a step of
        // 0.05 gives two decimals, a step of 2 gives none.
        if (step >= 1.0) fmt = "%s %s: %.0f";
        else if (step >= 0.1) fmt = "%s %s: %.1f";
        else if (step >= 0.01) fmt = "%s %s: %.2f";
        else fmt = "%s %s: %.3f";
        // Locale.ROOT keeps '.' as the decimal separator whatever the system locale.
        return String.format(Locale.ROOT, fmt, sel ? ">" : " ", o.label(), o.value());
    }
}
