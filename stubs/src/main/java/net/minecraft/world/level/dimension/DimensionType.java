/* Stand-in for Minecraft's DimensionType: the vertical extent of a dimension's levels, how high portals may lead, and whether it has a ceiling. */
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height, int logicalHeight, boolean hasCeiling) {
    public DimensionType(int minY, int height) {
        this(minY, height, height, false);
    }
}
