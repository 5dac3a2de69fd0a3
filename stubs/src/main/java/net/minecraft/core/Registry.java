/* Stand-in for Minecraft's Registry: ids mapped to the values that the game and the mods register, in registration order. */
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    @Nullable
    T get(@Nullable ResourceLocation id);

    @Nullable
    ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    int size();

    T register(ResourceLocation id, T value);

    /** Sets the members of a tag of this registry (replacing earlier ones). */
    void bindTag(net.minecraft.tags.TagKey<T> tag, java.util.Collection<? extends T> values);

    boolean isIn(net.minecraft.tags.TagKey<T> tag, T value);

    default Optional<T> getOptional(@Nullable ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    /** Reads and writes a registered value by its id. */
    default com.mojang.serialization.Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.comapFlatMap(id -> {
            T value = get(id);
            return value == null ? com.mojang.serialization.DataResult.error(() -> "Unknown registry key in " + key().location() + ": " + id)
                    : com.mojang.serialization.DataResult.success(value);
        }, this::getKey);
    }

    default Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return getOptional(key.location()).map(value -> new Holder.Reference<>(key, value));
    }

    default HolderLookup.RegistryLookup<T> asLookup() {
        return this::getHolder;
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.register(id, value);
        return value;
    }
}
