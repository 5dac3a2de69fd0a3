/* Stand-in for Create's MillingRecipe (create:milling): one ingredient milled into a list of results ({"id", "count"}). */
package com.simibubi.create.content.kinetics.millstone;

import java.util.List;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Results are plain stacks here, while Create's milling recipes can give outputs that only drop by
 * chance.
 */
public class MillingRecipe extends ProcessingRecipe {
    public static final RecipeType<MillingRecipe> TYPE = RecipeType.simple("create:milling");
    public static final RecipeSerializer<MillingRecipe> SERIALIZER = serializer("milling", MillingRecipe::new);

    public MillingRecipe(List<Ingredient> ingredients, List<ItemStack> results) {
        super(ingredients, results);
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
