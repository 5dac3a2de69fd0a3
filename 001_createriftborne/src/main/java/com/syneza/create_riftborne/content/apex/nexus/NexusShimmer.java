/*
 * Builds a chat component whose characters are each coloured separately, so a bright band appears
 * to slide along any text as render time advances. The two shorter overloads fill in the default
 * violet base and white shine and end in the three-argument method, which reads the shared client
 * animation clock and blends colours through lerp.
 */
package com.syneza.create_riftborne.content.apex.nexus;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;

/**
 * "Lined text" visual: a small bright band sweeps left-to-right along the string
 * over time. Each glyph is its own colored component, so the shimmer works with
 * any base name.
 *
 * <p>Client-only ({@link AnimationTickHolder}); servers must keep the static path —
 * {@link ShimmerName} items branch on {@code FMLEnvironment.dist}.
 */
public final class NexusShimmer {

    /** The Nexus's signature violet. */
    public static final int BASE = 0xC77DFF;
    public static final int SHINE = 0xFFFFFF;
    /** Overclocked variant — hot gold. */
    public static final int OVERCLOCK = 0xFFB020;

    private NexusShimmer() {}

    /** The signature violet shimmer. */
    public static Component of(String text) {
        return of(text, BASE, SHINE);
    }

    public static Component of(String text, int baseColor) {
        return of(text, baseColor, SHINE);
    }

    /**
     * The result is rebuilt on every call, so the band only moves when this is called again; an
     * empty string yields an empty component.
     */
    public static Component of(String text, int baseColor, int shineColor) {
        int n = text.length();
        // Sweep runs from -0.5 to just under 1.5 and repeats every 40 units of render time; the
        // band only touches the text while sweep lies between -0.2 and 1.2, which leaves a pause
        // between passes.
        float sweep = (AnimationTickHolder.getRenderTime() * 0.05f) % 2f - 0.5f;
        MutableComponent out = Component.literal("");
        for (int i = 0; i < n; i++) {
            // Normalised position 0..1 along the string; a single character sits at 0 so there is
            // no division by zero.
            float d = n <= 1 ? 0f : (float) i / (n - 1);
            // Glow reaches zero 0.2 of the string away from sweep; for example d 0.5 and sweep 0.4
            // give 0.5, which is squared to 0.25.
            float glow = Math.max(0f, 1f - Math.abs(d - sweep) * 5f);
            glow *= glow; // sharper band
            int color = lerp(baseColor, shineColor, glow);
            out.append(Component.literal(String.valueOf(text.charAt(i)))
                .withStyle(s -> s.withColor(TextColor.fromRgb(color))));
        }
        return out;
    }

    /**
     * Blends each RGB channel separately, truncating toward the start colour and dropping alpha;
     * red 0xC7 toward 0xFF at 0.25 gives 0xC7 + 14 = 0xD5.
     */
    private static int lerp(int a, int b, float f) {
        f = Math.clamp(f, 0f, 1f);
        int ar = a >> 16 & 0xFF, ag = a >> 8 & 0xFF, ab = a & 0xFF;
        int br = b >> 16 & 0xFF, bg = b >> 8 & 0xFF, bb = b & 0xFF;
        int r = ar + (int) ((br - ar) * f);
        int g = ag + (int) ((bg - ag) * f);
        int bl = ab + (int) ((bb - ab) * f);
        return (r << 16) | (g << 8) | bl;
    }
}
