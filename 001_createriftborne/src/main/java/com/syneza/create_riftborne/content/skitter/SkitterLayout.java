/*
 * Static helpers map a leg slot index to its side, fore/aft position and trot group. The pair
 * count is read fresh from SkitterTuning.legPairs on every call, so a tuning change takes effect
 * immediately.
 */
package com.syneza.create_riftborne.content.skitter;

/**
 * Layout of the skitter's legs. The leg <em>count</em> is derived from a single number of <em>pairs per side</em>
 * ({@link SkitterTuning#legPairs}, tunable), and slot-indexed leg loops read from here.
 *
 * <p>Each slot {@code i} is {@code (side = i % 2, pair = i / 2)}:
 * <pre>
 *   sx(i) = even(i) ? +1 (left) : -1 (right)
 *   sz(i) = pairs == 1 ? 0 : 1 - 2 * pair / (pairs - 1)     // front pair = 1.0, rear = -1.0
 * </pre>
 * The two legs of a pair take opposite trot groups, so a 2-pair set of legs (front-left + rear-right, then front-right + rear-left)
 * alternates.
 */
public final class SkitterLayout {

    /** Lower clamp on the configured pair count. */
    public static final int MIN_PAIRS = 1;
    /** Upper clamp on the configured pair count. */
    public static final int MAX_PAIRS = 4;

    private SkitterLayout() {}

    /** The configured pairs per side, clamped to {@code [MIN_PAIRS, MAX_PAIRS]}. */
    public static int pairs() {
        // Rounded, then clamped: 2.6 → 3, 0 → 1, 7 → 4.
        int p = (int) Math.round(SkitterTuning.legPairs);
        return p < MIN_PAIRS ? MIN_PAIRS : Math.min(p, MAX_PAIRS);
    }

    /** Total leg count — {@code pairs() × 2}. */
    public static int legCount() {
        return pairs() * 2;
    }

    /** Side of slot {@code i}: {@code +1} for left (even slots), {@code -1} for right (odd slots). */
    public static double sx(int i) {
        return (i % 2 == 0) ? 1.0 : -1.0;
    }

    /** Fore/aft fraction of slot {@code i} — {@code +1} front … {@code −1} rear, evenly spread; {@code 0} for a single pair. */
    public static double sz(int i) {
        int n = pairs();
        if (n <= 1) return 0.0;
        int pair = i / 2;
        // With 3 pairs: slots 0 and 1 → 1.0, slots 2 and 3 → 0.0, slots 4 and 5 → −1.0.
        return 1.0 - 2.0 * pair / (n - 1);
    }

    /**
     * Trot group of slot {@code i} (0 or 1). The two legs of a pair take opposite groups, and neighbouring pairs on the same side
     * alternate groups as well.
     */
    public static int group(int i) {
        // Slots 0..3 give groups 0, 1, 1, 0, so slots 0 and 3 trot together, as do slots 1 and 2.
        return ((i / 2) + (i % 2)) % 2;
    }
}
