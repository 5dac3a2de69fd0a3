/* Stand-in for Minecraft's SoundInstance: one sound to play, with its id, source, volume, pitch and position. */
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() { return RandomSource.create(); }

    boolean isLooping();

    default boolean canStartSilent() { return false; }

    enum Attenuation { NONE, LINEAR }
}
