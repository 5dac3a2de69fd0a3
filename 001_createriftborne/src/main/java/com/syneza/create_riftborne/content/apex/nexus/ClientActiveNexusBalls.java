/*
 * Holds a static, client-side table from Nexus anchor position to that Nexus's latest charge
 * state. Callers write entries through set and drop them through remove or clear. Readers iterate
 * the live map through active(), for example to draw balls, or ask boostFactor for the boost a
 * machine gets from Nexuses within 16 blocks. Every member is static and unsynchronized, so all
 * callers share one map.
 */
package com.syneza.create_riftborne.content.apex.nexus;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * Mirror of the Nexus blocks currently active on the client; renderers read it to draw balls and
 * machines read it for their boost.
 */
public final class ClientActiveNexusBalls {

    /**
     * Never instantiated; only the static members are used.
     */
    private ClientActiveNexusBalls() {
    }

    /**
     * One Nexus's charge state: {@code cur}/{@code churn}/{@code massProgress} drive the client ball
     * render and machine boost; {@code ascension} is the Nexus's ascension fraction.
     *
     * @param overclocked whether a fully charged Nexus boosts machines by 3 instead of 2.
     */
    public record Charge(float prev, float cur, float churn,
                         float massProgress, boolean overclocked, float ascension,
                         float gatewayPrev, float gatewayCur) {
        /**
         * Linear interpolation between last and current charge, e.g. prev 0.4, cur 0.6 at
         * partialTick 0.5 gives 0.5.
         */
        public float at(float partialTick) {
            return prev + (cur - prev) * partialTick;
        }

        /** Gateway animation, interpolated. */
        public float gatewayAt(float partialTick) {
            // Same blend for the gateway animation, e.g. prev 0 and cur 1 at partialTick 0.25
            // gives 0.25.
            return gatewayPrev + (gatewayCur - gatewayPrev) * partialTick;
        }
    }

    /** Anchor → charge state of every Nexus currently active. */
    private static final Map<BlockPos, Charge> ACTIVE = new HashMap<>();

    public static void set(BlockPos anchor, float prevCharge, float charge, float churn,
                           float massProgress, boolean overclocked, float ascension,
                           float gatewayPrev, float gatewayCur) {
        // The key is stored as an immutable copy so a mutable BlockPos changed later by the caller
        // cannot shift the entry; a repeat anchor replaces the earlier charge.
        ACTIVE.put(anchor.immutable(),
                new Charge(prevCharge, charge, churn, massProgress, overclocked, ascension,
                        gatewayPrev, gatewayCur));
    }

    public static void remove(BlockPos anchor) {
        // Removal goes by BlockPos equality, so any position with the same coordinates removes the
        // entry.
        ACTIVE.remove(anchor);
    }

    public static void clear() {
        ACTIVE.clear();
    }

    public static Map<BlockPos, Charge> active() {
        // Returns the backing map itself, not a copy; callers see later updates and iterate the
        // same instance that set and remove change.
        return ACTIVE;
    }

    public static boolean isEmpty() {
        return ACTIVE.isEmpty();
    }

    /** Boost factor for a Rift-Charged machine at {@code machinePos}: 1 unboosted, 2 charged, 3 overclocked
     *  (a nearby <b>fully</b> charged Nexus it reaches). */
    public static int boostFactor(BlockPos machinePos) {
        // 16-block radius == 256 distSqr.
        double rangeSq = 16 * 16;
        // Starts at 1 so no Nexus, or none in range, means unboosted; only Nexuses with cur at
        // least 0.999 count.
        int best = 1;
        for (var e : ACTIVE.entrySet()) {
            Charge c = e.getValue();
            // Range uses squared distance against 256, e.g. a machine 15 blocks away on one axis
            // (225) qualifies and one 17 away (289) does not.
            if (c.cur() >= 0.999f && e.getKey().distSqr(machinePos) <= rangeSq) {
                // The strongest qualifying Nexus wins; an overclocked one within range lifts the
                // result to 3 even if others give 2.
                best = Math.max(best, c.overclocked() ? 3 : 2);
            }
        }
        return best;
    }

    public static boolean isBoosted(BlockPos machinePos) {
        // True exactly when boostFactor returned 2 or 3.
        return boostFactor(machinePos) > 1;
    }
}
