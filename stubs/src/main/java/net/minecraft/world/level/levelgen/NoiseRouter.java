/* Stand-in for Minecraft's NoiseRouter: the density functions of a dimension's terrain; the stand-in keeps the final density. */
package net.minecraft.world.level.levelgen;

public record NoiseRouter(DensityFunction finalDensity) {
}
