/* Stand-in for Sable's ForceGroups: the force group registry and Sable's own groups, registered when this class loads. */
package dev.ryanhcode.sable.api.physics.force;

import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.RegistryManager;

public final class ForceGroups {
    public static final ResourceKey<Registry<ForceGroup>> REGISTRY_KEY = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("sable", "force_group"));
    public static final Registry<ForceGroup> REGISTRY = RegistryManager.getOrCreate(REGISTRY_KEY);
    public static final DeferredHolder<ForceGroup, ForceGroup> GRAVITY = register("gravity", 0x4C9AFF);

    private ForceGroups() {
    }

    private static DeferredHolder<ForceGroup, ForceGroup> register(String name, int color) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("sable", name);
        REGISTRY.register(id, new ForceGroup(Component.translatable("force_group.sable." + name), null, color, true));
        return DeferredHolder.create(ResourceKey.create(REGISTRY_KEY, id));
    }
}
