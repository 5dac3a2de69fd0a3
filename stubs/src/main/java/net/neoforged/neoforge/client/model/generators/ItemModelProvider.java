/* Stand-in for NeoForge's ItemModelProvider: datagen base that collects generated item models under a mod's namespace and writes them. */
package net.neoforged.neoforge.client.model.generators;

import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

/**
 * Builds BlockModelBuilders on the block model provider here, where NeoForge uses
 * ItemModelBuilder; basicItem still gives an item/generated parent with layer0 set to the item's
 * texture.
 */
public abstract class ItemModelProvider extends BlockModelProvider implements DataProvider {
    private final PackOutput output;
    private final String modid;

    public ItemModelProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper) {
        super(modid, "item", existingFileHelper);
        this.output = output;
        this.modid = modid;
    }

    protected abstract void registerModels();

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        generated.clear();
        registerModels();
        return CompletableFuture.allOf(save(cache, output).toArray(CompletableFuture[]::new));
    }

    @Override
    public String getName() { return "Item Models: " + modid; }

    public ResourceLocation modLoc(String name) { return ResourceLocation.fromNamespaceAndPath(modid, name); }

    public BlockModelBuilder basicItem(Item item) {
        ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item);
        return withExistingParent(id.getPath(), ResourceLocation.withDefaultNamespace("item/generated"))
                .texture("layer0", ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath()));
    }
}
