/*
 * Hooks the JEI lookup-state factory at the point where the sorted category list is returned. It
 * passes that list, together with the lookup's focuses, to JeiPreferredCategories.reorder. The
 * target class is named by string and marked @Pseudo, and require = 0 lets the hook skip silently
 * if the call is absent.
 */
package com.syneza.create_riftborne.mixin;

import com.syneza.create_riftborne.compat.jei.JeiPreferredCategories;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.List;

import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * JEI compat: after JEI sorts the recipe categories for an ingredient lookup,
 * {@link JeiPreferredCategories} reorders them for the current focuses.
 */
@Pseudo
@Mixin(targets = "mezz.jei.gui.recipes.lookups.IngredientLookupState")
public class JeiIngredientLookupStateMixin {

    /**
     * The value produced by sortRecipeCategories inside create is replaced by whatever reorder
     * returns.
     */
    @ModifyExpressionValue(
            method = "create",
            at = @At(value = "INVOKE", target =
                    "Lmezz/jei/gui/recipes/RecipeSortUtil;sortRecipeCategories"
                            + "(Ljava/util/List;Lmezz/jei/api/recipe/transfer/IRecipeTransferManager;)Ljava/util/List;"),
            require = 0
    )
    private static List<IRecipeCategory<?>> createRiftborne$preferredTabFirst(
            List<IRecipeCategory<?>> sorted, @Local(argsOnly = true) IFocusGroup focuses) {
        return JeiPreferredCategories.reorder(sorted, focuses);
    }
}
