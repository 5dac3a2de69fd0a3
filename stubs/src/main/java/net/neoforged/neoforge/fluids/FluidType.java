/* Stand-in for NeoForge's FluidType: the physical properties of a fluid, and its name. */
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class FluidType {
    private final int density, viscosity, temperature, lightLevel;

    public FluidType(Properties properties) {
        this.density = properties.density;
        this.viscosity = properties.viscosity;
        this.temperature = properties.temperature;
        this.lightLevel = properties.lightLevel;
    }

    public int getDensity() { return density; }
    public int getViscosity() { return viscosity; }
    public int getTemperature() { return temperature; }
    public int getLightLevel() { return lightLevel; }

    /** "fluid_type.<namespace>.<path>" of its registry id. */
    public String getDescriptionId() {
        // The name always comes from the registry id in this stub, while NeoForge's Properties can
        // also set a description id.
        ResourceLocation id = NeoForgeRegistries.FLUID_TYPES.getKey(this);
        return id == null ? "fluid_type.unregistered" : id.toLanguageKey("fluid_type");
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public static final class Properties {
        private int density = 1000, viscosity = 1000, temperature = 300, lightLevel;

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties density(int density) { this.density = density; return this; }
        public Properties viscosity(int viscosity) { this.viscosity = viscosity; return this; }
        public Properties temperature(int temperature) { this.temperature = temperature; return this; }
        public Properties lightLevel(int lightLevel) { this.lightLevel = lightLevel; return this; }
    }
}
