/*
 * Holds the latest array of oriented leg boxes for each entity id, so outline code can read leg
 * shapes captured during rendering; put replaces any earlier array for that id, and get returns
 * null when none was stored.
 */
package com.syneza.create_riftborne.content.skitter.render;

import java.util.HashMap;
import java.util.Map;

import org.joml.Quaternionf;

public final class SkitterLegCapture {

    /** One leg part as a local-space OBB — center + rotation + half-extents. */
    public record LegBox(double cx, double cy, double cz,
                         Quaternionf orient,
                         float hx, float hy, float hz) {}

    private static final Map<Integer, LegBox[]> BOXES = new HashMap<>();

    private SkitterLegCapture() {}

    public static void put(int entityId, LegBox[] boxes) {
        BOXES.put(entityId, boxes);
    }

    public static LegBox[] get(int entityId) {
        return BOXES.get(entityId);
    }

    /** Drop all captured leg boxes. */
    public static void clear() {
        BOXES.clear();
    }
}
