/*
 * Tells the floating-block lift mixin which ships it must leave alone: those a stasis field is
 * holding right now. The hold already cancels gravity by its own fraction and springs the ship to
 * its height, so Sable's floating-block lift on top of it would push the held ship upward. The
 * answer comes from the hold requests in ShipHoldManager, which lapse a tick after the field stops
 * renewing them.
 */
package com.syneza.create_riftborne.compat;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

/** Whether a ship's floating-block lift is switched off by a stasis field. */
public final class StasisLiftSuppressor {

    private StasisLiftSuppressor() {}

    /** True while a stasis field holds {@code subLevel}. */
    public static boolean isSuppressing(ServerSubLevel subLevel) {
        return subLevel != null && ShipHoldManager.isHeld(subLevel);
    }
}
