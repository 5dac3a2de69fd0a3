/* Stand-in for NeoForge's NeoForgeRegistries: the registries NeoForge adds, and their keys. */
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * Only the fluid type registry is declared here; NeoForge's class declares many more.
 */
public class NeoForgeRegistries {
    public static final Registry<FluidType> FLUID_TYPES = RegistryManager.getOrCreate(Keys.FLUID_TYPES);

    public static final class Keys {
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_type"));
    }
}
