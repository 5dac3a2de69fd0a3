/*
 * Serves one shared, fixed Geometry that holds a default cap cube and an empty, immutable bone
 * map.
 */
package com.syneza.create_riftborne.content.skitter.render;

import java.util.List;
import java.util.Map;

/**
 * Skitter geometry, for code that needs the model's shape.
 */
public final class SkitterMeshSource {

    /** Axis-aligned cube: texture offset, position and size. */
    public record Cube(int u, int v, float x, float y, float z, float w, float h, float d) {}

    /** One bone with pivot, rotation, its cubes and its children. */
    public record Bone(String name, float ox, float oy, float oz,
                       float rx, float ry, float rz, List<Cube> cubes, List<Bone> children) {}

    /** Cap cube plus bones by name. */
    public record Geometry(Cube cap, Map<String, Bone> bones) {
        /** Bone for the given position, falling back to {@code femur_top}. */
        public Bone capBone(String pos) {
            Bone b = bones.get(pos);
            // For the shared GEOMETRY the map is empty, so both lookups miss and null is returned.
            return b != null ? b : bones.get("femur_top");
        }
    }

    /** Hardcoded cap cube. */
    private static final Cube DEFAULT_CAP = new Cube(0, 12, -2f, -2f, -6.5f, 4f, 4f, 7f);

    private static final Geometry GEOMETRY = new Geometry(DEFAULT_CAP, Map.of());

    private SkitterMeshSource() {}

    /**
     * Every caller gets the same instance, and its bone map cannot be modified.
     */
    public static Geometry get() {
        return GEOMETRY;
    }
}
