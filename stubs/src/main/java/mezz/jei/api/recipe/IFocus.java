/* Stand-in for JEI's IFocus: an ingredient the user looks up, with the role it is looked up in. */
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.ITypedIngredient;

public interface IFocus<V> {
    ITypedIngredient<V> getTypedValue();
}
