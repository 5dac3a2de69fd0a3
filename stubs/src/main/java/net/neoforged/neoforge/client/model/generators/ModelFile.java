/* Stand-in for NeoForge's ModelFile: a reference to a block/item model by its location. */
package net.neoforged.neoforge.client.model.generators;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class ModelFile {
    protected final ResourceLocation location;

    protected ModelFile(ResourceLocation location) { this.location = location; }

    public ResourceLocation getLocation() { return location; }

    @Override
    public String toString() { return location.toString(); }

    /** A model that already exists in the mod's resources rather than being generated. */
    public static class ExistingModelFile extends ModelFile {
        public ExistingModelFile(ResourceLocation location, ExistingFileHelper existingHelper) { super(location); }
    }
}
