/*
 * Reorders the category list that JEI is about to show. It looks at the item stacks focused as
 * outputs and finds the first one that has an entry in the preferred map. If a category with that
 * recipe type id is present, it returns a copy with that category moved to index 0; in every other
 * case the list passed in comes back unchanged.
 */
package com.syneza.create_riftborne.compat.jei;

import com.syneza.create_riftborne.index.RiftborneItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Moves a preferred recipe category to the front of JEI's list when the
 * focused output is an item that has one.
 */
public final class JeiPreferredCategories {

    private static final ResourceLocation CREATE_DEPLOYING =
            ResourceLocation.fromNamespaceAndPath("create", "deploying");

    private static Map<Item, ResourceLocation> preferred;

    private JeiPreferredCategories() { }

    /**
     * Built on the first call rather than at class load, so the item holder is only resolved once
     * an output focus needs it.
     */
    private static Map<Item, ResourceLocation> preferred() {
        if (preferred == null) {
            preferred = Map.of(
                    RiftborneItems.NOCTITE_INGOT.get(), CREATE_DEPLOYING);
        }
        return preferred;
    }

    public static List<IRecipeCategory<?>> reorder(List<IRecipeCategory<?>> categories,
                                                   IFocusGroup focuses) {
        // With zero or one category there is nothing to reorder.
        if (categories.size() < 2 || focuses == null) return categories;

        ResourceLocation wanted = focuses.getItemStackFocuses(RecipeIngredientRole.OUTPUT)
                .map(focus -> preferred()
                        .get(focus.getTypedValue().getIngredient().getItem()))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
        if (wanted == null) return categories;

        // Starts at 1 because a match at index 0 is already in front. Example: [A, B, deploying]
        // with a Noctite ingot output focus becomes [deploying, A, B].
        for (int i = 1; i < categories.size(); i++) {
            IRecipeCategory<?> category = categories.get(i);
            if (category.getRecipeType().getUid().equals(wanted)) {
                // Copied so the caller's list is never changed.
                List<IRecipeCategory<?>> reordered = new ArrayList<>(categories);
                // Move the wanted category to the front.
                reordered.add(0, reordered.remove(i));
                return reordered;
            }
        }
        return categories;
    }
}
