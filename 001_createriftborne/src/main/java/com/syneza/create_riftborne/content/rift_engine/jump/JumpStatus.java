/*
 * Lists the engine's jump readiness states, which are synced as ordinals and displayed through
 * translation keys. Because byId indexes the declaration order, adding or reordering constants
 * changes what every synced id means, so both sides must share the same order.
 */
package com.syneza.create_riftborne.content.rift_engine.jump;

import java.util.Locale;

/**
 * Why a rift engine can or can't jump right now. {@link #READY} is the only state that permits a
 * jump; every other state names a reason shown on the navconsole.
 */
public enum JumpStatus {
    READY,
    MULTIBLOCK_INCOMPLETE,
    NOT_ON_SHIP,
    CORE_COOLDOWN,
    STABILIZER_LOW,
    ANCHOR_INACTIVE,
    DIFFERENT_DIMENSION,
    MISSING_DIM_RESOURCE,
    OUT_OF_RANGE,
    INSUFFICIENT_FLUID,
    JUMP_IN_PROGRESS,
    ROPE_ATTACHED,
    SHIP_LOCKED,
    SHIP_DOCKED,
    SHIP_STUCK,
    DESTINATION_OBSTRUCTED,
    RIVETED_CROSS_DIM,
    PLOT_TAKEN_CROSS_DIM,
    WORLD_HEIGHT_CROSS_DIM;

    /** Snapshot once — {@code values()} allocates per call. */
    private static final JumpStatus[] VALUES = values();

    /** READY is the only state that permits the engine to jump. */
    public boolean isReady() {
        return this == READY;
    }

    /** Translation key the navconsole localizes this state's readout line to. */
    public String translationKey() {
        // Example: SHIP_DOCKED maps to navconsole.create_riftborne.status.ship_docked; Locale.ROOT
        // keeps the lowercasing independent of the user's locale.
        return "navconsole.create_riftborne.status." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * Decodes a synced ordinal, defaulting unknown values to {@link #MULTIBLOCK_INCOMPLETE} so an
     * out-of-range id never reads as READY.
     */
    public static JumpStatus byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : MULTIBLOCK_INCOMPLETE;
    }
}
