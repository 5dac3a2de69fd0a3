/* Stand-in for JEI's RecipeIngredientRole: the part an ingredient plays in a recipe. */
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT, OUTPUT
}
