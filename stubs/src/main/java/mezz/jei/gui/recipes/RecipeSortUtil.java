/* Stand-in for JEI's RecipeSortUtil: orders the categories of a lookup, those with a transfer handler first. */
package mezz.jei.gui.recipes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferManager;

public final class RecipeSortUtil {
    private RecipeSortUtil() {}

    public static List<IRecipeCategory<?>> sortRecipeCategories(List<IRecipeCategory<?>> categories,
                                                                IRecipeTransferManager transferManager) {
        List<IRecipeCategory<?>> sorted = new ArrayList<>(categories);
        if (transferManager != null)
            sorted.sort(Comparator.comparing((IRecipeCategory<?> c) -> !transferManager.hasTransferHandler(c)));
        return sorted;
    }
}
