/*
 * Plays a one-shot joint sound bound to a skitter, choosing between two sound events in the
 * "simulated" namespace by direction. Volume, base pitch and pitch spread are read from
 * SkitterTuning on each call, so tuning edits apply to the next sound.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class SkitterSleepSound {

    private static final SoundEvent EXTEND =
            simulated("block.docking_connector.extend");
    private static final SoundEvent RETRACT =
            simulated("block.docking_connector.retract");

    /**
     * Builds a variable-range event from a path. Because the fields are static final, each event
     * is built once when the class loads.
     */
    private static SoundEvent simulated(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("simulated", path));
    }

    private SkitterSleepSound() {}

    /** {@code true} = extend · {@code false} = retract. */
    public static void play(Skitter skitter, boolean rising) {
        Minecraft mc = Minecraft.getInstance();
        // A tuned volume of zero or below silences the sound outright, and without a level there
        // is no world to play it in.
        if (mc.level == null || SkitterTuning.sleepJointVolume <= 0.0)
            return;
        SoundEvent event = rising ? EXTEND : RETRACT;
        float pitchVar = (float) SkitterTuning.sleepJointPitchVar;
        float pitch = (float) SkitterTuning.sleepJointPitch;
        if (pitchVar > 0f) {
            // Spreads pitch evenly by up to ±pitchVar. For example, base 1.0, spread 0.2 and a
            // roll of 0.75 give 1.0 + 0.5·0.2 = 1.1.
            pitch += (mc.level.getRandom().nextFloat() * 2f - 1f) * pitchVar;
        }
        // Pitch is floored at 0.1 so a wide spread never reaches zero or goes negative.
        mc.getSoundManager().play(new EntityBoundSoundInstance(
                event, SoundSource.NEUTRAL,
                (float) SkitterTuning.sleepJointVolume,
                Math.max(0.1f, pitch),
                skitter, mc.level.getRandom().nextLong()));
    }
}
