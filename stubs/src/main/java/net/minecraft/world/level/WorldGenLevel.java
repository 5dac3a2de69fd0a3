/* Stand-in for Minecraft's WorldGenLevel: the level that worldgen features place into. */
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    default long getSeed() {
        return 0;
    }
}
