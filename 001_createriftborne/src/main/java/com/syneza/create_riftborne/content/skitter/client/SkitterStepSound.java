/*
 * Plays a one-shot step sound bound to a skitter. The sound comes from a fixed list by a tuned
 * index, with tuned volume and a random pitch spread, and every setting is read from SkitterTuning
 * at the moment of the call.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.syneza.create_riftborne.index.RiftborneSounds;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Leg-strike sound, bound to the skitter. The sound is picked from
 * {@link #SOUNDS} by the tuned step sound index.
 */
public final class SkitterStepSound {

    /**
     * Suppliers let the project's own entry be read at play time next to the events built once
     * here. The list order fixes what each tuned index selects.
     */
    private static final List<Supplier<SoundEvent>> SOUNDS = List.of(
            simulated("block.docking_connector.dock"),
            simulated("block.docking_connector.extend"),
            simulated("block.docking_connector.retract"),
            RiftborneSounds.SKITTER_BOOST);

    private static Supplier<SoundEvent> simulated(String path) {
        SoundEvent e = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("simulated", path));
        // Wraps an event that is already built so it fits the supplier list.
        return () -> e;
    }

    private SkitterStepSound() {}

    public static void play(Skitter skitter) {
        Minecraft mc = Minecraft.getInstance();
        // Skips the sound when the tuned volume is zero or below, or when no level is loaded.
        if (mc.level == null || SkitterTuning.stepVolume <= 0.0) return;
        // The tuned double is truncated toward zero and then clamped: 2.7 selects entry 2, 9
        // selects the last entry and -1 selects the first.
        int idx = Math.clamp((int) SkitterTuning.stepSound, 0, SOUNDS.size() - 1);
        float pitchVar = (float) SkitterTuning.stepPitchVar;
        float pitch = (float) SkitterTuning.stepPitch;
        if (pitchVar > 0f) {
            pitch += (mc.level.getRandom().nextFloat() * 2f - 1f) * pitchVar;
        }
        // Uses the same ±pitchVar spread and 0.1 pitch floor as the other one-shot skitter sounds.
        mc.getSoundManager().play(new EntityBoundSoundInstance(
                SOUNDS.get(idx).get(), SoundSource.NEUTRAL,
                (float) SkitterTuning.stepVolume,
                Math.max(0.1f, pitch),
                skitter, mc.level.getRandom().nextLong()));
    }
}
