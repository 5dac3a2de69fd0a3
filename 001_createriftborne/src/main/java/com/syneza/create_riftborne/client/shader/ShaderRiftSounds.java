/*
 * Schedules and plays the layered client sounds of the sky-rift sequence. Each cue is a set of
 * layers. A layer either plays at once or waits in PENDING with an absolute time on the now()
 * clock, and onFrame plays it when that time comes. Seam cracks follow the open animation's clock
 * through onOpenClock. Every started one-shot is kept in PLAYING so stopAll can cut it.
 * onClientTick prunes PLAYING, keeps the two looping hums alive and spaces the ambience voices.
 * All state is static and shared across calls, and starting a sequence first clears the previous
 * one.
 */
package com.syneza.create_riftborne.client.shader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side layered sound cues for the shader-tuner sky rift: anticipation, tear, seam cracks,
 * open, snap, impact with after-rumble, bolt thunder, the fall boom, a looping rift hum and random
 * ambience while the rift is open. Nothing plays while Rift sound is off.
 */
public final class ShaderRiftSounds {
    private ShaderRiftSounds() {
    }

    /**
     * One sound layer: event, gain, pitch and a delay in seconds before it plays.
     */
    private record Layer(ResourceLocation id, float volume, float pitch, float delay) {
    }

    /**
     * A scheduled layer. The volume and pitch are the caller's multipliers, still to be combined
     * with the layer's own in play. The at field is an absolute now() time that already includes
     * the layer delay, and a null target means the sound is placed toward the rift anchor.
     */
    private record Pending(Layer layer, float volume, float pitch, double at, Vec3 target) {
    }

    /**
     * Every id resolves in the default (minecraft) namespace.
     */
    private static Layer layer(String id, float volume, float pitch, float delay) {
        return new Layer(ResourceLocation.withDefaultNamespace(id), volume, pitch, delay);
    }

    /**
     * The tear burst, played at once by tear() or scheduled from the tear-flash start in
     * playSequenceOnly.
     */
    private static final Layer[] TEAR = {
            layer("entity.lightning_bolt.impact", 0.9F, 1.5F, 0.0F),
            layer("block.amethyst_cluster.break", 1.0F, 0.8F, 0.0F),
            layer("block.glass.break", 0.8F, 0.6F, 0.0F),
            layer("block.amethyst_block.resonate", 1.0F, 0.55F, 0.03F),
            layer("entity.wind_charge.wind_burst", 0.8F, 0.5F, 0.05F),
            layer("block.amethyst_block.chime", 1.0F, 0.7F, 0.08F)
    };
    /**
     * A single seam crack. Each crack gets its own random pitch multiplier between 0.85 and 1.2.
     */
    private static final Layer[] CRACK = {
            layer("block.amethyst_block.break", 0.75F, 0.7F, 0.0F),
            layer("block.glass.break", 0.4F, 0.9F, 0.0F)
    };
    // The mid-beam snap.
    private static final Layer[] SPLINTER = {
            layer("block.glass.break", 0.7F, 0.65F, 0.0F),
            layer("block.amethyst_cluster.break", 0.8F, 0.9F, 0.04F),
            layer("block.glass.break", 0.6F, 0.8F, 0.09F),
            layer("block.amethyst_block.break", 0.6F, 0.6F, 0.14F)
    };
    // The rift opening.
    private static final Layer[] OPEN = {
            layer("block.portal.trigger", 0.8F, 0.6F, 0.0F),
            layer("entity.lightning_bolt.thunder", 0.8F, 0.55F, 0.0F),
            layer("block.respawn_anchor.deplete", 0.8F, 0.5F, 0.1F),
            layer("block.trial_spawner.ominous_activate", 0.7F, 0.6F, 0.2F)
    };
    /**
     * Plays with the impact when the impact is enabled, otherwise with the open cue.
     */
    private static final Layer CLIMAX = layer("block.end_portal.spawn", 1.0F, 0.65F, 0.0F);
    private static final Layer RISER = layer("entity.warden.sonic_charge", 1.0F, 0.8F, 0.0F);
    /**
     * Length at pitch 1. riserAt divides it by the effective pitch to find the lead time.
     */
    private static final float RISER_LENGTH = 1.63F; // seconds
    // Impact layers, played together.
    private static final Layer[] IMPACT = {
            layer("entity.warden.sonic_boom", 1.0F, 0.75F, 0.0F),
            layer("item.mace.smash_ground_heavy", 1.0F, 0.55F, 0.0F),
            layer("entity.generic.explode", 0.9F, 0.5F, 0.0F),
            layer("entity.lightning_bolt.impact", 0.8F, 0.7F, 0.0F),
            layer("entity.wind_charge.wind_burst", 0.8F, 0.5F, 0.02F)
    };
    private static final Layer[] AFTER = {
            layer("entity.lightning_bolt.thunder", 1.0F, 0.5F, 0.0F),
            layer("item.trident.thunder", 0.5F, 0.6F, 0.15F)
    };

    /**
     * Its pitch is fitted so that the swell lasts about as long as the anticipation.
     */
    private static final Layer SWELL = layer("block.beacon.activate", 0.9F, 1.0F, 0.0F);
    private static final float SWELL_LENGTH = 2.95F; // seconds — pitch-fit to the actual anticipation length
    // A rumble blended under the swell.
    private static final Layer RUMBLE = layer("entity.lightning_bolt.thunder", 0.40F, 0.50F, 0.0F);
    /**
     * Played once per entry in BEATS, and each beat is louder than the one before.
     */
    private static final Layer HEART = layer("entity.warden.heartbeat", 1.0F, 0.75F, 0.0F);
    // Heartbeat times as fractions of the anticipation length.
    private static final float[] BEATS = {0.30F, 0.52F, 0.68F, 0.80F, 0.90F};
    // One bolt strike.
    private static final Layer[] STRIKE = {
            layer("entity.lightning_bolt.impact", 0.9F, 0.8F, 0.0F),
            layer("entity.lightning_bolt.thunder", 0.8F, 0.75F, 0.05F)
    };
    // The fall's boom, heard from far off.
    private static final Layer[] BOOM = {
            layer("entity.generic.explode", 0.8F, 0.6F, 0.0F),
            layer("entity.firework_rocket.large_blast_far", 0.9F, 0.6F, 0.0F),
            layer("entity.firework_rocket.twinkle_far", 0.6F, 0.7F, 0.25F)
    };
    // Speed of sound in blocks per second, for the travel delay of far events.
    private static final double SOUND_SPEED = 343.0;

    // Random one-shots while the rift is open.
    private static final Layer[] AMBIENCE = {
            layer("ambient.cave", 0.6F, 0.7F, 0.0F),
            layer("block.amethyst_block.chime", 1.0F, 0.6F, 0.0F),
            layer("entity.lightning_bolt.thunder", 0.25F, 0.6F, 0.0F),
            layer("entity.firework_rocket.twinkle_far", 0.5F, 0.6F, 0.0F),
            layer("block.respawn_anchor.ambient", 0.6F, 0.5F, 0.0F)
    };

    /**
     * Supplies the random pitch offsets, the bolt gaps and the ambience choices.
     */
    private static final RandomSource RNG = RandomSource.create();
    // Layers waiting for their start time, in now() seconds.
    private static final List<Pending> PENDING = new ArrayList<>();

    // One-shots started here, so stopAll can cut them.
    private static final List<SoundInstance> PLAYING = new ArrayList<>();

    // Seconds into the open animation at which each seam crack lands, sorted; fired from onOpenClock.
    private static float[] seamTimes = new float[0];
    /**
     * Index of the next crack in seamTimes. It is reset together with seamTimes, so cracks fire
     * only once and in order.
     */
    private static int seamNext = 0;

    // Target hum level, set each client tick from the rift's openness.
    private static float humLevel = 0;
    /**
     * Null when no hum is playing. keepHum replaces the hum object rather than restarting it.
     */
    private static RiftHum humDeep;
    private static RiftHum humWarp;
    // Ticks until the next ambience one-shot.
    private static int ambienceCooldown = 40;
    /**
     * Rift sound counts as on when the setting is 0.5 or more.
     */
    private static boolean on() {
        return ShaderTuning.riftSound >= 0.5;
    }

    /**
     * Monotonic wall-clock seconds. Every PENDING time and every scheduled start is measured on
     * this clock.
     */
    private static double now() {
        return System.nanoTime() / 1_000_000_000.0;
    }

    /**
     * Starts the live sequence: anticipation, the seam-crack schedule and the impact riser. The other
     * cues fire from the open callbacks.
     */
    static void startSequence() {
        // Clears the previous schedule first, so a restart never overlaps the old one and the old
        // one is cut even when sound is off.
        stopAll();
        if (!on()) {
            return;
        }
        // A zero or negative anticipation length skips the swell and the heartbeats.
        float ant = ShaderPlaygroundHandler.antTime();
        if (ant > 0f) {
            anticipationAt(now(), ant);
        }
        // Only the crack times are stored here. onOpenClock fires them against the animation
        // clock, so they stay in step with the visuals.
        if (ShaderTuning.skyShape >= 0.5 && ShaderTuning.riftSoundCracks > 0.001) {
            seamTimes = seamCrackTimes();
        }
        // -1 marks the impact as disabled, and negative times are treated as "no impact" further
        // on.
        float tImpact = ShaderTuning.riftImpactEnable >= 0.5
                ? ShaderPlaygroundHandler.openTimeForProgress(ShaderTuning.riftImpactAt) : -1f;
        if (tImpact >= 0f) {
            // The impact time counts from the start of the open, so the open start delay is added
            // to place it on the wall clock.
            riserAt(now() + ShaderPlaygroundHandler.openStartDelay() + tImpact);
        }
    }

    /** Schedules the whole sequence's sounds on the wall clock, without the visuals. */
    static void playSequenceOnly() {
        stopAll();
        if (!on()) {
            return;
        }
        // Every cue below is an offset from this one start time.
        double t0 = now();
        boolean rift = ShaderTuning.skyShape >= 0.5;
        float delay = ShaderPlaygroundHandler.openStartDelay();
        // Seconds of the impact hit-stop; with hit-stop on, cues after the impact slide by this.
        float hitStopSeconds = (float) (Math.max(ShaderTuning.riftImpactNegTime, 0.0) + Math.max(ShaderTuning.riftImpactPosTime, 0.0));
        float tImpact = ShaderTuning.riftImpactEnable >= 0.5
                ? ShaderPlaygroundHandler.openTimeForProgress(ShaderTuning.riftImpactAt) : -1f;
        // Only cues strictly after the impact slide, and only with hit-stop on. For example, with
        // negative time 0.1 and positive time 0.2 the slip is 0.3, so a crack at 1.5 s with the
        // impact at 1.2 s moves to 1.8 s plus the start delay.
        float slip = tImpact >= 0f && ShaderTuning.riftImpactHitStop >= 0.5 ? hitStopSeconds : 0f;
        float ant = ShaderPlaygroundHandler.antTime();
        if (ant > 0f) {
            anticipationAt(t0, ant);
        }
        if (rift && ShaderTuning.riftTearFlash > 0.001) {
            // The tear is offset straight from t0, without the open start delay.
            cueAt(TEAR, (float) ShaderTuning.riftSoundTear, 1.0f, t0 + ShaderPlaygroundHandler.tearFlashStart());
        }
        if (rift && ShaderTuning.riftSoundCracks > 0.001) {
            for (float t : seamCrackTimes()) {
                double at = t0 + delay + t + (tImpact >= 0f && t > tImpact ? slip : 0f);
                cueAt(CRACK, (float) ShaderTuning.riftSoundCracks, 0.85f + RNG.nextFloat() * 0.35f, at);
            }
        }
        // The open cue sits at progress 0.2 of a rift shape and at 0.01 otherwise. A negative time
        // means it is never reached.
        float tOpen = ShaderPlaygroundHandler.openTimeForProgress(rift ? 0.2 : 0.01);
        if (tOpen >= 0f) {
            double at = t0 + delay + tOpen + (tImpact >= 0f && tOpen > tImpact ? slip : 0f);
            cueAt(OPEN, (float) ShaderTuning.riftSoundOpen, 1.0f, at);
            // With the impact enabled, impactAt() plays the climax instead.
            if (tImpact < 0f) {
                layerAt(CLIMAX, (float) ShaderTuning.riftSoundOpen, 1.0f, at);
            }
        }
        if (rift && ShaderTuning.riftCrackSnap >= 0.5 && ShaderTuning.riftCrackAmount > 0.001) {
            float tSnap = ShaderPlaygroundHandler.openTimeForProgress(ShaderTuning.riftSnapAt);
            if (tSnap >= 0f) {
                double at = t0 + delay + tSnap + (tImpact >= 0f && tSnap > tImpact ? slip : 0f);
                cueAt(SPLINTER, (float) ShaderTuning.riftSoundCracks, 0.9f + RNG.nextFloat() * 0.2f, at);
            }
        }
        if (tImpact >= 0f) {
            riserAt(t0 + delay + tImpact);
            // The after-rumble waits the full hit-stop seconds whether or not hit-stop is on.
            impactAt(t0 + delay + tImpact, hitStopSeconds);
            if (ShaderTuning.riftBoltsOn >= 0.5 && ShaderTuning.riftBoltThunder > 0.001) {
                // Strikes begin 0.3 s after the impact. The count is rounded, so 3.4 gives 3
                // strikes.
                double tb = t0 + delay + tImpact + 0.3;
                for (int i = 0; i < (int) Math.round(ShaderTuning.riftBoltCount); i++) {
                    cueAt(STRIKE, (float) ShaderTuning.riftBoltThunder, 0.9f + RNG.nextFloat() * 0.2f, tb, null);
                    tb += 0.12 + RNG.nextFloat() * 0.15; // gap 0.12–0.27 s
                }
            }
        }
    }

    /**
     * Anticipation: the swell, pitch-fit to the anticipation length, a rumble under it, and
     * heartbeats placed at fractions of the length.
     */
    private static void anticipationAt(double t0, float length) {
        if (ShaderTuning.riftAntSound > 0.001) {
            // The fit is SWELL_LENGTH over the length, clamped to 0.5–2. A 2.95 s anticipation
            // gives 1.0, 5.9 s gives 0.5, and 1 s gives 2.0. Dividing by riftSoundPitch cancels
            // the multiply in play, so the swell's length does not depend on the global pitch.
            float fit = Mth.clamp(SWELL_LENGTH / Math.max(length, 0.1f), 0.5f, 2.0f)
                    / (float) Math.max(ShaderTuning.riftSoundPitch, 0.1);
            layerAt(SWELL, (float) ShaderTuning.riftAntSound, fit, t0);
            layerAt(RUMBLE, (float) ShaderTuning.riftAntSound, 1.0f, t0); // not pitch-fit
        }
        if (ShaderTuning.riftAntHeart > 0.001) {
            // For a 3 s anticipation the beats fall at 0.9, 1.56, 2.04, 2.4 and 2.7 s, at 0.6 to
            // 1.0 times the heart volume.
            for (int i = 0; i < BEATS.length; i++) {
                // Each beat a little louder than the last.
                layerAt(HEART, (float) ShaderTuning.riftAntHeart * (0.6f + 0.1f * i), 1.0f, t0 + BEATS[i] * length);
            }
        }
    }

    /** A bolt's thunder, delayed by the sound's travel time from the bolt. */
    static void thunderAt(Vec3 at) {
        if (on() && ShaderTuning.riftBoltThunder > 0.001) {
            // The bolt's position is passed on, so the strike is placed toward the bolt rather
            // than toward the rift anchor.
            cueAt(STRIKE, (float) ShaderTuning.riftBoltThunder, 0.9f + RNG.nextFloat() * 0.2f, now() + travelTime(at), at);
        }
    }

    /** The fall's boom, delayed by the sound's travel time from where it lands. */
    static void boomAt(Vec3 at) {
        if (on() && ShaderTuning.riftFallBoom > 0.001) {
            cueAt(BOOM, (float) ShaderTuning.riftFallBoom, 0.9f + RNG.nextFloat() * 0.2f, now() + travelTime(at), at);
        }
    }

    /** Seconds for sound to travel from the point to the camera. */
    private static double travelTime(Vec3 at) {
        Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // A bolt 686 blocks away is heard 2 s later.
        return cam.distanceTo(at) / SOUND_SPEED;
    }

    /** Schedules the riser so that it ends on the impact instant. */
    private static void riserAt(double impactTime) {
        if (ShaderTuning.riftSoundRiser <= 0.001) {
            return;
        }
        // The lead time follows the pitch the riser plays at: higher pitch, shorter sound.
        float pitch = Mth.clamp(RISER.pitch() * (float) ShaderTuning.riftSoundPitch, 0.5f, 2.0f);
        // At pitch 0.8 the lead time is 1.63 / 0.8 ≈ 2.04 s. When the impact is closer than that,
        // the riser starts now and runs past the impact.
        double start = Math.max(now(), impactTime - RISER_LENGTH / pitch);
        // Added directly instead of through layerAt, so onFrame plays it even when its start is
        // already now.
        PENDING.add(new Pending(RISER, (float) ShaderTuning.riftSoundRiser, 1.0f, start, null));
    }

    /**
     * Resets every piece of sequence state. Hums are stopped outright rather than faded, and the
     * ambience cooldown goes back to its first-voice delay.
     */
    static void stopAll() {
        PENDING.clear();
        seamTimes = new float[0];
        seamNext = 0;
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        for (SoundInstance s : PLAYING) {
            sounds.stop(s);
        }
        PLAYING.clear();
        if (humDeep != null) {
            sounds.stop(humDeep);
            humDeep = null;
        }
        if (humWarp != null) {
            sounds.stop(humWarp);
            humWarp = null;
        }
        humLevel = 0;
        ambienceCooldown = 40;
    }

    // Seam-crack times in seconds into the open animation, sorted.
    private static float[] seamCrackTimes() {
        // The vertex count is clamped to 6–16 and rounded, and half of it (rounded) is the number
        // of seams. For example, 9 gives 9 vertices and 5 seams, and 10.4 gives 10 vertices and 5
        // seams.
        float rM = (float) Math.floor(Mth.clamp(ShaderTuning.riftVerts, 6.0, 16.0) + 0.5);
        float halfM = (float) Math.floor(rM * 0.5f + 0.5f);
        int n = (int) halfM;
        if (ShaderTuning.riftCrackSnap >= 0.5) {
            // Snap cracks: the jump times of both seam sets, the second with an offset seed.
            float seamT = (float) Math.max(ShaderTuning.riftSeamSnapTime, 0.001);
            float seed = (float) Math.floor(ShaderTuning.riftSeed + 0.5);
            // One slot per seam for each of the two sets. Sorting merges the sets so onOpenClock
            // can walk them in order.
            float[] out = new float[n * 2];
            for (int j = 1; j <= n; j++) {
                out[j - 1] = snapJumpTime(j, halfM, seamT, seed);
                out[n + j - 1] = snapJumpTime(j, halfM, seamT, seed + 17f);
            }
            Arrays.sort(out);
            return out;
        }
        // Otherwise each seam cracks at its share of the open progress; seams the open never reaches are skipped.
        float[] out = new float[n];
        int count = 0;
        for (int j = 1; j <= n; j++) {
            // With 10 vertices, seam 5 maps to progress 0.35 × 0.5 / 0.55 ≈ 0.318.
            float t = ShaderPlaygroundHandler.openTimeForProgress(0.35 * (j / rM) / 0.55);
            if (t >= 0f) {
                out[count++] = t;
            }
        }
        // Trimmed to the times that were actually found.
        return Arrays.copyOf(out, count);
    }

    // Time of a seam's j-th snap jump: a short first stride, then hashed strides around the average.
    private static float snapJumpTime(int j, float n, float seamT, float seed) {
        float avg = seamT / Math.max(n, 1f);
        float acc = 0f;
        // The j-th jump sums j strides, capped at 16 strides and at the seam count. So j = 1 is
        // only the short first stride: with a 2 s seam time and 5 seams it is 0.4 × 0.15 = 0.06 s.
        // Later strides are 0.35–1.65 times the average.
        for (int i = 0; i < 16 && i < j && i < n; i++) {
            acc += i == 0 ? avg * 0.15f : avg * (0.35f + 1.3f * hash11(i * 7.3f + seed * 1.37f));
        }
        return acc;
    }

    // Hashes one float to [0, 1).
    private static float hash11(float p) {
        p = fract(p * 0.1031f);
        p *= p + 33.33f;
        p *= p + p;
        return fract(p);
    }

    private static float fract(float x) {
        return x - (float) Math.floor(x);
    }

    /** Per render frame: plays pending layers whose time has come; drops them all while sound is off. */
    static void onFrame() {
        // Returns before reading the clock or the settings when nothing is waiting.
        if (PENDING.isEmpty()) {
            return;
        }
        if (!on()) {
            // Layers are dropped, not deferred, so turning sound back on does not replay a
            // backlog.
            PENDING.clear();
            return;
        }
        double t = now();
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending p = it.next();
            if (t >= p.at()) {
                // Removed through the iterator before playing. play only appends to PLAYING, so
                // PENDING is not changed during the loop.
                it.remove();
                play(p.layer(), p.volume(), p.pitch(), p.target());
            }
        }
    }

    /** Per render frame with the open clock: fires each seam crack whose time has passed, in order. */
    static void onOpenClock(float elapsed) {
        // Every crack whose time has passed fires in the same frame. The index advances even while
        // sound is off, so muted cracks are skipped rather than played later.
        while (seamNext < seamTimes.length && seamTimes[seamNext] <= elapsed) {
            seamNext++;
            if (on()) {
                cue(CRACK, (float) ShaderTuning.riftSoundCracks, 0.85f + RNG.nextFloat() * 0.35f);
            }
        }
    }

    /**
     * Plays the tear at once, with each layer's own delay going through PENDING.
     */
    static void tear() {
        if (on()) {
            cue(TEAR, (float) ShaderTuning.riftSoundTear, 1.0f);
        }
    }

    static void open() {
        if (!on()) {
            return;
        }
        cue(OPEN, (float) ShaderTuning.riftSoundOpen, 1.0f);
        if (ShaderTuning.riftImpactEnable < 0.5) { // with the impact on, impactAt() plays the climax
            // CLIMAX has no delay, so this plays immediately.
            layerAt(CLIMAX, (float) ShaderTuning.riftSoundOpen, 1.0f, now());
        }
    }

    static void splinter() {
        if (on()) {
            cue(SPLINTER, (float) ShaderTuning.riftSoundCracks, 0.9f + RNG.nextFloat() * 0.2f);
        }
    }

    /** The impact now; the after-rumble follows once the given hit-stop seconds have passed. */
    static void impact(float hitStopSeconds) {
        if (on()) {
            impactAt(now(), hitStopSeconds);
        }
    }

    /**
     * Shared by the live impact and the sound-only sequence. With 0.3 s of hit-stop, the thunder
     * comes 0.3 s after the impact and the trident layer 0.45 s after it.
     */
    private static void impactAt(double at, float hitStopSeconds) {
        cueAt(IMPACT, (float) ShaderTuning.riftSoundImpact, 1.0f, at);
        layerAt(CLIMAX, (float) ShaderTuning.riftSoundImpact, 1.0f, at);
        cueAt(AFTER, (float) ShaderTuning.riftSoundAfter, 1.0f, at + Math.max(hitStopSeconds, 0f));
    }

    /** Per client tick: prunes finished one-shots and drives the rift hum and the ambience. */
    static void onClientTick(float openness) {
        // Drop layers the engine has finished, so PLAYING doesn't grow without bound.
        if (!PLAYING.isEmpty()) {
            SoundManager sounds = Minecraft.getInstance().getSoundManager();
            // Relies on the sound manager's isActive to tell when a one-shot has ended.
            PLAYING.removeIf(s -> !sounds.isActive(s));
        }
        boolean sound = on() && openness > 0.001f;
        // Openness is squared, so half open at full hum and volume settings gives a level of 0.25.
        humLevel = sound
                ? Mth.clamp((float) (ShaderTuning.riftSoundHum * ShaderTuning.riftSoundVolume) * openness * openness, 0f, 1f)
                : 0f;
        // Hums are only started or replaced above the threshold. Below it the existing hums fade
        // in their own tick and stop themselves.
        if (humLevel > 0.001f) {
            SoundManager sounds = Minecraft.getInstance().getSoundManager();
            // Each hum fades out and stops itself once the level drops to zero.
            humDeep = keepHum(sounds, humDeep, SoundEvents.BEACON_AMBIENT, 0.9f, 0.5f);
            humWarp = keepHum(sounds, humWarp, SoundEvents.PORTAL_AMBIENT, 0.45f, 0.5f);
        }
        if (sound && ShaderTuning.riftSoundAmbience > 0.001 && openness > 0.5f) {
            if (--ambienceCooldown <= 0) {
                // Picks one ambience layer uniformly at random, with a pitch between 0.85 and
                // 1.15.
                Layer l = AMBIENCE[RNG.nextInt(AMBIENCE.length)];
                play(l, (float) ShaderTuning.riftSoundAmbience, 0.85f + RNG.nextFloat() * 0.3f, null);
                // A cooldown of 80–179 ticks.
                ambienceCooldown = 80 + RNG.nextInt(100); // 4–9 s between voices
            }
        } else {
            ambienceCooldown = 40; // first voice about two seconds after the rift opens wide
        }
    }

    /**
     * Keeps a hum playing: replaces it when it has stopped or riftSoundFromRift has changed, since
     * whether a hum is relative is fixed when it is constructed.
     */
    private static RiftHum keepHum(SoundManager sounds, RiftHum hum, SoundEvent event, float layerVolume, float pitch) {
        boolean fromRift = ShaderTuning.riftSoundFromRift >= 0.5;
        // The hum is kept only while it is still running in the engine and was built for the
        // current placement mode.
        if (hum != null && !hum.isStopped() && sounds.isActive(hum) && hum.fromRift == fromRift) {
            return hum;
        }
        if (hum != null) {
            // The old hum is stopped first so two copies never play together.
            sounds.stop(hum);
        }
        RiftHum fresh = new RiftHum(event, layerVolume, pitch, fromRift);
        sounds.play(fresh);
        return fresh;
    }

    /** Plays every layer of a set now, each after its own delay. */
    private static void cue(Layer[] layers, float volume, float pitch) {
        cueAt(layers, volume, pitch, now());
    }

    private static void cueAt(Layer[] layers, float volume, float pitch, double at) {
        cueAt(layers, volume, pitch, at, null);
    }

    private static void cueAt(Layer[] layers, float volume, float pitch, double at, Vec3 target) {
        for (Layer l : layers) {
            layerAt(l, volume, pitch, at, target);
        }
    }

    private static void layerAt(Layer l, float volume, float pitch, double at) {
        layerAt(l, volume, pitch, at, null);
    }

    /** Plays the layer at the given time plus its own delay: at once if that's past, else through PENDING. */
    private static void layerAt(Layer l, float volume, float pitch, double at, Vec3 target) {
        // A layer with a 0.05 s delay scheduled at t ends up in PENDING for t + 0.05. A time
        // already past plays at once.
        double when = at + l.delay();
        if (when <= now()) {
            play(l, volume, pitch, target);
        } else {
            PENDING.add(new Pending(l, volume, pitch, when, target));
        }
    }

    private static void play(Layer l, float volume, float pitch, Vec3 target) {
        // The final gain is the layer gain times the cue volume times the master setting, for
        // example 0.8 × 0.5 × 1.0 = 0.4.
        float v = l.volume() * volume * (float) ShaderTuning.riftSoundVolume;
        if (v <= 0.001f) {
            return; // inaudible: skip
        }
        // The pitch is the layer pitch times the cue pitch times the global pitch setting.
        float p = l.pitch() * pitch * (float) ShaderTuning.riftSoundPitch;
        Vec3 at = soundPos(target);
        final SoundInstance instance;
        if (at != null) {
            // With attenuation off, the position only gives the sound a direction. Distance does
            // not lower its volume.
            instance = new SimpleSoundInstance(l.id(), SoundSource.MASTER, v, p, SoundInstance.createUnseededRandom(),
                    false, 0, SoundInstance.Attenuation.NONE, at.x, at.y, at.z, false);
        } else {
            // Flat, relative to the listener.
            instance = new SimpleSoundInstance(l.id(), SoundSource.MASTER, v, p, SoundInstance.createUnseededRandom(),
                    false, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true);
        }
        Minecraft.getInstance().getSoundManager().play(instance);
        // Tracked until onClientTick sees it inactive or stopAll stops it.
        PLAYING.add(instance);
    }

    /**
     * Where a sound plays when riftSoundFromRift is on: 8 blocks from the camera toward the target, or
     * toward the rift anchor without one. Null (flat) when the toggle is off, there's no point, or the
     * point sits at the camera.
     */
    private static Vec3 soundPos(Vec3 target) {
        if (ShaderTuning.riftSoundFromRift < 0.5) {
            return null;
        }
        Vec3 anchor = target != null ? target : ShaderPlaygroundHandler.riftAnchor();
        if (anchor == null) {
            return null;
        }
        Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        Vec3 d = anchor.subtract(cam);
        double len = d.length();
        if (len < 0.001) {
            return null; // no direction to place it in
        }
        // An anchor 100 blocks straight up gives the camera position plus (0, 8, 0).
        return cam.add(d.scale(8.0 / len));
    }

    /**
     * Looping hum whose volume eases toward humLevel; it stops once the level and its own volume are
     * both silent.
     */
    private static final class RiftHum extends AbstractTickableSoundInstance {
        /**
         * The hum's share of the shared level, fixed per hum.
         */
        private final float layerVolume;
        private final float basePitch;
        /**
         * Fixed at construction. keepHum compares it with the setting to know when a rebuilt hum
         * is needed.
         */
        private final boolean fromRift;

        RiftHum(SoundEvent event, float layerVolume, float basePitch, boolean fromRift) {
            super(event, SoundSource.MASTER, SoundInstance.createUnseededRandom());
            this.layerVolume = layerVolume;
            this.basePitch = basePitch;
            this.fromRift = fromRift;
            // Loops with no start delay, and volume is managed only by tick().
            this.looping = true;
            this.delay = 0;
            this.volume = 0f; // ramps up from silence
            this.pitch = basePitch * (float) ShaderTuning.riftSoundPitch;
            this.attenuation = SoundInstance.Attenuation.NONE;
            this.relative = !fromRift; // fromRift=true is a placed point; false is an in-ear copy
            place();
        }

        /** Moves to the point toward the rift, or onto the camera when no rift point is available. */
        private void place() {
            // When the hum is not from the rift, it is relative and its position is left
            // unchanged.
            Vec3 at = fromRift ? soundPos(null) : null;
            if (at != null) {
                x = at.x;
                y = at.y;
                z = at.z;
            } else if (fromRift) {
                Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
                x = cam.x;
                y = cam.y;
                z = cam.z;
            }
        }

        @Override
        public boolean canStartSilent() {
            // Lets the engine start the hum even though its volume begins at zero.
            return true;
        }

        @Override
        public void tick() {
            float target = humLevel * layerVolume;
            // The fade is capped at 0.04 per tick, so reaching 0.9 from silence takes about 23
            // ticks.
            volume += Mth.clamp(target - volume, -0.04f, 0.04f); // at most 0.04 per tick
            pitch = basePitch * (float) ShaderTuning.riftSoundPitch;
            place(); // follow the camera and the rift point
            // Stops only when both the level and the current volume are silent, so the fade-out
            // finishes before it stops.
            if (humLevel <= 0.001f && volume <= 0.001f) {
                stop();
            }
        }
    }
}
