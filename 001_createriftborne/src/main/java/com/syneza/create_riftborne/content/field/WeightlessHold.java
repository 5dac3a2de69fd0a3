/*
 * The lease state lives on the entity itself: a scoreboard-style tag marks it as held, and its
 * persistent data holds the renewal tick and the original flag. hold in the stasis field calls
 * mark on every tick an entity is held. A lease ends only when releaseIfExpired runs for that
 * entity.
 */
package com.syneza.create_riftborne.content.field;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * Marks entities held by a field as weightless on a short lease. The mark
 * stores the tick it was last renewed on and the entity's original no-gravity
 * flag; once the lease runs out without renewal, the original flag is restored
 * and the mark is cleared.
 */
public final class WeightlessHold {
    private static final String TAG = "create_riftborne.field_held";
    private static final String HELD_TICK_KEY = "create_riftborne:field_held_tick";
    private static final String WAS_WEIGHTLESS_KEY = "create_riftborne:field_was_weightless";
    /** Ticks a mark is honored for after its last renewal. */
    private static final int LEASE_TICKS = 2;

    private WeightlessHold() {}

    /** Stamps the bookkeeping tag and renews the lease. */
    public static void mark(Entity e) {
        CompoundTag data = e.getPersistentData();
        // addTag returns true only when the tag was absent, so the original flag is saved once per
        // lease.
        if (e.addTag(TAG))
            // First hold only: a renewal reads the weightless mark our own suppression set, not the real one.
            data.putBoolean(WAS_WEIGHTLESS_KEY, e.isNoGravity());
        // Every call stamps the renewal tick, whether or not this is the first hold.
        data.putLong(HELD_TICK_KEY, e.level().getGameTime());
    }

    /**
     * Ends an expired claim on the server: restores the entity's original
     * gravity and clears the mark.
     */
    public static void releaseIfExpired(Entity e) {
        if (e.level().isClientSide() || !e.getTags().contains(TAG))
            return;
        CompoundTag data = e.getPersistentData();
        // A mark renewed at tick 100 survives ticks 101 and 102, where the gap is at most 2, and
        // is released at tick 103.
        if (e.level().getGameTime() - data.getLong(HELD_TICK_KEY) <= LEASE_TICKS)
            return;
        // An entity that was already weightless before its first hold stays weightless after
        // release.
        e.setNoGravity(data.getBoolean(WAS_WEIGHTLESS_KEY));
        e.removeTag(TAG);
        data.remove(HELD_TICK_KEY);
        data.remove(WAS_WEIGHTLESS_KEY);
    }
}
