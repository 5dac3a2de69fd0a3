/* Stand-in for Create's MillingRecipe (create:milling): one ingredient milled into a list of results ({"id", "count"}). */
package com.simibubi.create.content.kinetics.millstone;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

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

public record MillingRecipe(List<Ingredient> ingredients, List<ItemStack> results) implements Recipe<SingleRecipeInput> {
    public static final RecipeType<MillingRecipe> TYPE = RecipeType.simple("create:milling");
    public static final MapCodec<MillingRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Ingredient.CODEC.listOf().fieldOf("ingredients").forGetter(MillingRecipe::ingredients),
            ItemStack.STRICT_CODEC.listOf().fieldOf("results").forGetter(MillingRecipe::results)
    ).apply(i, MillingRecipe::new));
    public static final RecipeSerializer<MillingRecipe> SERIALIZER = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
            ResourceLocation.fromNamespaceAndPath("create", "milling"), new RecipeSerializer<>() {
                @Override public MapCodec<MillingRecipe> codec() { return CODEC; }
                @Override public StreamCodec<RegistryFriendlyByteBuf, MillingRecipe> streamCodec() { return null; }
            });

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

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public RecipeType<?> getType() {
        return TYPE;
    }
}
