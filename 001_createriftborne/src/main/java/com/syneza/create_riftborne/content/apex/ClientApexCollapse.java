/*
 * A client-side map from a packed block position to the latest collapse goal for that source, read
 * as 0 (open) when nothing is stored. All access goes through static methods on one concurrent
 * map.
 */
package com.syneza.create_riftborne.content.apex;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side store of the Apex collapse goal, keyed by the source's packed block
 * position.
 */
public final class ClientApexCollapse {

    /**
     * A ConcurrentHashMap lets different threads put and read without external locking; since it
     * never holds null values, a null from get means the anchor is absent.
     */
    private static final java.util.concurrent.ConcurrentHashMap<Long, Float> COLLAPSE =
            new java.util.concurrent.ConcurrentHashMap<>();

    private ClientApexCollapse() {}

    /** Store the collapse goal for the source at {@code anchor}. */
    public static void put(long anchor, float collapse) {
        COLLAPSE.put(anchor, collapse);
    }

    /** The collapse goal for {@code anchor}, or 0 (open) if none is known. */
    public static float get(long anchor) {
        Float v = COLLAPSE.get(anchor);
        // An unknown anchor reads as open rather than failing.
        return v != null ? v : 0f;
    }

    /** Forget an anchor's goal. */
    public static void remove(long anchor) {
        COLLAPSE.remove(anchor);
    }

    /** Drop every anchor's goal. */
    public static void clear() {
        COLLAPSE.clear();
    }
}
