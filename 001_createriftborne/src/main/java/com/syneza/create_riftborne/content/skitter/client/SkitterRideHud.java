/*
 * Draws the HUD for the player riding a Skitter: an engine-heat bar above the hotbar and, when
 * SKITTER_INFO_HUD is on, centered debug text lines at the top of the screen. The debug path also
 * calls trackBurn, which keeps static rolling samples of cumulative fuel burned by the ridden
 * Skitter. windowLine reads those samples to report a one-minute average. Samples are only
 * collected on renders where the overlay is enabled.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.config.RiftborneClientConfig;
import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;

import java.util.ArrayDeque;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;

/** Client-only. HUD for Skitter riders: engine-heat bar above the hotbar, plus an optional
 * top-center debug overlay with fuel, drain, burn rate, speed and heat. */
public final class SkitterRideHud {
    private SkitterRideHud() {}

    public static final LayeredDraw.Layer LAYER = SkitterRideHud::render;

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.player == null) return;
        if (!(mc.player.getVehicle() instanceof Skitter skitter)) return;

        int cx = g.guiWidth() / 2;
        // Centered, 56px above the bottom of the screen.
        int baseY = g.guiHeight() - 56;

        // Engine-heat bar, shown while there is any heat. Color shifts cyan -> amber -> red as it
        // climbs; when overheated it blinks and shows a warning.
        float heat = skitter.getHeat();
        // Heat is read as 0..1: the fill is heat*122 pixels with a 1-pixel minimum, so heat 0.25
        // gives round(30.5) = 31. The dark backing extends 1 pixel past the bar on every side.
        if (heat > 0.001f) {
            int barW = 122, barH = 5;
            int x0 = cx - barW / 2;
            g.fill(x0 - 1, baseY - 1, x0 + barW + 1, baseY + barH + 1, 0xC0000000);
            int fillW = Math.max(1, Math.round(heat * barW));
            g.fill(x0, baseY, x0 + fillW, baseY + barH, heatColor(heat, skitter.isOverheated(), skitter.tickCount));
            if (skitter.isOverheated()) {
                Component warn = Component.translatable("hud.create_riftborne.skitter.overheated");
                g.drawString(mc.font, warn, cx - mc.font.width(warn) / 2, baseY - 10, 0xFFFF5555);
            }
        }

        // Debug overlay (toggleable, top-center): fuel, burn rate by state, 1min average,
        // speed, heat. Drain numbers come from SkitterTuning.
        if (RiftborneClientConfig.SKITTER_INFO_HUD.get()) {
            int fuel = skitter.getFuel(), max = skitter.maxFuel();
            // A max of 0 shows 0% instead of dividing by zero; fuel 300 of 1200 shows 25%.
            int pct = max > 0 ? Math.round(fuel * 100f / max) : 0;
            // Sprint drain only applies on the ground; sprinting in the air falls through to walk
            // or idle depending on movement.
            boolean sprint = skitter.isSprinting() && skitter.onGround();
            // Each tuning double is cut to an int and floored at 0; 0.9 shows as 0.
            int idleDrain = Math.max(0, (int) SkitterTuning.idleFuelDrain);
            int walkDrain = Math.max(0, (int) SkitterTuning.walkFuelDrain);
            int sprintDrain = Math.max(0, (int) SkitterTuning.sprintFuelMult);
            // Movement is horizontal displacement since the previous tick, so vertical motion is
            // ignored. More than 0.001 blocks per tick (1e-6 squared) counts as moving.
            double dxSpd = skitter.getX() - skitter.xOld, dzSpd = skitter.getZ() - skitter.zOld;
            boolean moving = dxSpd * dxSpd + dzSpd * dzSpd > 1.0e-6;
            int perTick = sprint ? sprintDrain : moving ? walkDrain : idleDrain;
            String state = sprint ? "sprint" : moving ? "walk" : "idle";
            // Blocks per tick times 20 ticks per second; 0.25 blocks per tick shows as 5.0 m/s.
            double speed = Math.sqrt(dxSpd * dxSpd + dzSpd * dzSpd) * 20.0;
            // This has to run before windowLine builds its line below, so that windowLine reads
            // samples that include this tick.
            trackBurn(skitter, fuel);
            String[] lines = {
                    String.format(java.util.Locale.ROOT, "Fuel %d / %d  (%d%%)", fuel, max, pct),
                    String.format(java.util.Locale.ROOT, "Drain %d/t  (%d/s)  [%s]", perTick, perTick * 20, state),
                    String.format(java.util.Locale.ROOT, "idle %d/t  walk %d/t  sprint %d/t  boost %d",
                            idleDrain, walkDrain, sprintDrain, (int) SkitterTuning.boostFuelCost),
                    windowLine("1min", 1200),
                    String.format(java.util.Locale.ROOT, "Speed %.1f m/s", speed),
                    String.format(java.util.Locale.ROOT, "Heat %d%%%s", Math.round(heat * 100f),
                            skitter.isOverheated() ? "  STALL" : "")
            };
            // Lines sit 10 pixels apart starting 6 pixels from the top; each backing box spans 1
            // pixel above to 9 pixels below its text.
            int lh = 10, top = 6;
            for (int i = 0; i < lines.length; i++) {
                var s = lines[i];
                int w = mc.font.width(s);
                int x = cx - w / 2, ty = top + i * lh;
                g.fill(x - 2, ty - 1, x + w + 2, ty + 9, 0xA0000000);
                g.drawString(mc.font, s, x, ty, 0xFFDDE6FF);
            }
        }
    }

    // Rolling burn stats, sampled whenever the Skitter's tick count advances.
    private static final int HISTORY_TICKS = 60 * 20;
    /**
     * Entries are {tick, cumulative burned} pairs appended in rising tick order, so the oldest
     * sample is always first.
     */
    private static final java.util.ArrayDeque<long[]> SAMPLES = new java.util.ArrayDeque<>();
    private static int trackedId = -1, lastTick;
    private static int lastFuel;
    private static long cumBurned;

    private static void trackBurn(Skitter skitter, int fuel) {
        int tick = skitter.tickCount;
        // Switching to another Skitter, or seeing its tick count go backwards, restarts the
        // history from a zero baseline at the current fuel.
        if (skitter.getId() != trackedId || tick < lastTick) {
            trackedId = skitter.getId();
            lastTick = tick;
            lastFuel = fuel;
            cumBurned = 0;
            SAMPLES.clear();
            SAMPLES.addLast(new long[]{tick, 0});
            return;
        }
        // Several renders can fall on the same tick; only the first render after the tick advances
        // records a sample, so frame rate does not change the data.
        if (tick > lastTick) {
            // Only fuel drops count as burn; a refuel adds 0 and just moves the lastFuel baseline
            // up.
            cumBurned += Math.max(0, lastFuel - fuel);
            SAMPLES.addLast(new long[]{tick, cumBurned});
            while (!SAMPLES.isEmpty() && SAMPLES.peekFirst()[0] < tick - HISTORY_TICKS) SAMPLES.removeFirst();
            lastTick = tick;
            lastFuel = fuel;
        }
    }

    /** "label: N burned (R/s avg)" over the last windowTicks (or everything sampled, if shorter). */
    private static String windowLine(String label, int windowTicks) {
        if (SAMPLES.size() < 2) return label + ": -";
        // The start is the newest sample at or before the cutoff, or the oldest sample if none is
        // that old. With lastTick 1300 and samples at 90, 100 and 101, the cutoff is 100 and the
        // start is 100. With only 600 ticks of history, 150 burned gives 150/30 = 5.0/s and a
        // "(last 30s)" note.
        long cutoff = lastTick - windowTicks;
        long startTick = SAMPLES.peekFirst()[0];
        long startCum = SAMPLES.peekFirst()[1];
        for (long[] s : SAMPLES) {
            if (s[0] <= cutoff) {
                startTick = s[0];
                startCum = s[1];
            } else {
                break;
            }
        }
        long burned = cumBurned - startCum;
        long span = lastTick - startTick;
        if (span <= 0) return label + ": -";
        double perSec = burned / (span / 20.0);
        String shortNote = span < windowTicks ? String.format(java.util.Locale.ROOT, " (last %ds)", span / 20) : "";
        return String.format(java.util.Locale.ROOT, "%s: %d burned  (%.1f/s avg)%s", label, burned, perSec, shortNote);
    }

    /** cyan -> amber -> red as heat climbs; when overheated it blinks red/dark ("STALL"). */
    private static int heatColor(float heat, boolean overheated, int tick) {
        // Piecewise linear in two halves: 0 gives (0x33,0x99,0xFF), 0.5 gives (0xFF,0xDD,0x33) and
        // 1 gives (0xFF,0x22,0x22). At h=0.25, t=0.5, so r=round(51+102)=153, g=round(153+34)=187
        // and b=round(255-102)=153.
        float h = Math.clamp(heat, 0f, 1f);
        int r, g, b;
        if (h < 0.5f) {
            float t = h / 0.5f;
            r = Math.round(0x33 + t * (0xFF - 0x33));
            g = Math.round(0x99 + t * (0xDD - 0x99));
            b = Math.round(0xFF + t * (0x33 - 0xFF));
        } else {
            float t = (h - 0.5f) / 0.5f;
            r = 0xFF;
            g = Math.round(0xDD + t * (0x22 - 0xDD));
            b = Math.round(0x33 + t * (0x22 - 0x33));
        }
        // While overheated, the first 5 ticks of every 10 halve each channel, so the bar dims
        // twice per second at 20 ticks per second.
        if (overheated && (tick % 10) < 5) {
            r /= 2;
            g /= 2;
            b /= 2;
        }
        // Alpha is forced fully opaque and the channels are packed as ARGB for GuiGraphics.fill.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
