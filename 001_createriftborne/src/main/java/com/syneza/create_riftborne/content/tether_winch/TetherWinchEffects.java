/*
 * Starts a looping drum sound on the client for each active winch and replaces it only after the
 * previous one has stopped.
 */
package com.syneza.create_riftborne.content.tether_winch;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;

/**
 * Per-winch client effect handles — currently just the turning-drum loop sound.
 * Handles are cached in a {@link WeakHashMap} and re-acquired only once
 * {@code isStopped()}, so a winch doesn't stack a second loop on the first.
 */
public final class TetherWinchEffects {

    /**
     * Weak keys let an entry disappear once its block entity is no longer strongly referenced.
     */
    private static final Map<TetherWinchBlockEntity, TetherWinchSoundInstance> SOUNDS = new WeakHashMap<>();

    private TetherWinchEffects() {}

    /**
     * Keep the drum sound playing while {@code active}; starts a new sound
     * instance if none is playing for this winch.
     */
    public static void tick(TetherWinchBlockEntity winch, boolean active) {
        // An inactive call only returns; it neither stops nor removes the current sound.
        if (!active) return;
        TetherWinchSoundInstance inst = SOUNDS.get(winch);
        // A sound is started again only when there is none for this winch or it has stopped, so at
        // most one loop plays per winch.
        if (inst == null || inst.isStopped()) {
            inst = new TetherWinchSoundInstance(winch);
            Minecraft.getInstance().getSoundManager().play(inst);
            SOUNDS.put(winch, inst);
        }
    }
}
