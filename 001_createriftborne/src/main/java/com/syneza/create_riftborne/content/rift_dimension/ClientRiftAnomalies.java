/*
 * Mirrors on the client the anomalies the server syncs, keyed by block id, for one dimension at a
 * time. Each `set` call replaces the whole map. A continuing anomaly starts its move from wherever
 * it appeared at that moment, so retargeting does not make it jump. `get` is called per frame and
 * gives either interpolated positions or, for anchored anomalies, the anchor block's live render
 * center. Both methods time everything against the client level's game time.
 */
package com.syneza.create_riftborne.content.rift_dimension;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.network.AnomalySyncPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side mirror of the server's anomaly list for one dimension.
 *
 * <p>Each anomaly is tracked by its <strong>block id</strong>, and its
 * position is linearly interpolated between syncs so a moving anomaly
 * glides smoothly.
 */
public final class ClientRiftAnomalies {

    /**
     * The latest synced target, plus the previous position to lerp from.
     * {@code anchored} entries ignore the lerp and follow their live block
     * every frame (see {@link #get}).
     */
    private static final class Tracked {
        /**
         * `from` and `to` are the start and end of the current move. `syncTick` is the game tick
         * when the move began.
         */
        final Vec3 from;
        final Vec3 to;
        final long syncTick;
        final boolean stable;
        final int size;
        final boolean anchored;

        Tracked(Vec3 from, Vec3 to, long syncTick, boolean stable, int size, boolean anchored) {
            this.from = from;
            this.to = to;
            this.syncTick = syncTick;
            this.stable = stable;
            this.size = size;
            this.anchored = anchored;
        }

        Vec3 at(long now, float partialTick) {
            // For example, with `syncTick` 100, `now` 102 and a partial tick of 0.5, alpha is 2.5
            // / 4 = 0.625. From tick 104 on, the position stays at `to`.
            float alpha = Mth.clamp((now - syncTick + partialTick) / LERP_TICKS, 0f, 1f);
            return from.lerp(to, alpha);
        }
    }

    /** Interpolation window, in game ticks. */
    private static final float LERP_TICKS = 4.0F;

    private static volatile ResourceKey<Level> dimension = null;
    /**
     * The map is never changed in place. `set` builds a new one and swaps it in, so readers
     * iterate a stable snapshot.
     */
    private static volatile Map<Long, Tracked> tracked = Map.of();

    private ClientRiftAnomalies() {}

    /**
     * Applies a fresh snapshot. Continuing anomalies (same block id) lerp from
     * their previous position; new ids appear at the incoming pos; vanished ids
     * drop out.
     */
    public static void set(ResourceKey<Level> from, List<AnomalySyncPayload.Entry> newAnomalies) {
        long now = clientTick();
        Map<Long, Tracked> previous = tracked;
        Map<Long, Tracked> next = new HashMap<>(newAnomalies.size());
        for (AnomalySyncPayload.Entry e : newAnomalies) {
            Tracked old = previous.get(e.id());
            // The move starts from the old entry's position at this tick, so an anomaly that was
            // still moving carries on from where it was drawn.
            Vec3 fromPos = old != null ? old.at(now, 0f) : e.pos();
            next.put(e.id(), new Tracked(fromPos, e.pos(), now, e.stable(), e.size(), e.anchored()));
        }
        dimension = from;
        tracked = next;
    }

    /**
     * Drops all tracked anomalies.
     */
    public static void clear() {
        dimension = null;
        tracked = Map.of();
    }

    /**
     * The current per-frame anomaly positions for {@code current} (empty when
     * it is not the tracked dimension). Each tracked entry is evaluated at
     * {@code now + partialTick}, so the position animates smoothly between syncs.
     *
     * <p><strong>Anchored</strong> anomalies use the anchor block's current
     * render position instead of the interpolated one.
     */
    public static List<AnomalySyncPayload.Entry> get(ResourceKey<Level> current, float partialTick) {
        // Returns an empty list for a null dimension or one that is not tracked, so callers stop
        // early.
        if (current == null || !current.equals(dimension)) return List.of();
        long now = clientTick();
        Level level = Minecraft.getInstance().level;
        // The volatile field is read only once here, so a concurrent `set` cannot mix two maps in
        // a single result.
        Map<Long, Tracked> snapshot = tracked;
        List<AnomalySyncPayload.Entry> out = new ArrayList<>(snapshot.size());
        for (Map.Entry<Long, Tracked> e : snapshot.entrySet()) {
            long id = e.getKey();
            Tracked t = e.getValue();
            Vec3 pos;
            // If there is no level, anchored entries fall back to the interpolated position.
            if (t.anchored && level != null) {
                // Live anchor position, interpolated by the render partial tick.
                pos = ShipPhysics.blockWorldCenterRender(level, BlockPos.of(id), partialTick);
            } else {
                pos = t.at(now, partialTick);
            }
            // The id is also used as the block position, through `BlockPos.of`, for anchored
            // lookups.
            out.add(new AnomalySyncPayload.Entry(id, pos, t.stable, t.size, t.anchored));
        }
        return out;
    }

    /** Current client game time, or 0 if there is no level. */
    private static long clientTick() {
        Level level = Minecraft.getInstance().level;
        // Returns 0 when no level is loaded.
        return level != null ? level.getGameTime() : 0L;
    }
}
