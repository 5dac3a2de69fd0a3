/* Stand-in for NeoForge's model provider (block models): creates and remembers generated models under a mod's namespace, and writes each to assets/<namespace>/models/<path>.json. */
package net.neoforged.neoforge.client.model.generators;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

/**
 * Not a DataProvider here, unlike NeoForge's model providers; its models are written only when an
 * owner calls save.
 */
public class BlockModelProvider {
    private final String modid;
    private final String folder;
    private final ExistingFileHelper existingFileHelper;
    final Map<ResourceLocation, BlockModelBuilder> generated = new LinkedHashMap<>();

    public BlockModelProvider(String modid, String folder, ExistingFileHelper existingFileHelper) {
        this.modid = modid;
        this.folder = folder;
        this.existingFileHelper = existingFileHelper;
    }

    private ResourceLocation loc(String name) {
        return name.contains(":") ? ResourceLocation.parse(name)
                : ResourceLocation.fromNamespaceAndPath(modid, name.contains("/") ? name : folder + "/" + name);
    }

    List<CompletableFuture<?>> save(CachedOutput cache, PackOutput output) {
        List<CompletableFuture<?>> writes = new ArrayList<>();
        generated.forEach((id, model) -> writes.add(DataProvider.saveStable(cache, model.toJson(),
                output.getOutputFolder().resolve("assets/" + id.getNamespace() + "/models/" + id.getPath() + ".json"))));
        return writes;
    }

    public BlockModelBuilder getBuilder(String name) {
        return generated.computeIfAbsent(loc(name), BlockModelBuilder::new);
    }

    public ModelFile.ExistingModelFile getExistingFile(ResourceLocation location) {
        return new ModelFile.ExistingModelFile(location, existingFileHelper);
    }

    public BlockModelBuilder withExistingParent(String name, ResourceLocation parent) {
        return getBuilder(name).parent(getExistingFile(parent));
    }

    public BlockModelBuilder cubeAll(String name, ResourceLocation texture) {
        return withExistingParent(name, ResourceLocation.withDefaultNamespace("block/cube_all")).texture("all", texture);
    }

    public BlockModelBuilder wallInventory(String name, ResourceLocation wall) {
        return withExistingParent(name, ResourceLocation.withDefaultNamespace("block/wall_inventory")).texture("wall", wall);
    }
}
