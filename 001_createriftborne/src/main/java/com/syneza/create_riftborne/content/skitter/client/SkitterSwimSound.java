/*
 * Plays one water-stroke sound bound to a skitter. It picks a built-in event by a tuned index and
 * applies the tuned volume and pitch spread, and it does nothing when the volume is zero or below
 * or no level is loaded.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/** Water stroke sound, bound to the skitter. */
public final class SkitterSwimSound {

    /**
     * The order here gives the meaning of the swimStrokeSound index, from 0 to 2.
     */
    private static final SoundEvent[] SOUNDS = {
            SoundEvents.BOAT_PADDLE_WATER,
            SoundEvents.GENERIC_SWIM,
            SoundEvents.GENERIC_SPLASH,
    };

    private SkitterSwimSound() {}

    public static void play(Skitter skitter) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || SkitterTuning.swimStrokeVolume <= 0.0) return;
        // Indices out of range clamp to the ends, so a value of 5 plays the last entry and a
        // negative value plays the first.
        int idx = Math.clamp((int) SkitterTuning.swimStrokeSound, 0, SOUNDS.length - 1);
        float pitchVar = (float) SkitterTuning.swimStrokePitchVar;
        float pitch = (float) SkitterTuning.swimStrokePitch;
        if (pitchVar > 0f) {
            pitch += (mc.level.getRandom().nextFloat() * 2f - 1f) * pitchVar;
        }
        mc.getSoundManager().play(new EntityBoundSoundInstance(
                SOUNDS[idx], SoundSource.NEUTRAL,
                (float) SkitterTuning.swimStrokeVolume,
                Math.max(0.1f, pitch),
                skitter, mc.level.getRandom().nextLong()));
    }
}
