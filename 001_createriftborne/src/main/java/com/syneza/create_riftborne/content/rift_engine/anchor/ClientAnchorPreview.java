/*
 * Holds the last anchor preview in static fields shared by every caller on the client. set
 * replaces all fields from a payload and clear resets them. The two matches methods let a renderer
 * check that the cached preview belongs to the anchor or distance it is drawing before it reads
 * size and colors.
 */
package com.syneza.create_riftborne.content.rift_engine.anchor;

import com.syneza.create_riftborne.network.AnchorPreviewPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-side cache of the anchor preview the server last pushed: either a preview around a target
 * anchor location, or a directional preview for a given distance, along with its size and colours.
 */
public final class ClientAnchorPreview {
    private static GlobalPos target;
    private static int size;
    private static int[] colors;
    private static boolean directional;
    private static int directionalDistance;

    private ClientAnchorPreview() {}

    /** Caches a fresh payload from the server. */
    public static void set(final AnchorPreviewPayload payload) {
        target = payload.target();
        size = payload.size();
        colors = payload.colors();
        directional = payload.directional();
        directionalDistance = payload.distance();
    }

    /** Hides the preview until the next payload. */
    public static void clear() {
        // A null colors field is what makes both matches methods return false after clearing.
        target = null;
        colors = null;
        size = 0;
        directional = false;
        // -1 marks that no distance is cached.
        directionalDistance = -1;
    }

    /** True if a non-directional payload is cached whose anchor location is {@code dimension}/{@code pos}. */
    public static boolean matches(final ResourceLocation dimension, final BlockPos pos) {
        // A directional preview never matches a location, even when target is set; the dimension
        // is compared by its resource location.
        return target != null
                && colors != null
                && !directional
                && target.dimension().location().equals(dimension)
                && target.pos().equals(pos);
    }

    /** True when a directional preview is cached for exactly {@code distance}. */
    public static boolean matchesDirectional(final int distance) {
        // Ignores target, so only the directional flag and the distance must agree: a preview
        // cached for 12 matches 12 but not 13.
        return colors != null && directional && directionalDistance == distance;
    }

    public static GlobalPos target() {
        return target;
    }

    public static boolean isDirectional() {
        return directional;
    }

    public static int size() {
        return size;
    }

    public static int[] colors() {
        return colors;
    }
}
