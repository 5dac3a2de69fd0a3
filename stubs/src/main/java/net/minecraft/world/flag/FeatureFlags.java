/* Stand-in for Minecraft's FeatureFlags: the feature flag registry. */
package net.minecraft.world.flag;

public class FeatureFlags {
    public static final FeatureFlagRegistry REGISTRY = new FeatureFlagRegistry();
    public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.ALL;
}
