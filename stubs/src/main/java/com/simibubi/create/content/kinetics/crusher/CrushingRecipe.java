/* Stand-in for Create's CrushingRecipe (create:crushing): one ingredient crushed into a list of results. */
package com.simibubi.create.content.kinetics.crusher;

import java.util.List;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Extends the processing recipe base directly here, unlike Create, where crushing recipes extend a
 * crushing base class they share with milling.
 */
public class CrushingRecipe extends ProcessingRecipe {
    public static final RecipeType<CrushingRecipe> TYPE = RecipeType.simple("create:crushing");
    public static final RecipeSerializer<CrushingRecipe> SERIALIZER = serializer("crushing", CrushingRecipe::new);

    public CrushingRecipe(List<Ingredient> ingredients, List<ItemStack> results) {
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
