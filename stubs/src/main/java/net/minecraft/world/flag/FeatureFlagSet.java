/* Stand-in for Minecraft's FeatureFlagSet: a set of enabled feature flags; every feature is enabled here. */
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    static final FeatureFlagSet ALL = new FeatureFlagSet();

    private FeatureFlagSet() {
    }
}
