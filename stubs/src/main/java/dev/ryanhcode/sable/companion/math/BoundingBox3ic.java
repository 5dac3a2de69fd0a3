/* Stand-in for Sable's BoundingBox3ic: a read-only integer box, inclusive. */
package dev.ryanhcode.sable.companion.math;

public interface BoundingBox3ic {
    int minX();
    int minY();
    int minZ();
    int maxX();
    int maxY();
    int maxZ();
}
