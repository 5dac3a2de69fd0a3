/* Stand-in for Create's PressingRecipe (create:pressing): one ingredient pressed into a list of results. */
package com.simibubi.create.content.kinetics.press;

import java.util.List;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Results are plain stacks here, while Create's pressing recipes can give outputs that only drop
 * by chance.
 */
public class PressingRecipe extends ProcessingRecipe {
    public static final RecipeType<PressingRecipe> TYPE = RecipeType.simple("create:pressing");
    public static final RecipeSerializer<PressingRecipe> SERIALIZER = serializer("pressing", PressingRecipe::new);

    public PressingRecipe(List<Ingredient> ingredients, List<ItemStack> results) {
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
