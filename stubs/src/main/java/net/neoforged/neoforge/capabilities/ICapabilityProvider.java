/* Stand-in for NeoForge's ICapabilityProvider: gives the capability object of an owner (block entity, item stack) for a context. */
package net.neoforged.neoforge.capabilities;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    @Nullable
    T getCapability(O object, C context);
}
