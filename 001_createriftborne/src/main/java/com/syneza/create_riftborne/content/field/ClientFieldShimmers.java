/*
 * Keeps, on the client, the field zones that are currently showing and the ripples received for
 * them, for rendering code to read. Field block entities register and remove their zone each
 * client tick, and incoming ripples are appended with their start time in wall-clock milliseconds.
 */
package com.syneza.create_riftborne.content.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side registry of the visible field zones and their ripples, keyed by the field block's
 * position.
 */
public final class ClientFieldShimmers {
    /**
     * One field's zone, its animation and when it was last registered.
     */
    public record Shimmer(AABB zone, FieldFrameAnimation animation, long stamp) {
    }

    /**
     * Keyed by immutable block position, with at most one entry per field; set replaces the
     * previous entry.
     */
    private static final Map<BlockPos, Shimmer> ACTIVE = new HashMap<>();

    /**
     * A contact on a field's zone face, stamped with when it started.
     */
    public record Ripple(BlockPos field, Vec3 localContact, Direction face, float power, long start) {
    }

    private static final List<Ripple> RIPPLES = new ArrayList<>();

    private ClientFieldShimmers() {
    }

    public static void set(BlockPos field, AABB zone, FieldFrameAnimation animation) {
        // Stores an immutable copy, so a mutable position passed in cannot later change the key.
        ACTIVE.put(field.immutable(), new Shimmer(zone, animation, System.currentTimeMillis()));
    }

    public static void remove(BlockPos field) {
        ACTIVE.remove(field);
    }

    /**
     * Records a ripple; a full-power one also flashes and shakes the field's animation if the
     * field is registered.
     */
    public static void addRipple(BlockPos field, Vec3 localContact, Direction face, float power) {
        RIPPLES.add(new Ripple(field.immutable(), localContact, face, power, System.currentTimeMillis()));
        Shimmer shimmer = ACTIVE.get(field);
        // Only full-power impacts flash and shake the animation; a ripple for an unregistered
        // field is still recorded.
        if (shimmer != null && power >= 1f) { // soft contacts ripple without flashing
            shimmer.animation().flash();
            shimmer.animation().shake();
        }
    }

    public static void clear() {
        ACTIVE.clear();
        RIPPLES.clear();
    }

    public static Map<BlockPos, Shimmer> active() {
        // Returns the live map and list, so callers see and can change the registry directly.
        return ACTIVE;
    }

    public static List<Ripple> ripples() {
        return RIPPLES;
    }
}
