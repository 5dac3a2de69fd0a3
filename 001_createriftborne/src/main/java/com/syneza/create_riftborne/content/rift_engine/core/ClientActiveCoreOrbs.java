/*
 * Keeps a client-side map from core block position to the latest orb state, which code elsewhere
 * refreshes each frame while an orb should be visible. Every set or setAt call replaces the entry
 * for that position and stamps it with the current wall-clock time. RiftCoreOrbHandler reads the
 * same map directly: it skips entries whose stamp is older than its stale window and prunes its
 * own per-core spin angles to the map's keys. remove and clear drop entries at once, without
 * waiting for them to go stale.
 */
package com.syneza.create_riftborne.content.rift_engine.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * CLIENT-ONLY registry of the cores currently live, keyed by the core
 * {@link BlockPos} and refreshed while an orb animates. The
 * {@link RiftCoreOrbHandler} draws each entry through the {@code rift_core_orb}
 * post pipeline, spinning faster with {@code size} and {@code pulse}. An entry
 * that stops being refreshed ages out via its stamp.
 *
 * <p>To warp a TRAVELLING orb, pass its simulated world point via
 * {@link #setAt} — the handler projects that point directly (sized by
 * {@code scale}) instead of the core's block, whose position is still used as
 * the warp-noise seed.
 */
public final class ClientActiveCoreOrbs {

    /** {@code world} non-null = project this simulated point; null = the block. {@code scale} 1 = full, 0 = shrunk to a point. */
    /** {@code white} 0..1 - whitening amount passed to the shader. */
    /** {@code interdim} 0..1 - the interdimensional pre-jump charge passed to the shader. */
    /**
     * {@code hue} / {@code sat} re-tint the orb in the shader; {@code sat} is
     * clamped to be non-negative on upload.
     */
    public record Orb(float size, float chaos, float pulse, Vec3 world, long stamp, float scale, float white,
                      float interdim, float hue, float sat) {}

    /**
     * One entry per core, keyed by an immutable position, so a repeated put for the same core
     * overwrites it rather than adding to it. The map is not synchronized and is shared by
     * reference with the handler.
     */
    private static final Map<BlockPos, Orb> ACTIVE = new HashMap<>();

    private ClientActiveCoreOrbs() {}

    /** Mark the core at {@code pos} live this frame (no world point - warps its own block). */
    public static void set(BlockPos pos, float size, float chaos, float pulse) {
        set(pos, size, chaos, pulse, 0f);
    }

    public static void set(BlockPos pos, float size, float chaos, float pulse, float interdim) {
        // Block-anchored entry: world is null so the handler projects the block itself, with scale
        // 1 (full size), no whitening, hue 0 and sat 1. immutable() stops a caller's mutable
        // position from later altering the map key.
        ACTIVE.put(pos.immutable(), new Orb(size, chaos, pulse, null, System.currentTimeMillis(), 1f, 0f, interdim, 0f, 1f));
    }

    /** Live at {@code pos} BUT warp the simulated world {@code world} (a travelling orb), at {@code scale}. */
    public static void setAt(BlockPos key, Vec3 world, float size, float chaos, float pulse) {
        // Each shorter overload fills its missing arguments with neutral defaults (scale 1, white
        // 0, then hue 0 and sat 1) and passes them on.
        setAt(key, world, size, chaos, pulse, 1f, 0f);
    }

    public static void setAt(BlockPos key, Vec3 world, float size, float chaos, float pulse, float scale) {
        setAt(key, world, size, chaos, pulse, scale, 0f);
    }

    public static void setAt(BlockPos key, Vec3 world, float size, float chaos, float pulse, float scale, float white) {
        setAt(key, world, size, chaos, pulse, scale, white, 0f, 1f);
    }

    public static void setAt(BlockPos key, Vec3 world, float size, float chaos, float pulse, float scale, float white,
                             float hue, float sat) {
        // This path always stores interdim as 0, so a travelling orb never carries a pre-jump
        // charge. Only the five-argument set can supply one.
        ACTIVE.put(key.immutable(), new Orb(size, chaos, pulse, world, System.currentTimeMillis(), scale, white, 0f, hue, sat));
    }

    /** Core went cold - drop its entry immediately. */
    public static void remove(BlockPos pos) {
        // Takes effect on the next projection pass. The handler's spin angle for this core is also
        // discarded then, because it keeps only keys still present here.
        ACTIVE.remove(pos);
    }

    /** Drop every entry. */
    public static void clear() {
        ACTIVE.clear();
    }

    public static Map<BlockPos, Orb> active() {
        // Hands out the live backing map, not a copy. The handler iterates it and uses its key set
        // to prune spin state.
        return ACTIVE;
    }
}
