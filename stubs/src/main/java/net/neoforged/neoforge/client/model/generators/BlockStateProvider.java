/* Stand-in for NeoForge's BlockStateProvider: datagen base that collects blockstate variants and block/item models under a mod's namespace, and writes the blockstates (assets/<namespace>/blockstates/<block>.json) and the models. */
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.core.Direction;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class BlockStateProvider implements DataProvider {
    private final PackOutput output;
    private final String modid;
    private final BlockModelProvider blockModels;
    private final ItemModelProvider itemModels;
    private final Map<Block, Object> registeredBlocks = new LinkedHashMap<>();

    public BlockStateProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.modid = modid;
        this.blockModels = new BlockModelProvider(modid, "block", existingFileHelper);
        this.itemModels = new ItemModelProvider(output, modid, existingFileHelper) {
            @Override
            protected void registerModels() {}
        };
    }

    protected abstract void registerStatesAndModels();

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        registeredBlocks.clear();
        blockModels.generated.clear();
        itemModels.generated.clear();
        registerStatesAndModels();
        List<CompletableFuture<?>> writes = new ArrayList<>();
        registeredBlocks.forEach((block, builder) -> {
            JsonObject json = builder instanceof VariantBlockStateBuilder variants ? variants.toJson() : ((MultiPartBlockStateBuilder) builder).toJson();
            ResourceLocation id = key(block);
            if (json != null) writes.add(DataProvider.saveStable(cache, json,
                    output.getOutputFolder().resolve("assets/" + id.getNamespace() + "/blockstates/" + id.getPath() + ".json")));
        });
        writes.addAll(blockModels.save(cache, output));
        writes.addAll(itemModels.save(cache, output));
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    @Override
    public String getName() { return "Block States: " + modid; }

    public BlockModelProvider models() { return blockModels; }

    public ResourceLocation modLoc(String name) { return ResourceLocation.fromNamespaceAndPath(modid, name); }

    public ResourceLocation mcLoc(String name) { return ResourceLocation.withDefaultNamespace(name); }

    private ResourceLocation key(Block block) {
        return net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block);
    }

    public ResourceLocation blockTexture(Block block) {
        ResourceLocation id = key(block);
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath());
    }

    public VariantBlockStateBuilder getVariantBuilder(Block block) {
        return (VariantBlockStateBuilder) registeredBlocks.computeIfAbsent(block, VariantBlockStateBuilder::new);
    }

    public MultiPartBlockStateBuilder getMultipartBuilder(Block block) {
        return (MultiPartBlockStateBuilder) registeredBlocks.computeIfAbsent(block, MultiPartBlockStateBuilder::new);
    }

    public ModelFile cubeAll(Block block) { return models().cubeAll(key(block).getPath(), blockTexture(block)); }

    public void simpleBlock(Block block) { simpleBlock(block, cubeAll(block)); }

    public void simpleBlock(Block block, ModelFile model) {
        getVariantBuilder(block).forAllStates(state -> new ConfiguredModel[] {new ConfiguredModel(model, 0, 0, false, 1)});
    }

    public void simpleBlockItem(Block block, ModelFile model) {
        itemModels.getBuilder(key(block).getPath()).parent(model);
    }

    public void simpleBlockWithItem(Block block, ModelFile model) {
        simpleBlock(block, model);
        simpleBlockItem(block, model);
    }

    public void horizontalBlock(Block block, ModelFile model, int angleOffset) {
        getVariantBuilder(block).forAllStates(state -> ConfiguredModel.builder().modelFile(model)
                .rotationY(((int) state.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot() + angleOffset) % 360).build());
    }

    public void directionalBlock(Block block, Function<net.minecraft.world.level.block.state.BlockState, ModelFile> modelFunc) {
        getVariantBuilder(block).forAllStates(state -> {
            Direction dir = state.getValue(BlockStateProperties.FACING);
            return ConfiguredModel.builder().modelFile(modelFunc.apply(state))
                    .rotationX(dir == Direction.DOWN ? 180 : dir.getAxis().isHorizontal() ? 90 : 0)
                    .rotationY(dir.getAxis().isVertical() ? 0 : ((int) dir.toYRot() + 180) % 360).build();
        });
    }

    public void stairsBlock(Block block, ResourceLocation texture) {
        String name = key(block).getPath();
        ModelFile stairs = models().withExistingParent(name, mcLoc("block/stairs"))
                .texture("side", texture).texture("top", texture).texture("bottom", texture);
        // Every state gets the one straight stairs model; NeoForge also makes inner and outer
        // models and rotates them by facing, half and shape.
        simpleBlock(block, stairs);
    }

    public void slabBlock(Block block, ResourceLocation doubleSlab, ResourceLocation texture) {
        String name = key(block).getPath();
        ModelFile slab = models().withExistingParent(name, mcLoc("block/slab"))
                .texture("side", texture).texture("top", texture).texture("bottom", texture);
        models().getBuilder(name + "_top").parent(models().getExistingFile(mcLoc("block/slab_top")))
                .texture("side", texture).texture("top", texture).texture("bottom", texture);
        models().getExistingFile(doubleSlab);
        // Every state, top and double included, uses the bottom slab model; NeoForge maps the slab
        // type to the bottom, top and double models.
        simpleBlock(block, slab);
    }

    public void wallBlock(Block block, ResourceLocation texture) {
        String name = key(block).getPath();
        models().withExistingParent(name + "_post", mcLoc("block/template_wall_post")).texture("wall", texture);
        models().withExistingParent(name + "_side", mcLoc("block/template_wall_side")).texture("wall", texture);
        models().withExistingParent(name + "_side_tall", mcLoc("block/template_wall_side_tall")).texture("wall", texture);
        // The builder stays empty, so the three wall models are written but no part points to
        // them; NeoForge adds post and side parts by the wall's connections.
        getMultipartBuilder(block);
    }
}
