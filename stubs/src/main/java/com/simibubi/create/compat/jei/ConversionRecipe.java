/* Stand-in for Create's ConversionRecipe: one "mysterious conversion" from an input item to an output item. */
package com.simibubi.create.compat.jei;

import net.minecraft.world.item.ItemStack;

public record ConversionRecipe(ItemStack input, ItemStack output) {
    public static ConversionRecipe create(ItemStack input, ItemStack output) {
        return new ConversionRecipe(input.copy(), output.copy());
    }
}
