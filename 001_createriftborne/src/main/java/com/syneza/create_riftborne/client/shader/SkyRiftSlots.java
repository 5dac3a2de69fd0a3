/*
 * Schedules delayed sky-rift starts into three slots, each holding a countdown in seconds, or a
 * negative value when empty. volley queues a timed burst, and trickle queues one-off starts while
 * openness and rate are high enough. Both go through queue, which only fills a slot that is empty
 * and passes the idle predicate. The caller ticks countDown per slot and opens a rift when it
 * returns true; reset clears every timer.
 */
package com.syneza.create_riftborne.client.shader;

import java.util.Arrays;
import java.util.function.IntPredicate;

import net.minecraft.util.RandomSource;

/**
 * Timing for the sky-rift slots: how long each queued rift start waits, and
 * an ambient trickle of one-off starts. Whether a slot is free to take a new
 * start is decided by the injected {@code idle} predicate.
 */
final class SkyRiftSlots {
    static final int SLOTS = 3;

    private final RandomSource rng;
    private final IntPredicate idle;

    /** Seconds until each queued start may play; <0 = empty slot. */
    private final float[] wait = {-1f, -1f, -1f};
    /** Seconds until the next ambient rift (<0 = timer idle while inactive). */
    private float untilNext = -1f;

    SkyRiftSlots(RandomSource rng, IntPredicate idle) {
        this.rng = rng;
        this.idle = idle;
    }

    /** Queue {@code n} starts, the first after ~{@code first}s. */
    void volley(int n, float first, float gap, float jitter) {
        float t = first;
        for (int i = 0; i < n; i++) {
            queue(t);
            // Example: n = 3, first 0.5, gap 1 and jitter 0.5 queue starts at 0.5 s, then 1.5–2.0
            // s, then 2.5–3.5 s. A start that finds no free slot is dropped.
            t += gap + rng.nextFloat() * jitter;
        }
    }

    /** Tick slot {@code i}'s pending start; true on the tick it expires so the caller opens the rift. */
    boolean countDown(int i, float dt) {
        if (wait[i] < 0) return false;
        // Fires only once the wait goes below zero: with 0.05 left and dt 0.05 it sits at 0 and
        // fires on the following tick.
        if ((wait[i] -= dt) >= 0) return false;
        wait[i] = -1f;
        return true;
    }

    /**
     * Ambient trickle: occasional one-off rifts once {@code open} reaches 0.9
     * and {@code rate} is at least 0.5; otherwise the timer is stopped.
     */
    void trickle(float dt, float open, double rate) {
        if (open < 0.9f || rate < 0.5) {
            // Setting -1 makes a fresh gap get drawn when the conditions return.
            untilNext = -1f;
            return;
        }
        if (untilNext < 0) untilNext = nextGap(rate);
        if ((untilNext -= dt) <= 0) {
            // A zero delay fires on the slot's next countDown. If no slot is free, the start is
            // lost, but the timer still restarts.
            queue(0f);
            untilNext = nextGap(rate);
        }
    }

    boolean anyWaiting() {
        for (int i = 0; i < SLOTS; i++) if (wait[i] >= 0) return true;
        return false;
    }

    void reset() {
        Arrays.fill(wait, -1f);
        untilNext = -1f;
    }

    /** Seconds until the next ambient rift at about {@code rate} per minute, jittered. */
    private float nextGap(double rate) {
        // Example: rate 2 per minute gives 30 s times 0.4 to 1.6, so 12 to 48 s between ambient
        // rifts.
        return (float) (60.0 / Math.max(rate, 0.5) * (0.4 + rng.nextFloat() * 1.2));
    }

    /** Park a start in the first free idle slot; dropped if none is free. */
    private void queue(float delay) {
        for (int i = 0; i < SLOTS; i++) {
            if (wait[i] < 0 && idle.test(i)) {
                wait[i] = delay;
                return;
            }
        }
    }
}
