/*
 * Tracks on the client which ships arrived from a jump within the last few game ticks. arm stamps
 * every ship id of a batch with an end tick, and armed answers whether that end tick has passed
 * yet. Both share the ARMED map and read time from the client level's game clock, which reads 0
 * when no level is loaded.
 */
package com.syneza.create_riftborne.content.rift_engine.jump;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * Client-side record of ships that just arrived from a jump. Each ship of a jump batch is armed
 * for a short window of game ticks, and {@link #armed} reports whether that window is still open.
 */
public final class ClientJumpSnap {
    private ClientJumpSnap() {}

    /** How many game ticks after an arrival a ship stays armed. */
    private static final long WINDOW_TICKS = 10;

    /** Armed ships and the game tick their window ends at. */
    private static final Map<UUID, Long> ARMED = new HashMap<>();

    /** Arm the window for every ship of a jump batch, dropping expired entries first. */
    public static void arm(List<UUID> shipIds) {
        long now = now();
        // Pruning here stops the map from growing across jumps, since armed only removes entries
        // it is asked about.
        ARMED.values().removeIf(expiry -> now > expiry);
        long until = now + WINDOW_TICKS;
        for (UUID id : shipIds) ARMED.put(id, until);
    }

    /** Whether this ship is still inside its arrive window; an expired entry is removed. */
    public static boolean armed(UUID shipId) {
        if (shipId == null || ARMED.isEmpty()) return false;
        Long until = ARMED.get(shipId);
        if (until == null) return false;
        if (now() > until) {
            ARMED.remove(shipId);
            return false;
        }
        return true;
    }

    private static long now() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null ? mc.level.getGameTime() : 0;
    }
}
