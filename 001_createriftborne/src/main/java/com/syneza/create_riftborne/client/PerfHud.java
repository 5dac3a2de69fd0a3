/*
 * Runs once per HUD frame through LAYER and measures the gap between consecutive render calls with
 * System.nanoTime. All timing state lives in static fields. The smoothed time is an exponential
 * average. The spike figure is the largest gap of the previous one-second window, so it changes at
 * most once a second. Hiding the GUI or turning the HUD off resets lastNanos, so the first frame
 * after re-enabling takes no measurement.
 */
package com.syneza.create_riftborne.client;

import com.syneza.create_riftborne.config.RiftborneClientConfig;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;

/**
 * Small frame-time readout enabled by {@link RiftborneClientConfig#FPS_HUD}.
 * Shows smoothed and peak frame times plus the {@link SkitterTuning} perf toggles
 * that are currently off.
 */
public final class PerfHud {

	private PerfHud() {}

	public static final LayeredDraw.Layer LAYER = PerfHud::render;

	/**
	 * Zero means there is no previous frame; the next render only records the time.
	 */
	private static long lastNanos = 0L;
	/**
	 * Starts at 16.6 ms so the readout begins near 60 fps before any samples arrive.
	 */
	private static double smoothedMs = 16.6;
	private static double windowMaxMs = 0.0;
	private static double reportedMaxMs = 0.0;
	private static long windowStartNanos = 0L;

	private static void render(GuiGraphics g, DeltaTracker delta) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.options.hideGui || !RiftborneClientConfig.FPS_HUD.get()) {
			lastNanos = 0L;
			return;
		}

		long now = System.nanoTime();
		if (lastNanos != 0L) {
			double dtMs = (now - lastNanos) / 1_000_000.0;
			// Gaps of 500 ms or more are dropped, so pauses and loading neither drag the average
			// nor count as spikes.
			if (dtMs < 500.0) {
				// Moves 10% of the way toward each sample: from 16.6, a 26.6 ms frame gives 17.6.
				smoothedMs += (dtMs - smoothedMs) * 0.1;
				windowMaxMs = Math.max(windowMaxMs, dtMs);
			}
		}
		lastNanos = now;
		if (windowStartNanos == 0L) {
			windowStartNanos = now;
		} else if (now - windowStartNanos >= 1_000_000_000L) {
			reportedMaxMs = windowMaxMs;
			windowMaxMs = 0.0;
			windowStartNanos = now;
		}

		// Clamping to 0.01 ms prevents division by zero; 16.6 ms gives round(60.24) = 60 fps.
		int fps = (int) Math.round(1000.0 / Math.max(0.01, smoothedMs));
		int fpsColor = fps >= 50 ? 0xFF6ADF6A : fps >= 30 ? 0xFFE0D24C : 0xFFE05A5A;

		List<String> lines = new ArrayList<>(3);
		lines.add(fps + " fps");
		lines.add(String.format(Locale.ROOT, "%.1f ms  spike %.0f ms", smoothedMs, reportedMaxMs));
		String off = disabledToggles();
		if (!off.isEmpty())
			lines.add("off: " + off);

		int pad = 3;
		int lineH = 9 + 1;
		int w = 0;
		for (String s : lines)
			w = Math.max(w, mc.font.width(s));
		// Right-aligned 4 units from the screen edge and sized to the widest line.
		int x = g.guiWidth() - 4 - w;
		int y = 4;
		g.fill(x - pad, y - pad, x + w + pad, y + lines.size() * lineH + pad - 1, 0x90000000);
		for (int i = 0; i < lines.size(); i++)
			g.drawString(mc.font, lines.get(i), x, y + i * lineH, i == 0 ? fpsColor : 0xFFD0D0D0);
	}

	/** Names of {@link SkitterTuning} perf toggles currently below 0.5 (disabled). */
	private static String disabledToggles() {
		StringBuilder sb = new StringBuilder();
		appendIfOff(sb, SkitterTuning.perfHead, "head");
		appendIfOff(sb, SkitterTuning.perfGlow, "glow");
		appendIfOff(sb, SkitterTuning.perfPipes, "pipes");
		appendIfOff(sb, SkitterTuning.perfAuger, "auger");
		appendIfOff(sb, SkitterTuning.perfHatches, "hatches");
		appendIfOff(sb, SkitterTuning.perfTail, "tail");
		appendIfOff(sb, SkitterTuning.perfLegMids, "legmids");
		appendIfOff(sb, SkitterTuning.perfMesh, "mesh");
		appendIfOff(sb, SkitterTuning.perfCaps, "caps");
		appendIfOff(sb, SkitterTuning.perfShadow, "shadow");
		appendIfOff(sb, SkitterTuning.perfParticles, "particles");
		return sb.toString();
	}

	/**
	 * Names are comma-separated in call order, with no separator before the first one.
	 */
	private static void appendIfOff(StringBuilder sb, double toggle, String name) {
		if (toggle < 0.5) {
			if (sb.length() > 0) sb.append(", ");
			sb.append(name);
		}
	}
}
