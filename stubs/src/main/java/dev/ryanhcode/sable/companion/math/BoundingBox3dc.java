/* Stand-in for Sable's BoundingBox3dc: a read-only double box. */
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.AABB;

public interface BoundingBox3dc {
    double minX();
    double minY();
    double minZ();
    double maxX();
    double maxY();
    double maxZ();

    default double width() { return maxX() - minX(); }
    default double height() { return maxY() - minY(); }
    default double length() { return maxZ() - minZ(); }

    default boolean intersects(BoundingBox3dc o) {
        return minX() < o.maxX() && maxX() > o.minX() && minY() < o.maxY() && maxY() > o.minY() && minZ() < o.maxZ() && maxZ() > o.minZ();
    }

    default AABB toMojang() {
        return new AABB(minX(), minY(), minZ(), maxX(), maxY(), maxZ());
    }
}
