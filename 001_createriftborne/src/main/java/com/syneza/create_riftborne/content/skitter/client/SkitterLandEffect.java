/*
 * Runs when a Skitter lands: it starts the Skitter's landing squash, then plays one of two
 * docking-connector sounds bound to that entity, so the sound follows it as it moves. Does nothing
 * while there is no client level.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Minimal land feedback (no particles): the landing squash followed by a docking-connector sound
 * ({@link #onLand}).
 */
public final class SkitterLandEffect {

    // Simulated's docking-connector sounds, referenced by id as variable-range events.
    private static SoundEvent event(String path) {
        // The events are built straight from ids in the "simulated" namespace, with hearing range
        // scaled by volume.
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("simulated", path));
    }
    private static final SoundEvent EXTEND = event("block.docking_connector.extend");
    private static final SoundEvent RETRACT = event("block.docking_connector.retract");

    private SkitterLandEffect() {}

    public static void onLand(Skitter skitter) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        skitter.triggerLandingSquash();

        // landSound is a tuning double cut down to an int; 0, 0.9 or -0.5 all play EXTEND, and any
        // value reaching 1 or -1 plays RETRACT.
        SoundEvent snd = (int) SkitterTuning.landSound == 0 ? EXTEND : RETRACT;
        // The seed comes from the level's random source, so each landing can pick a different
        // sound variant.
        mc.getSoundManager().play(new EntityBoundSoundInstance(snd, SoundSource.NEUTRAL,
                (float) SkitterTuning.landVolume, (float) SkitterTuning.landPitch,
                skitter, mc.level.getRandom().nextLong()));
    }
}
