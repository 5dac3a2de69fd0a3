/*
 * Keeps a static client-side set of block positions for locked stickers. Each sticker's block
 * entity adds or removes its own position, and the tear effect iterates the set directly instead
 * of searching the level.
 */
package com.syneza.create_riftborne.content.phase_sticker;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

/**
 * Client-side set of phase stickers that are currently locked. Maintained by each sticker block
 * entity's client tick; read by the screen tear to know where the stickers are, with no scanning.
 */
public final class ClientActivePhaseStickers {

    private static final Set<BlockPos> ACTIVE = new HashSet<>();

    private ClientActivePhaseStickers() {
    }

    /** Add/remove a sticker as it locks/unlocks. */
    public static void set(BlockPos pos, boolean active) {
        if (active) {
            // Stores an immutable copy, so a mutable position passed in cannot change later and
            // break the hash set.
            ACTIVE.add(pos.immutable());
        } else {
            ACTIVE.remove(pos);
        }
    }

    public static Set<BlockPos> positions() {
        return ACTIVE;
    }

    public static void clear() {
        ACTIVE.clear();
    }

    public static boolean isEmpty() {
        return ACTIVE.isEmpty();
    }
}
