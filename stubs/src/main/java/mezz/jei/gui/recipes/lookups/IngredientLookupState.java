/* Stand-in for JEI's IngredientLookupState: the focuses of a lookup and the sorted categories it shows, in order. */
package mezz.jei.gui.recipes.lookups;

import java.util.List;

import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferManager;
import mezz.jei.gui.recipes.RecipeSortUtil;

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
        List<IRecipeCategory<?>> recipeCategories = RecipeSortUtil.sortRecipeCategories(categories, transferManager);
        return new IngredientLookupState(focuses, List.copyOf(recipeCategories));
    }

    public IFocusGroup getFocuses() { return focuses; }

    public List<IRecipeCategory<?>> getRecipeCategories() { return recipeCategories; }
}
