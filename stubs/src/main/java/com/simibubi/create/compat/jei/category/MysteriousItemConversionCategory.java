/* Stand-in for Create's MysteriousItemConversionCategory: the list of conversions its JEI category shows. */
package com.simibubi.create.compat.jei.category;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.simibubi.create.compat.jei.ConversionRecipe;

public class MysteriousItemConversionCategory {
    public static final List<ConversionRecipe> RECIPES = new CopyOnWriteArrayList<>();
}
