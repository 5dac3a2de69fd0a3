/* Stand-in for Minecraft's HolderLookup: access to the registries while (de)serializing; the stand-in reaches the static registries. */
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

import java.util.Optional;

public interface HolderLookup {
    interface RegistryLookup<T> {
        Optional<Holder.Reference<T>> get(ResourceKey<T> key);
    }

    interface Provider {
        Provider STATIC = new Provider() {};

        default <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<T>> key) {
            Registry<T> registry = BuiltInRegistries.get(key);
            if (registry == null) throw new IllegalStateException("Missing registry: " + key.location());
            return registry;
        }
    }
}
