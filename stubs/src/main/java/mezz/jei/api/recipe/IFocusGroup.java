/* Stand-in for JEI's IFocusGroup: the focuses of one lookup. */
package mezz.jei.api.recipe;

import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

public interface IFocusGroup {
    Stream<IFocus<ItemStack>> getItemStackFocuses(RecipeIngredientRole role);
}
