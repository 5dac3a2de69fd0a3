/* Stand-in for Minecraft's DimensionType: the vertical extent of a dimension's levels. */
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height) {
}
