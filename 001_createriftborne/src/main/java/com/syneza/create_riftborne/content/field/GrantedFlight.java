/*
 * Gives survival players flight as a lease: grant turns on mayfly, sets the flying speed and
 * stamps the game time in persistent data, and revokeIfExpired removes the flight once the stamp
 * is more than LEASE_TICKS old. Callers keep flight alive by calling grant again every tick or
 * two. A persistent flag marks the flight as granted here, so revoke leaves flight from other
 * sources alone.
 */
package com.syneza.create_riftborne.content.field;

import net.minecraft.server.level.ServerPlayer;

/**
 * Temporary flight granted to survival players by a field. Each grant is a lease stamped with the game time;
 * once it is not renewed for more than LEASE_TICKS ticks, revokeIfExpired takes the flight away again.
 */
public final class GrantedFlight {

    private static final float DEFAULT_FLY_SPEED = 0.05f;
    private static final String GRANTED_TICK_KEY = "create_riftborne:field_flight_tick";
    private static final int LEASE_TICKS = 2;

    private GrantedFlight() {}

    public static void grant(ServerPlayer p, float flySpeed, long graceUntil) {
        // Creative and spectator players keep their own flight untouched.
        if (p.isCreative() || p.isSpectator()) return;
        boolean changed = false;
        if (!p.getAbilities().mayfly) {
            p.getAbilities().mayfly = true;
            p.getPersistentData().putBoolean("create_riftborne:field_flight_granted", true);
            changed = true;
        }
        // Abilities are only resent when something changed, so a renewal each tick sends nothing
        // new.
        if (p.getAbilities().getFlyingSpeed() != flySpeed) {
            p.getAbilities().setFlyingSpeed(flySpeed);
            changed = true;
        }
        if (changed) {
            p.onUpdateAbilities();
        }
        // Cancel any fall distance that accrued before the grant landed.
        p.fallDistance = 0;
        p.getPersistentData().putLong("create_riftborne:field_fly_grace", graceUntil);
        p.getPersistentData().putLong(GRANTED_TICK_KEY, p.level().getGameTime());
    }

    /** Revokes a granted flight whose lease has not been renewed for more than LEASE_TICKS ticks. */
    public static void revokeIfExpired(ServerPlayer p) {
        var data = p.getPersistentData();
        if (!data.getBoolean("create_riftborne:field_flight_granted")) return;
        // Granted at tick 100, the flight survives checks at ticks 101 and 102 and is revoked at
        // 103, where 103 - 100 = 3 > 2.
        if (p.level().getGameTime() - data.getLong(GRANTED_TICK_KEY) <= LEASE_TICKS) return;
        revoke(p);
        // The flag is cleared even when revoke returned early, so later checks stop at once.
        data.putBoolean("create_riftborne:field_flight_granted", false);
    }

    public static void revoke(ServerPlayer p) {
        if (p.isCreative() || p.isSpectator()) return;
        // Only flight this class granted is removed; mayfly without the flag is left as is.
        if (p.getAbilities().mayfly
                && p.getPersistentData().getBoolean("create_riftborne:field_flight_granted")) {
            p.getAbilities().mayfly = false;
            p.getAbilities().flying = false;
            // Restores the vanilla default flying speed of 0.05.
            p.getAbilities().setFlyingSpeed(DEFAULT_FLY_SPEED);
            p.getPersistentData().putBoolean("create_riftborne:field_flight_granted", false);
            p.onUpdateAbilities();
        }
    }
}
