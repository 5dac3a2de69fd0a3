/* Stand-in for Minecraft's FeatureFlagRegistry: the known feature flags. */
package net.minecraft.world.flag;

public class FeatureFlagRegistry {
    public FeatureFlagSet allFlags() {
        return FeatureFlagSet.ALL;
    }
}
