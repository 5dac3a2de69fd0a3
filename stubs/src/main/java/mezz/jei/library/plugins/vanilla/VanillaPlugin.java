/*
 * Stand-in for JEI's own plugin for the game's recipes: registers the crafting category (minecraft:crafting), which shows
 * the world's crafting recipes, a shaped recipe's filled cells (row by row) or a shapeless recipe's ingredients as input
 * slots and its result as the output slot. The host loads it before the mods' plugins.
 */
package mezz.jei.library.plugins.vanilla;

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
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;

public class VanillaPlugin implements IModPlugin {
    private static final RecipeType<RecipeHolder<CraftingRecipe>> CRAFTING =
            RecipeType.createRecipeHolderType(ResourceLocation.withDefaultNamespace("crafting"));

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("jei", "minecraft");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new CraftingCategory(registration.getJeiHelpers().getGuiHelper().createDrawableItemStack(ItemStack.EMPTY)));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        registration.addRecipes(CRAFTING, Minecraft.getInstance().level.getRecipeManager().getAllRecipesFor(net.minecraft.world.item.crafting.RecipeType.CRAFTING));
    }

    private record CraftingCategory(IDrawable icon) implements IRecipeCategory<RecipeHolder<CraftingRecipe>> {
        @Override public RecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() { return CRAFTING; }
        @Override public Component getTitle() { return Component.translatable("gui.jei.category.craftingTable"); }
        @Override public IDrawable getIcon() { return icon; }
        @Override public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<CraftingRecipe> recipe, IFocusGroup focuses) {
            // Crafting recipes that are neither shaped nor shapeless get no slots here, unlike
            // JEI, which also shows other kinds through category extensions.
            if (recipe.value() instanceof ShapedRecipe shaped) {
                for (String row : shaped.pattern())
                    for (char c : row.toCharArray()) if (c != ' ') builder.addInputSlot(1, 1).addIngredients(shaped.key().get(String.valueOf(c)));
                builder.addOutputSlot(95, 19).addItemStack(shaped.result());
            } else if (recipe.value() instanceof ShapelessRecipe shapeless) {
                for (Ingredient ingredient : shapeless.ingredients()) builder.addInputSlot(1, 1).addIngredients(ingredient);
                builder.addOutputSlot(95, 19).addItemStack(shapeless.result());
            }
        }
    }
}
