/* Stand-in for Sable's BoundingBox3d: a double box. */
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.AABB;

public record BoundingBox3d(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) implements BoundingBox3dc {
    public BoundingBox3d(BoundingBox3dc o) {
        this(o.minX(), o.minY(), o.minZ(), o.maxX(), o.maxY(), o.maxZ());
    }

    public BoundingBox3d(AABB o) {
        this(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ);
    }
}
