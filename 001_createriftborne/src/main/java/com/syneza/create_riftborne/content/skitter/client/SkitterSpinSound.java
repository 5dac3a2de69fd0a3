/*
 * Keeps two looping layers, hum and cog, on every skitter that joins a client level, and
 * recomputes their position, pitch and volume on each tick. Each layer holds suppliers for its
 * standing and moving volume, so tuning edits are heard without restarting the loop. Volume is the
 * product of three parts: engine and sleep wake, a speed-blended layer level and a camera-distance
 * fade. A layer ends only when its skitter is removed.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.syneza.create_riftborne.index.RiftborneSounds;

import java.util.function.DoubleSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Looping spin sound layer for a skitter. Started when the entity joins a
 * client level; runs for the entity's lifetime, silent while the engine is
 * off and quieter the deeper the skitter sleeps.
 */
public class SkitterSpinSound extends AbstractTickableSoundInstance {

    private final Skitter skitter;
    /**
     * Read on every tick rather than copied, so they follow live tuning.
     */
    private final DoubleSupplier standVolume, moveVolume;

    private SkitterSpinSound(Skitter skitter, SoundEvent event,
                             DoubleSupplier standVolume, DoubleSupplier moveVolume) {
        super(event, SoundSource.NEUTRAL, SoundInstance.createUnseededRandom());
        this.skitter = skitter;
        this.standVolume = standVolume;
        this.moveVolume = moveVolume;
        this.looping = true;
        this.delay = 0;
        // Starts at zero until the first tick computes the real level, which is why canStartSilent
        // returns true.
        this.volume = 0f;
        this.attenuation = Attenuation.LINEAR;
        this.x = skitter.getX();
        this.y = skitter.getY();
        this.z = skitter.getZ();
    }

    /**
     * Ignores the server side and non-skitters, then starts both layers for the skitter, each with
     * its own pair of volume settings.
     */
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!event.getLevel().isClientSide
                || !(event.getEntity() instanceof Skitter skitter)) return;
        Minecraft mc = Minecraft.getInstance();
        mc.getSoundManager().play(new SkitterSpinSound(skitter,
                RiftborneSounds.SKITTER_SPIN_HUM.get(),
                () -> SkitterTuning.spinHumVolume,
                () -> SkitterTuning.spinHumVolumeMove));
        mc.getSoundManager().play(new SkitterSpinSound(skitter,
                RiftborneSounds.SKITTER_SPIN_COG.get(),
                () -> SkitterTuning.spinCogVolume,
                () -> SkitterTuning.spinCogVolumeMove));
    }

    @Override
    public boolean canStartSilent() {
        return true; // keep ticking even at volume 0
    }

    @Override
    public void tick() {
        // This is the only place a layer stops, so a removed skitter leaves no loop running.
        if (skitter.isRemoved()) {
            this.stop();
            return;
        }
        this.x = skitter.getX();
        // The sound comes from mid-body height rather than from the feet.
        this.y = skitter.getY() + skitter.getBbHeight() * 0.5;
        this.z = skitter.getZ();

        // Base activity: engine running, gated by sleep depth.
        float wake = skitter.isEngineRunning()
                ? (float) (1.0 - Mth.clamp(skitter.getSleep(), 0.0, 1.0)) : 0f;

        // Pitch rises with horizontal speed; volume blends from the standing
        // to the moving level along the same range.
        float speed = (float) skitter.getDeltaMovement().horizontalDistance();
        // Example with pMin 0.8, pMax 1.6 and spinPitchSpeed 2: a speed of 0.2 gives pitch 1.2, so
        // t is 0.5 and the layer volume sits halfway between standing and moving.
        float pMin = (float) SkitterTuning.spinPitchMin;
        float pMax = (float) SkitterTuning.spinPitchMax;
        this.pitch = Mth.clamp(pMin + speed * (float) SkitterTuning.spinPitchSpeed,
                pMin, pMax);
        // If pMax is not above pMin, the blend would divide by zero or by a negative span, so the
        // standing volume is used instead.
        float t = pMax > pMin ? Mth.clamp((pitch - pMin) / (pMax - pMin), 0f, 1f) : 0f;
        float layer = Mth.lerp(t,
                (float) standVolume.getAsDouble(),
                (float) moveVolume.getAsDouble());

        Entity cam = Minecraft.getInstance().cameraEntity;
        float fade = 1f;
        // With no camera entity the fade is skipped and the full layer level is used.
        if (cam != null) {
            // With spinRange 16, a camera 4 blocks away gives fade 0.75, and at 16 blocks or more
            // the layer is silent.
            float dist = (float) cam.position().distanceTo(skitter.position());
            // Linear fade to silence at spinRange (at least 2 blocks).
            fade = Math.max(0f, 1f - dist / (float) Math.max(2.0, SkitterTuning.spinRange));
        }
        this.volume = layer * wake * fade;
    }
}
