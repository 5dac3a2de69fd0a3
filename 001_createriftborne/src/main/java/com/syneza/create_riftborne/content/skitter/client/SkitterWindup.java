/*
 * Returns a fresh 0 to 1 charge on each call, from the chosen windup source plus landing squash,
 * and keeps no state between calls.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/**
 * The skitter's windup charge level, shared by every visual that reads it so
 * they always stay in sync. A positive tuning windup test value overrides it;
 * otherwise the local player's jump-riding scale drives the charge while they
 * control the skitter, and the skitter's own boost charge is used for everyone
 * else. Landing squash is added on top.
 */
public final class SkitterWindup {
    private SkitterWindup() {}

    public static float charge(Skitter entity) {
        float windup;
        // The small threshold treats test values near zero as off, and a test value of 1.5 is
        // capped to 1.
        if (SkitterTuning.windupTest > 0.001) {
            windup = (float) Math.min(1.0, SkitterTuning.windupTest);
        } else {
            Minecraft mc = Minecraft.getInstance();
            // Only the rider on this client reads the jump bar; every other viewer gets the
            // skitter's boost charge.
            windup = (mc.player instanceof LocalPlayer lp
                    && entity.getControllingPassenger() == lp)
                    ? Mth.clamp(lp.getJumpRidingScale(), 0f, 1f)
                    : entity.getBoostCharge01();
        }
        // Squash can push the sum past full, so the result is clamped; for example, a charge of
        // 0.8 plus squash of 0.4 gives 1.
        return Mth.clamp(windup + entity.getLandingSquash(), 0f, 1f);
    }
}
