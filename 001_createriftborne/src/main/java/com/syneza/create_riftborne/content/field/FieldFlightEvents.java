/*
 * Two event handlers that act only on the server. A player's fall is cancelled while the game-time
 * tick stored under FLY_GRACE_KEY in their persistent data has not yet passed. After every player
 * tick, each server player is handed to GrantedFlight.revokeIfExpired.
 */
package com.syneza.create_riftborne.content.field;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Cancels fall damage while a player's field fly grace lasts, and revokes granted flight once it
 * has expired.
 */
public final class FieldFlightEvents {

    /** Game time up to which falls are forgiven. */
    public static final String FLY_GRACE_KEY = "create_riftborne:field_fly_grace";
    /** Persistent-data key for the flight grant. */
    public static final String FLY_GRANTED_KEY = "create_riftborne:field_flight_granted";

    private FieldFlightEvents() {}

    public static void onLivingFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide()) return;
        // Server-side only: the grace is read from the server's persistent data.
        long grace = player.getPersistentData().getLong(FLY_GRACE_KEY);
        // The comparison is inclusive, so the grace tick itself still forgives. A missing key
        // reads as 0 from the tag, so a player who never got grace falls normally once game time
        // is above 0.
        if (grace >= player.level().getGameTime()) {
            event.setCanceled(true);
        }
    }

    /** Revokes granted flight once it has expired. */
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            GrantedFlight.revokeIfExpired(player);
        }
    }
}
