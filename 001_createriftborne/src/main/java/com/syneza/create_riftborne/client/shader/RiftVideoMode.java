/*
 * Runs a cinematic mode tied to the rift opening. onOpenStart arms it, and onFrame keeps it
 * running while opening and for riftVideoOutro seconds after. Meanwhile onFrame eases amount
 * toward 1 or 0 over riftVideoSlide seconds and hides the HUD while the mode shows, restoring the
 * player's own setting afterwards. letterbox turns amount into bar size.
 */
package com.syneza.create_riftborne.client.shader;

import net.minecraft.client.Minecraft;

public final class RiftVideoMode {

    private static boolean running = false;
    private static float amount = 0f;
    /**
     * Negative means the outro countdown has not started.
     */
    private static float outro = -1f;
    private static boolean hudHidden = false;
    private static boolean hudBefore = false;

    private RiftVideoMode() {}

    static void onOpenStart() {
        if (ShaderTuning.riftVideo >= 0.5) {
            running = true;
            outro = -1f;
        }
    }

    static void onFrame(float dt, boolean opening) {
        if (running) {
            if (ShaderTuning.riftVideo < 0.5) {
                running = false;
            } else if (!opening) {
                // The outro length is read once when opening ends, then counted down.
                if (outro < 0f) outro = (float) ShaderTuning.riftVideoOutro;
                outro -= dt;
                if (outro <= 0f) running = false;
            }
        }

        // The 0.05 floor keeps the per-frame step finite when the tuned slide is zero or tiny.
        float slide = (float) Math.max(ShaderTuning.riftVideoSlide, 0.05);
        amount = running ? Math.min(1f, amount + dt / slide) : Math.max(0f, amount - dt / slide);

        // The HUD stays hidden until the bars have fully slid out, not just until running stops.
        boolean wantHidden = (running || amount > 0f) && ShaderTuning.riftVideoHud >= 0.5;
        if (wantHidden && !hudHidden) {
            // The player's setting is captured only on the hide transition, so restoring returns
            // their value rather than true.
            hudBefore = Minecraft.getInstance().options.hideGui;
            Minecraft.getInstance().options.hideGui = true;
            hudHidden = true;
        } else if (!wantHidden && hudHidden) {
            restoreHud();
        }
    }

    static void reset() {
        running = false;
        amount = 0f;
        outro = -1f;
        restoreHud();
    }

    private static void restoreHud() {
        if (hudHidden) {
            Minecraft.getInstance().options.hideGui = hudBefore;
            hudHidden = false;
        }
    }

    static float letterbox() {
        // Smoothstep easing: amount 0.25 gives 0.156 and 0.5 gives 0.5.
        float e = amount * amount * (3f - 2f * amount);
        return e * (float) ShaderTuning.riftVideoBars;
    }
}
