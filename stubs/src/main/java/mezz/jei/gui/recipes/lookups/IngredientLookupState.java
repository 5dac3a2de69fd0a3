/*
 * Stand-in for JEI's IngredientLookupState: the focuses of a lookup and the categories it shows, in order: those with a
 * recipe that holds a focused item in the focus's role (in its input slots or its output slots as the category lays it
 * out), sorted.
 */
package mezz.jei.gui.recipes.lookups;

import java.util.List;

import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferManager;
import mezz.jei.gui.recipes.RecipeSortUtil;
import mezz.jei.library.StandInJei;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class IngredientLookupState {
    private final IFocusGroup focuses;
    private final List<IRecipeCategory<?>> recipeCategories;

    private IngredientLookupState(IFocusGroup focuses, List<IRecipeCategory<?>> recipeCategories) {
        this.focuses = focuses;
        this.recipeCategories = recipeCategories;
    }

    /** Sorts the categories that have recipes for the focuses. */
    public static IngredientLookupState create(List<IRecipeCategory<?>> categories, IFocusGroup focuses,
                                               IRecipeTransferManager transferManager) {
        List<IRecipeCategory<?>> withRecipes = categories.stream().filter(c -> hasRecipeFor(c, focuses)).toList();
        List<IRecipeCategory<?>> recipeCategories = RecipeSortUtil.sortRecipeCategories(withRecipes, transferManager);
        return new IngredientLookupState(focuses, List.copyOf(recipeCategories));
    }

    private static boolean hasRecipeFor(IRecipeCategory<?> category, IFocusGroup focuses) {
        for (Object recipe : StandInJei.getRecipes(category.getRecipeType())) {
            List<List<ResourceLocation>> slots = StandInJei.layout(category, recipe, focuses);
            for (RecipeIngredientRole role : RecipeIngredientRole.values()) {
                List<ResourceLocation> ids = slots.get(role == RecipeIngredientRole.INPUT ? 0 : 1);
                if (focuses.getItemStackFocuses(role)
                        .anyMatch(f -> ids.contains(BuiltInRegistries.ITEM.getKey(f.getTypedValue().getIngredient().getItem())))) return true;
            }
        }
        return false;
    }

    public IFocusGroup getFocuses() { return focuses; }

    public List<IRecipeCategory<?>> getRecipeCategories() { return recipeCategories; }
}
