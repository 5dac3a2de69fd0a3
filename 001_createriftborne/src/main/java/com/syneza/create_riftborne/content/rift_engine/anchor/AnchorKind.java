/*
 * Maps integer ids to anchor groups by declaration order: ids 0 to 4 select OWN through RETURN,
 * and any other id, such as -1 or 5, yields OWN.
 */
package com.syneza.create_riftborne.content.rift_engine.anchor;

/**
 * Which group an anchor entry belongs to. Unknown ids fall back to {@link #OWN}.
 */
public enum AnchorKind {
    OWN, CREW, PUBLIC, LEGACY, RETURN;

    private static final AnchorKind[] VALUES = values();

    public static AnchorKind byId(int id) {
        return (id >= 0 && id < VALUES.length) ? VALUES[id] : OWN;
    }
}
