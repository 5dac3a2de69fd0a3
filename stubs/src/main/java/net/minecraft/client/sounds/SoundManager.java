/* Stand-in for Minecraft's SoundManager: tracks which sound instances are playing and ticks the tickable ones (no audio here). */
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>(), started = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound instanceof TickableSoundInstance t && t.isStopped()) return;
        playing.add(sound);
        started.add(sound);
    }

    public void stop(SoundInstance sound) { playing.remove(sound); }

    public boolean isActive(SoundInstance sound) { return playing.contains(sound); }

    /** Ticks the tickable sounds and drops the ones that stopped; non-looping sounds end at the first tick after the one they started in. */
    public void tick() {
        for (SoundInstance s : List.copyOf(playing)) {
            if (s instanceof TickableSoundInstance t) t.tick();
        }
        playing.removeIf(s -> s instanceof TickableSoundInstance t && t.isStopped() || !s.isLooping() && !started.contains(s));
        started.clear();
    }
}
