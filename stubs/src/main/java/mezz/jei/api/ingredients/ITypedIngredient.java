/* Stand-in for JEI's ITypedIngredient: an ingredient value. */
package mezz.jei.api.ingredients;

public interface ITypedIngredient<T> {
    T getIngredient();
}
