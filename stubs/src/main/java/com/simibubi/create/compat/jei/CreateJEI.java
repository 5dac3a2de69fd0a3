/*
 * Stand-in for Create's JEI plugin: registers the Create recipe categories that the mods' JEI code meets, deploying
 * (a tab a mod may put first), which shows the world's create:deploying recipes, each ingredient an input slot and each
 * result an output slot, and mysterious item conversion, which shows MysteriousItemConversionCategory.RECIPES
 * as they stand once the mods' plugins have added theirs, each laid out as its input and output slot. The host loads it
 * after the mods' own plugins.
 */
package com.simibubi.create.compat.jei;

import com.simibubi.create.compat.jei.category.MysteriousItemConversionCategory;
import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

public class CreateJEI implements IModPlugin {
    private static final RecipeType<RecipeHolder<DeployerApplicationRecipe>> DEPLOYING =
            RecipeType.createRecipeHolderType(ResourceLocation.fromNamespaceAndPath("create", "deploying"));
    private static final RecipeType<ConversionRecipe> MYSTERY_CONVERSION =
            new RecipeType<>(ResourceLocation.fromNamespaceAndPath("create", "mystery_conversion"), ConversionRecipe.class);

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("create", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IDrawable icon = registration.getJeiHelpers().getGuiHelper().createDrawableItemStack(ItemStack.EMPTY);
        registration.addRecipeCategories(new Category<>(DEPLOYING, icon), new Category<>(MYSTERY_CONVERSION, icon));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        registration.addRecipes(DEPLOYING, Minecraft.getInstance().level.getRecipeManager().getAllRecipesFor(DeployerApplicationRecipe.TYPE));
        registration.addRecipes(MYSTERY_CONVERSION, MysteriousItemConversionCategory.RECIPES);
    }

    /** A category of one recipe type, titled by its translation key; a conversion is laid out as an input and an output slot, a deploying recipe as its ingredients and its results. */
    private record Category<T>(RecipeType<T> type, IDrawable icon) implements IRecipeCategory<T> {
        @Override public RecipeType<T> getRecipeType() { return type; }
        @Override public Component getTitle() { return Component.translatable("create.recipe." + type.getUid().getPath()); }
        @Override public IDrawable getIcon() { return icon; }
        @Override public void setRecipe(IRecipeLayoutBuilder builder, T recipe, IFocusGroup focuses) {
            if (recipe instanceof RecipeHolder<?> holder && holder.value() instanceof DeployerApplicationRecipe deploying) {
                for (Ingredient ingredient : deploying.ingredients()) builder.addInputSlot(27, 17).addIngredients(ingredient);
                for (ItemStack result : deploying.results()) builder.addOutputSlot(132, 17).addItemStack(result);
            }
            if (!(recipe instanceof ConversionRecipe conversion)) return;
            builder.addInputSlot(27, 17).addItemStack(conversion.input());
            builder.addOutputSlot(132, 17).addItemStack(conversion.output());
        }
    }
}
