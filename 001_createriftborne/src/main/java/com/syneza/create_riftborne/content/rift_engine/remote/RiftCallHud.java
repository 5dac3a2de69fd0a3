/*
 * Client HUD layer that, each frame, finds a remote in either hand, reads the call data the server
 * wrote into its custom data, and draws a tooltip-style panel near the bottom-right corner. render
 * picks the title, text lines and bar from the call state, draw sizes and places the panel, and
 * reasonLine turns an infeasibility code into text. Nothing is drawn when the GUI is hidden, no
 * remote is held, no call is stored, or the call's end tick has passed.
 */
package com.syneza.create_riftborne.content.rift_engine.remote;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the remote's live call status in the bottom-right corner of the screen while a remote is
 * held. A short bar counts down the remaining call window while armed or awaiting a forced confirm.
 */
public final class RiftCallHud {

    /**
     * Exposed as a layer for the GUI draw stack; the DeltaTracker argument is not used.
     */
    public static final LayeredDraw.Layer LAYER = RiftCallHud::render;

    private static final int PURPLE = 0xFFB061FF;
    private static final int RED = 0xFFFF3B30;

    private RiftCallHud() {}

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.player == null || mc.level == null) return;
        ItemStack stack = heldRemote(mc.player);
        if (stack == null) return;
        RiftEngineRemoteItem.CallInfo call = RiftEngineRemoteItem.readCall(stack);
        if (call == null) return;
        // Ticks remaining, taken by comparing the stored CallUntil tick with the client's game
        // time.
        long left = call.until() - mc.level.getGameTime();
        if (left <= 0) return; // expired — show nothing

        List<Component> lines = new ArrayList<>();
        Component title;
        int titleColor = 0xFF9AD0FF;
        boolean bar = false;
        int barColor = RED;
        switch (call.state()) {
            // Surveying shows only a title, with no lines and no bar.
            case 1 -> title = tr("surveying");
            case RiftEngineRemoteItem.CALL_ARMED -> {
                // A jump call lists target and cost; a call-in lists distance, cost, charge and
                // landing status.
                if (call.jump()) {
                    title = tr("jump_title");
                    lines.add(tr("jump_target", call.target()).withStyle(ChatFormatting.GRAY));
                    lines.add(tr("cost", call.cost(), call.have()).withStyle(ChatFormatting.GRAY));
                    lines.add(tr("jump_confirm").withStyle(ChatFormatting.DARK_GRAY));
                } else {
                    title = tr("title");
                    lines.add(tr("distance", call.distance()).withStyle(ChatFormatting.GRAY));
                    lines.add(tr("cost", call.cost(), call.have()).withStyle(ChatFormatting.GRAY));
                    lines.add(tr("charge").withStyle(ChatFormatting.GRAY));
                    // A blocked landing turns the status red and switches the hint to the
                    // forced-confirm text.
                    lines.add((call.blocked() ? tr("landing_blocked") : tr("landing_clear"))
                        .withStyle(call.blocked() ? ChatFormatting.RED : ChatFormatting.GREEN));
                    lines.add(tr(call.blocked() ? "confirm_force" : "confirm_jump").withStyle(ChatFormatting.DARK_GRAY));
                }
                bar = true;
                barColor = PURPLE;
            }
            // The forced-risk state keeps the default red bar colour.
            case RiftEngineRemoteItem.CALL_RISK -> {
                title = tr("blocked_title");
                titleColor = 0xFFFF6060;
                lines.add(tr("blocked_desc").withStyle(ChatFormatting.RED));
                lines.add(tr(call.jump() ? "jump_confirm_force" : "confirm_force").withStyle(ChatFormatting.DARK_GRAY));
                bar = true;
            }
            // Every other state value lands here, including an explicit 0.
            default -> { // infeasible, with a reason
                title = tr(call.jump() ? "jump_infeasible_title" : "infeasible_title");
                titleColor = 0xFFFF6060;
                lines.add(reasonLine(call).withStyle(ChatFormatting.RED));
            }
        }
        draw(g, mc, title, titleColor, lines, bar, left, barColor);
    }

    private static void draw(GuiGraphics g, Minecraft mc, Component title, int titleColor,
                             List<Component> lines, boolean bar, long left, int barColor) {
        Font font = mc.font;
        final int lh = 10;
        int w = font.width(title);
        for (Component c : lines) w = Math.max(w, font.width(c));
        int contentW = w;
        int barBlock = bar ? 6 : 0;
        // Title row, a 2 px gap, 10 px per line, and 6 px when a bar is shown; an armed jump with
        // 3 lines gives 10 + 2 + 30 + 6 = 48.
        int contentH = lh + 2 + lines.size() * lh + barBlock;

        int rightMargin = 10;
        int bottomOffset = 26;
        // The widest line sets the width, and the panel is anchored 10 px from the right edge and
        // 26 px above the bottom.
        int x = g.guiWidth() - rightMargin - contentW;
        int y = g.guiHeight() - bottomOffset - contentH;

        g.pose().pushPose();
        // The background is drawn at depth 400, then the pose is raised by the same 400 so text
        // and bar are drawn at that depth rather than underneath it.
        g.drawManaged(() -> TooltipRenderUtil.renderTooltipBackground(g, x, y, contentW, contentH, 400));
        g.pose().translate(0, 0, 400);

        g.drawString(font, title, x, y, titleColor);
        int ty = y + lh + 2;
        for (Component c : lines) {
            g.drawString(font, c, x, ty, 0xFFFFFFFF);
            ty += lh;
        }
        if (bar) {
            int bw = contentW, bh = 3;
            int by = ty + 1;
            // A 200-tick window fills the bar; with 100 ticks left and a width of 80, frac is 0.5
            // and 40 px are filled. Longer remaining times clamp to full.
            double frac = Mth.clamp(left / 200.0, 0.0, 1.0);
            g.fill(x - 1, by - 1, x + bw + 1, by + bh + 1, 0xC0000000); // backdrop
            g.fill(x, by, x + bw, by + bh, 0xFF2A2A2A);                 // track
            int fill = (int) Math.round(frac * bw);
            // A zero-width fill is skipped.
            if (fill > 0) g.fill(x, by, x + fill, by + bh, barColor);    // time remaining
        }
        g.pose().popPose();
    }

    private static ItemStack heldRemote(Player player) {
        ItemStack main = player.getMainHandItem();
        // The main hand is checked first, so its remote wins when both hands hold one.
        if (main.getItem() instanceof RiftEngineRemoteItem) return main;
        ItemStack off = player.getOffhandItem();
        if (off.getItem() instanceof RiftEngineRemoteItem) return off;
        return null;
    }

    private static MutableComponent tr(String key, Object... args) {
        return Component.translatable("hud.create_riftborne.call." + key, args);
    }

    /** Maps the server's reason code to a localized phrase. */
    private static MutableComponent reasonLine(RiftEngineRemoteItem.CallInfo call) {
        String r = call.reason();
        // A missing or blank reason is shown as unreachable.
        if (r == null || r.isBlank()) r = "unreachable";
        return switch (r) {
            case "no_fuel" -> tr("reason.no_fuel", call.have(), call.cost());
            case "cooldown" -> tr("reason.cooldown", call.charge());
            case "fuel_overflow" -> tr("reason.fuel_overflow", call.cost());
            case "low_charge" -> tr("reason.low_charge", call.charge());
            // Codes starting with navconsole. are used as full translation keys; all others sit
            // under the HUD's reason prefix.
            default -> r.startsWith("navconsole.")
                ? Component.translatable(r)
                : tr("reason." + r);
        };
    }
}
