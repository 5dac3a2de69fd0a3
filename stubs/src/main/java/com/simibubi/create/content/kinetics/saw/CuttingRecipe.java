/* Stand-in for Create's CuttingRecipe (create:cutting): one ingredient cut into a list of results. */
package com.simibubi.create.content.kinetics.saw;

import java.util.List;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Results are plain stacks here, while Create's cutting recipes can give outputs that only drop by
 * chance.
 */
public class CuttingRecipe extends ProcessingRecipe {
    public static final RecipeType<CuttingRecipe> TYPE = RecipeType.simple("create:cutting");
    public static final RecipeSerializer<CuttingRecipe> SERIALIZER = serializer("cutting", CuttingRecipe::new);

    public CuttingRecipe(List<Ingredient> ingredients, List<ItemStack> results) {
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
