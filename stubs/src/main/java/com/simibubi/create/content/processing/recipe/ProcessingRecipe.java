/* Stand-in for Create's ProcessingRecipe: one ingredient processed into a list of results ({"id", "count"}); each machine's recipe type names its serializer. */
package com.simibubi.create.content.processing.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

public abstract class ProcessingRecipe implements Recipe<SingleRecipeInput> {
    private final List<Ingredient> ingredients;
    private final List<ItemStack> results;

    protected ProcessingRecipe(List<Ingredient> ingredients, List<ItemStack> results) {
        this.ingredients = ingredients;
        this.results = results;
    }

    /** Registers the serializer of a recipe type under create:<name>, reading "ingredients" and "results". */
    protected static <R extends ProcessingRecipe> RecipeSerializer<R> serializer(String name, BiFunction<List<Ingredient>, List<ItemStack>, R> factory) {
        MapCodec<R> codec = RecordCodecBuilder.mapCodec(i -> i.group(
                Ingredient.CODEC.listOf().fieldOf("ingredients").forGetter(ProcessingRecipe::ingredients),
                ItemStack.STRICT_CODEC.listOf().fieldOf("results").forGetter(ProcessingRecipe::results)
        ).apply(i, factory));
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, ResourceLocation.fromNamespaceAndPath("create", name), new RecipeSerializer<>() {
            @Override public MapCodec<R> codec() { return codec; }
            // This stub has no stream codec, whereas Create's serializers have one for sending
            // recipes over the network.
            @Override public StreamCodec<RegistryFriendlyByteBuf, R> streamCodec() { return null; }
        });
    }

    /** The results of the first recipe of the type that takes the item, copied; none when no recipe does. */
    public static <R extends ProcessingRecipe> List<ItemStack> resultsFor(Level level, RecipeType<R> type, ItemStack input) {
        return level.getRecipeManager().getRecipeFor(type, new SingleRecipeInput(input), level)
                .map(r -> r.value().results().stream().map(ItemStack::copy).toList()).orElse(List.of());
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }

    public List<ItemStack> results() {
        return results;
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return !ingredients.isEmpty() && ingredients.get(0).test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        return results.get(0).copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return results.get(0);
    }
}
