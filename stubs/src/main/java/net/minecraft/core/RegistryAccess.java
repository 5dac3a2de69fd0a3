/* Stand-in for Minecraft's RegistryAccess: all registries of a running game; the stand-in reaches the static ones. */
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess STATIC = new RegistryAccess() {};
}
