/* Stand-in for NeoForge's RegistryManager: finds the registry behind a key (the game's static ones, else one made for the key) and fires the registration events. */
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

import org.jetbrains.annotations.Nullable;

public final class RegistryManager {
    private static final Map<ResourceKey<?>, Registry<?>> CUSTOM = new LinkedHashMap<>();
    /** Registries whose entries others' entries are built from register first, as in the game's own order. */
    private static final List<String> FIRST = List.of("minecraft:sound_event", "minecraft:data_component_type", "minecraft:particle_type",
            "neoforge:fluid_type", "minecraft:fluid", "minecraft:mob_effect", "minecraft:block", "minecraft:entity_type", "minecraft:item");
    private static final Set<ResourceKey<? extends Registry<?>>> USED_KEYS = new LinkedHashSet<>();

    private RegistryManager() {
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> find(ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = BuiltInRegistries.get(key);
        return registry != null ? registry : (Registry<T>) CUSTOM.get(key);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> getOrCreate(ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = find(key);
        if (registry == null) {
            registry = new MappedRegistry<>(key);
            CUSTOM.put(key, registry);
        }
        return registry;
    }

    static synchronized void markUsed(ResourceKey<? extends Registry<?>> key) {
        USED_KEYS.add(key);
    }

    /** Fires one RegisterEvent for each registry a DeferredRegister targets, through the poster (e.g. to every mod bus): the registries others are built from first, then the rest in order of first use. */
    public static void postRegisterEvents(Consumer<RegisterEvent> poster) {
        List<ResourceKey<? extends Registry<?>>> keys;
        synchronized (RegistryManager.class) {
            keys = new ArrayList<>(USED_KEYS);
        }
        keys.sort((a, b) -> Integer.compare(rank(a), rank(b)));
        for (ResourceKey<? extends Registry<?>> key : keys) poster.accept(new RegisterEvent(key, getOrCreate(cast(key))));
    }

    private static int rank(ResourceKey<?> key) {
        int i = FIRST.indexOf(key.location().toString());
        return i < 0 ? FIRST.size() : i;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<? extends Registry<T>> cast(ResourceKey<? extends Registry<?>> key) {
        return (ResourceKey<? extends Registry<T>>) key;
    }
}
