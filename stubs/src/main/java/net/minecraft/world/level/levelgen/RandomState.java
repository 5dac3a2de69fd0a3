/* Stand-in for Minecraft's RandomState: the seeded terrain state of a chunk generator, holding its noise router. */
package net.minecraft.world.level.levelgen;

public record RandomState(NoiseRouter router) {
}
