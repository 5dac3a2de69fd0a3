/* Stand-in for JEI's IRecipeTransferManager: tells which categories can move recipe ingredients into an open container. */
package mezz.jei.api.recipe.transfer;

import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeTransferManager {
    boolean hasTransferHandler(IRecipeCategory<?> category);
}
