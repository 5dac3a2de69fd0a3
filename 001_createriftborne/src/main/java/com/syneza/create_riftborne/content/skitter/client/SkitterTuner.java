/*
 * Lets a player holding the stick edit SkitterTuning values in the world. Scrolling moves a shared
 * selection index, and a main-hand click on a skitter or one of its body parts nudges the selected
 * option and saves it. A HUD layer lists the options around the selection. All three use the same
 * static selection and the same stick-and-target check, so the list shows and scrolls only when a
 * click would act on it.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterBodyPart;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.syneza.create_riftborne.content.skitter.StickLook;
import com.syneza.create_riftborne.util.TuningOption;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * In-world live tuning via the rider-stick. Scroll (while holding the stick
 * and looking at a skitter) to select a {@link SkitterTuning#OPTIONS tuneable};
 * right-click a skitter to nudge it. Plain right-click = + step,
 * sprint + right-click = − step. Each change is saved immediately. The
 * selection HUD is a {@link LayeredDraw} layer.
 */
public final class SkitterTuner {

    /**
     * Index into SkitterTuning.OPTIONS, kept between uses and shared by scrolling, clicking and
     * drawing.
     */
    private static int selected = 0;

    private SkitterTuner() {}

    /**
     * Body parts count as the skitter, so aiming at any part works.
     */
    private static boolean lookingAtSkitter() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && StickLook.holdingStick(mc.player)
                && (mc.crosshairPickEntity instanceof Skitter
                || mc.crosshairPickEntity instanceof SkitterBodyPart);
    }

    public static void onScroll(InputEvent.MouseScrollingEvent e) {
        if (!lookingAtSkitter()) return;
        double dy = e.getScrollDeltaY();
        if (dy == 0) return;
        int n = SkitterTuning.OPTIONS.size();
        // Scrolling up moves toward the top of the list. Adding n before the modulo keeps the
        // index non-negative, so with 10 options, scrolling up from 0 gives 9.
        selected = (selected + (dy > 0 ? -1 : 1) + n) % n; // wraps
        e.setCanceled(true);
    }

    public static void onInteract(PlayerInteractEvent.EntityInteract e) {
        // The interact event fires once per hand, so accepting only the main hand gives one nudge
        // per click.
        if (!e.getLevel().isClientSide || e.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(e.getTarget() instanceof Skitter) && !(e.getTarget() instanceof SkitterBodyPart)) return;
        Player player = e.getEntity();
        if (!StickLook.holdingStick(player)) return;

        // Holding sprint flips the sign; the size of the step belongs to the option itself.
        boolean lower = Minecraft.getInstance().options.keySprint.isDown();
        SkitterTuning.OPTIONS.get(selected).nudge(lower ? -1.0 : 1.0);
        SkitterTuning.save();
        // Cancelling with SUCCESS consumes the click, so the skitter's normal interaction does not
        // also run.
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.SUCCESS);
    }

    // ── HUD ──────────────────────────────────────────────────────────────────

    public static final LayeredDraw.Layer LAYER = SkitterTuner::render;

    private static final float SCALE = 0.8f;
    private static final int WINDOW = 16;

    private static void render(GuiGraphics g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || !lookingAtSkitter()) return;

        List<TuningOption> opts = SkitterTuning.OPTIONS;
        int n = opts.size();
        String title = "Skitter tuning  (scroll = pick, R-Click = +, sprint + R-Click = -)";

        // Shows at most WINDOW rows, centred on the selection where possible. With 30 options,
        // selecting 20 starts the window at 12, and selecting 29 clamps the start to 14, so rows
        // 14 to 29 fill it.
        int start = n > WINDOW ? Mth.clamp(selected - WINDOW / 2, 0, n - WINDOW) : 0;
        int end = Math.min(n, start + WINDOW);

        g.pose().pushPose();
        // Because scaling happens first, every coordinate and width below is in scaled units, and
        // the backdrop still matches the text.
        g.pose().scale(SCALE, SCALE, 1f);

        int x = 6, y = 6, pad = 3, lh = 9;
        int w = mc.font.width(title);
        for (int i = start; i < end; i++) w = Math.max(w, mc.font.width(lineFor(opts.get(i), i == selected)));
        int counter = n > WINDOW ? lh : 0;
        // Allows 12 units for the title, 9 per option row, and one more row for the counter, which
        // appears only when the list is windowed.
        int bottom = y + 12 + (end - start) * lh + counter;

        g.fill(x - pad, y - pad, x + w + pad, bottom + pad, 0xB0000000);
        g.drawString(mc.font, title, x, y, 0xFF9AD0FF);
        int yy = y + 12;
        for (int i = start; i < end; i++) {
            g.drawString(mc.font, lineFor(opts.get(i), i == selected),
                    x, yy, i == selected ? 0xFFFFE066 : 0xFFB0B0B0);
            yy += lh;
        }
        if (counter > 0) {
            g.drawString(mc.font, String.format(Locale.ROOT, "  [%d/%d]", selected + 1, n),
                    x, yy, 0xFF808080);
        }

        g.pose().popPose();
    }

    private static String lineFor(TuningOption o, boolean sel) {
        // Locale.ROOT keeps the decimal separator a dot in every system locale; values show two
        // decimals.
        return String.format(Locale.ROOT, "%s %s: %.2f", sel ? ">" : " ", o.label(), o.value());
    }
}
