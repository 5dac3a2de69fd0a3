/*
 * Schedules and plays the layered jump sounds on the client. Each cue method turns an array of
 * layers into immediate plays or Pending entries timed in wall-clock seconds. Every layer is
 * delayed by the source's distance to the camera divided by the speed of sound, plus the layer's
 * own delay. onFrame must be called regularly to release due entries and prune finished sounds.
 * play applies the live volume and pitch tunables and a distance falloff, and records each started
 * instance in PLAYING so stopAll can cut everything off. All state lives in shared static lists
 * with no locking.
 */
package com.syneza.create_riftborne.content.rift_engine.jump;

import com.syneza.create_riftborne.client.shader.ShaderTuning;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * The jump sound design and its sequencer. Each cue is an array of layers.
 *
 * <p>Every entry is a sound <em>event id</em> path (without the {@code minecraft:} namespace).
 * The {@code volume} and {@code pitch} are <em>relative</em> trims: {@code volume} scales the
 * layer and is multiplied by {@link ShaderTuning#jumpSoundVolume}, {@code pitch} is multiplied by
 * {@link ShaderTuning#jumpSoundPitch}. {@code delay} offsets the layer (seconds) within its cue.
 */
public final class JumpGlassSounds {
    private JumpGlassSounds() {}

    // ── one sound element ──

    /**
     * A single sound within a cue: an event {@code id}, a relative {@code volume} trim, a relative
     * {@code pitch} multiplier, and a start {@code delay} (seconds). Build one with {@code layer(...)}.
     */
    private record Layer(ResourceLocation id, float volume, float pitch, float delay) {}

    /**
     * Ids get the minecraft namespace, so every layer must name a vanilla sound event path.
     */
    private static Layer layer(String id, float volume, float pitch, float delay) {
        return new Layer(ResourceLocation.withDefaultNamespace(id), volume, pitch, delay);
    }

    // ── cues ──

    /** Charge start: amethyst resonance and a respawn-anchor charge. */
    private static final Layer[] CHARGE = {
        layer("block.amethyst_block.resonate", 0.9f, 0.5f, 0f),
        layer("block.respawn_anchor.charge", 0.7f, 0.7f, 0.05f)
    };

    /** A single crack, rate-limited by {@link #TICK_GAP}. */
    private static final Layer[] TICK = {
        layer("block.amethyst_block.break", 0.55f, 0.8f, 0f),
        layer("block.glass.break", 0.165f, 1.3f, 0f)
    };

    /** Glass and amethyst cracking as things loosen. */
    private static final Layer[] LOOSEN = {
        layer("block.glass.break", 0.525f, 0.55f, 0f),
        layer("block.amethyst_cluster.break", 0.8f, 0.7f, 0.03f),
        layer("entity.illusioner.mirror_move", 0.7f, 0.6f, 0.08f)
    };

    /** Single rising sound timed to end at a given moment. */
    private static final Layer RISER = layer("entity.warden.sonic_charge", 0.9f, 0.85f, 0f);

    /** Natural length (seconds) of {@link #RISER} — sets its pitch-shifted duration. */
    private static final float RISER_LENGTH = 1.63f;

    /** Shatter: glass breaks, a sonic boom, wind burst and trailing chimes. */
    private static final Layer[] SHATTER = {
        layer("block.glass.break", 0.75f, 0.5f, 0f),
        layer("block.glass.break", 0.6f, 0.8f, 0.03f),
        layer("entity.warden.sonic_boom", 0.9f, 0.85f, 0f),
        layer("block.amethyst_cluster.break", 1.0f, 0.6f, 0f),
        layer("entity.wind_charge.wind_burst", 0.8f, 0.55f, 0.02f),
        layer("block.amethyst_block.chime", 0.9f, 0.8f, 0.15f),
        layer("block.amethyst_block.chime", 0.7f, 1.15f, 0.32f),
        layer("block.amethyst_block.chime", 0.6f, 0.65f, 0.5f)
    };

    /** Arrival: wind burst, glass, respawn-anchor deplete and chimes. */
    private static final Layer[] ARRIVE = {
        layer("entity.wind_charge.wind_burst", 1.0f, 0.45f, 0f),
        layer("block.glass.break", 0.675f, 0.6f, 0f),
        layer("block.respawn_anchor.deplete", 0.8f, 0.7f, 0.02f),
        layer("entity.illusioner.mirror_move", 0.8f, 0.9f, 0.05f),
        layer("block.amethyst_block.chime", 0.7f, 0.9f, 0.25f),
        layer("block.amethyst_block.chime", 0.5f, 1.2f, 0.45f)
    };

    /** Soft amethyst tone for healing. */
    private static final Layer[] HEAL = {
        layer("block.amethyst_block.resonate", 0.4f, 1.3f, 0f)
    };

    /** Burst played at the listener: boom, glass, wind and chimes. */
    private static final Layer[] BURST = {
        layer("entity.warden.sonic_boom", 0.9f, 0.75f, 0f),
        layer("block.glass.break", 0.75f, 0.55f, 0f),
        layer("block.glass.break", 0.6f, 0.85f, 0.04f),
        layer("entity.wind_charge.wind_burst", 0.9f, 0.5f, 0f),
        layer("block.amethyst_cluster.break", 0.9f, 0.7f, 0.02f),
        layer("block.amethyst_block.chime", 0.8f, 0.9f, 0.2f),
        layer("block.amethyst_block.chime", 0.6f, 1.2f, 0.4f)
    };

    // ── sequencing constants ──

    /** Speed of sound in blocks per second; cues are delayed by their distance to the camera. */
    private static final double SOUND_SPEED = 343.0;

    /** Minimum gap (seconds, wall clock) between two {@link #tick} cues. */
    private static final double TICK_GAP = 0.09;
    /**
     * Random source used only for the pitch jitter in tick and heal.
     */
    private static final RandomSource RNG = RandomSource.create();

    /**
     * A layer waiting for its start time. volume and pitch are the cue-level multipliers and at is
     * in now() seconds. from is kept so falloff and placement use the camera position at play
     * time, not at scheduling time.
     */
    private record Pending(Layer layer, float volume, float pitch, double at, Vec3 from) {}

    private static final List<Pending> PENDING = new ArrayList<>();
    /** Started sounds, so {@link #stopAll()} can silence them. */
    private static final List<SoundInstance> PLAYING = new ArrayList<>();
    /**
     * Wall-clock second of the last tick cue that played; rejected tick calls don't update it, so
     * the gap is measured from the last crack actually played.
     */
    private static double lastTick = 0.0;

    private static double now() {
        // System.nanoTime is monotonic, so delays are unaffected by system clock changes; its
        // origin is arbitrary, so these values only mean something compared with each other.
        return System.nanoTime() / 1.0e9;
    }

    // ── cues ──

    /** Start of the charge: amethyst resonance + respawn-anchor charge. */
    static void charge(Vec3 from) {
        cue(CHARGE, 1f, 1f, from);
    }

    /** One crack, rate-limited by {@link #TICK_GAP}, with a little random pitch variance. */
    static void tick(Vec3 from, float volume) {
        double t = now();
        if (t - lastTick >= TICK_GAP) {
            lastTick = t;
            // The pitch multiplier falls between 0.85 and 1.25, before the tunable and the clamp
            // are applied in play.
            cue(TICK, volume, 0.85f + RNG.nextFloat() * 0.4f, from);
        }
    }

    /** Cracking as things loosen. */
    static void loosen(Vec3 from) {
        cue(LOOSEN, 1f, 1f, from);
    }

    /**
     * The riser, scheduled so it ends at {@code endAt} (seconds on the same clock as {@link #now()}),
     * or starts right away if there isn't enough time left.
     */
    static void riser(Vec3 from, double endAt) {
        // The live pitch changes the played length, so the start is derived from it.
        float pitch = Mth.clamp(RISER.pitch() * (float) ShaderTuning.jumpSoundPitch, 0.5f, 2.0f);
        // Example: with jumpSoundPitch 1.0 the pitch is 0.85, so the riser lasts 1.63 / 0.85 ≈
        // 1.92 s and starts 1.92 s before endAt; if endAt is nearer than that, it starts now and
        // ends late.
        double start = Math.max(now(), endAt - RISER_LENGTH / pitch);
        // Travel time is added after the start is chosen, so a distant source ends at endAt plus
        // its travel time. The cue-level pitch is 1 here, so play recomputes the same clamped
        // pitch used above. The riser is always queued, so even an immediate start waits for the
        // next onFrame.
        PENDING.add(new Pending(RISER, 1f, 1f, start + travel(from), from));
    }

    /** The shatter cue. */
    static void shatter(Vec3 from) {
        cue(SHATTER, 1f, 1f, from);
    }

    /** The arrival cue. */
    static void arrive(Vec3 from) {
        cue(ARRIVE, 1f, 1f, from);
    }

    /** A soft, slightly varied amethyst tone. */
    static void heal(Vec3 from) {
        cue(HEAL, 1f, 0.9f + RNG.nextFloat() * 0.2f, from);
    }

    /** The burst, played at the listener with no travel delay. */
    static void burst() {
        cue(BURST, 1f, 1f, null);
    }

    /** Stop everything the jump is sounding — pending layers and any still-playing sounds. */
    static void stopAll() {
        // Pending layers are cleared first so none can start after this call; started sounds are
        // stopped through the sound manager and then forgotten.
        PENDING.clear();
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        for (SoundInstance s : PLAYING) sounds.stop(s);
        PLAYING.clear();
    }

    // ── sequencer ──

    /** Frame sweep: drop finished instances, then play anything whose delayed time has come. */
    static void onFrame() {
        if (!PLAYING.isEmpty()) {
            SoundManager sounds = Minecraft.getInstance().getSoundManager();
            // Pruning finished instances keeps PLAYING from growing across many cues.
            PLAYING.removeIf(s -> !sounds.isActive(s));
        }
        if (PENDING.isEmpty()) return;
        double t = now();
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending p = it.next();
            // Iterator removal takes due entries out during the scan; entries are not sorted, so
            // the whole list is checked every frame.
            if (t >= p.at()) {
                it.remove();
                play(p.layer(), p.volume(), p.pitch(), p.from());
            }
        }
    }

    /**
     * Plays or schedules each layer: the sound's travel time from {@code from} plus the layer's
     * {@code delay}; layers already due play immediately.
     */
    private static void cue(Layer[] layers, float volume, float pitch, Vec3 from) {
        // Travel time is computed once per cue, so all its layers share the same distance delay
        // and keep their relative spacing.
        double at = now() + travel(from);
        for (Layer l : layers) {
            double when = at + l.delay();
            // Layers already due play at once instead of waiting for the next frame; with no
            // source and zero delay, as in the first BURST layers, this path is taken.
            if (when <= now()) {
                play(l, volume, pitch, from);
            } else {
                PENDING.add(new Pending(l, volume, pitch, when, from));
            }
        }
    }

    /** Seconds the sound needs to travel from its source to the camera (0 with no source). */
    private static double travel(Vec3 from) {
        if (from == null) return 0.0;
        // Example: a source 34.3 blocks away gets 0.1 s of delay.
        return camera().distanceTo(from) / SOUND_SPEED;
    }

    private static Vec3 camera() {
        return Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
    }

    private static void play(Layer l, float volume, float pitch, Vec3 from) {
        // Volume multiplies the layer trim, the cue volume and the global tunable; pitch is
        // clamped to 0.5 to 2.0 only after all three of its factors are multiplied.
        float v = l.volume() * volume * (float) ShaderTuning.jumpSoundVolume;
        float p = Mth.clamp(l.pitch() * pitch * (float) ShaderTuning.jumpSoundPitch, 0.5f, 2.0f);
        SimpleSoundInstance instance;
        if (from != null) {
            Vec3 cam = camera();
            Vec3 d = from.subtract(cam);
            double dist = d.length();
            // Falloff to silence at jumpSoundRange; attenuation NONE below leaves the range
            // curve entirely to this one. Quadratic so far layers fade faster.
            float fall = (float)
                    Mth.clamp(1.0 - dist / Math.max(ShaderTuning.jumpSoundRange, 1.0), 0.0, 1.0);
            // Example: with jumpSoundRange 64 and a source 32 blocks away, fall is 0.5 and the
            // volume is scaled by 0.25; at 64 blocks or more it is 0. A range below 1 is treated
            // as 1, so the divisor never drops below 1.
            v *= fall * fall;
            // Layers this quiet are dropped without creating an instance.
            if (v <= 0.002f) return;
            // Sources farther than 8 blocks are pulled in to 8 along the same bearing, keeping
            // their direction while the volume comes from the falloff above.
            Vec3 at = from;
            // Example: a source 20 blocks away along +x is placed 8 blocks along +x from the
            // camera.
            if (dist > 8.0) at = cam.add(d.scale(8.0 / dist));
            instance = new SimpleSoundInstance(
                    l.id(),
                    SoundSource.BLOCKS,
                    v,
                    p,
                    SoundInstance.createUnseededRandom(),
                    false,
                    0,
                    SoundInstance.Attenuation.NONE,
                    at.x,
                    at.y,
                    at.z,
                    false);
        } else {
            if (v <= 0.002f) return;
            // No source: played relative to the listener, never spatialised.
            instance = new SimpleSoundInstance(
                    l.id(),
                    SoundSource.BLOCKS,
                    v,
                    p,
                    SoundInstance.createUnseededRandom(),
                    false,
                    0,
                    SoundInstance.Attenuation.NONE,
                    0.0,
                    0.0,
                    0.0,
                    true);
        }
        // Only instances actually handed to the sound manager are tracked.
        Minecraft.getInstance().getSoundManager().play(instance);
        PLAYING.add(instance);
    }
}
