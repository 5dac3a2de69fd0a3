/*
 * A client-side map from a packed block position to the latest pulse level for that source, read
 * as 0 when nothing is stored. All access goes through static methods on one concurrent map.
 */
package com.syneza.create_riftborne.content.apex;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side store of the Apex pulse level, keyed by the source's packed block
 * position.
 */
public final class ClientApexPulse {

    /**
     * A ConcurrentHashMap lets different threads put and read without external locking; since it
     * never holds null values, a null from get means the anchor is absent.
     */
    private static final java.util.concurrent.ConcurrentHashMap<Long, Float> PULSE =
            new java.util.concurrent.ConcurrentHashMap<>();

    private ClientApexPulse() {}

    /** Store the pulse level for the source at {@code anchor}. */
    public static void put(long anchor, float pulse) {
        PULSE.put(anchor, pulse);
    }

    /** The pulse level for {@code anchor}, or 0 if none is known. */
    public static float get(long anchor) {
        Float v = PULSE.get(anchor);
        // An unknown anchor reads as 0 rather than failing.
        return v != null ? v : 0f;
    }

    /** Forget an anchor's level. */
    public static void remove(long anchor) {
        PULSE.remove(anchor);
    }

    /** Drop every anchor's level. */
    public static void clear() {
        PULSE.clear();
    }
}
