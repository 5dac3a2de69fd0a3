/* Stand-in for JEI's plugin loading: runs each plugin's registration phases when a world is joined, keeping the categories, their recipes and catalysts; lays a recipe out as its category does to read its slots' items; drawables are empty since nothing renders here. */
package mezz.jei.library;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.ItemStack;

public final class StandInJei {
    private static final List<IRecipeCategory<?>> CATEGORIES = new ArrayList<>();
    private static final Map<RecipeType<?>, List<Object>> RECIPES = new LinkedHashMap<>();
    private static final Map<RecipeType<?>, List<ItemStack>> CATALYSTS = new LinkedHashMap<>();
    /**
     * Says 16 by 16 but draws nothing, unlike JEI's drawables, which render their image or item.
     */
    private static final IDrawableStatic EMPTY = new IDrawableStatic() {
        @Override public int getWidth() { return 16; }
        @Override public int getHeight() { return 16; }
        @Override public void draw(GuiGraphics graphics, int xOffset, int yOffset) {}
    };
    private static final IGuiHelper GUI = new IGuiHelper() {
        @Override public IDrawable createDrawableItemStack(ItemStack stack) { return EMPTY; }
        @Override public IDrawableStatic getRecipeArrow() { return EMPTY; }
    };

    private StandInJei() {
    }

    public static synchronized void load(List<IModPlugin> plugins) {
        CATEGORIES.clear();
        IJeiHelpers helpers = () -> GUI;
        IRecipeCategoryRegistration categories = new IRecipeCategoryRegistration() {
            @Override public void addRecipeCategories(IRecipeCategory<?>... added) { CATEGORIES.addAll(List.of(added)); }
            @Override public IJeiHelpers getJeiHelpers() { return helpers; }
        };
        for (IModPlugin plugin : plugins) plugin.registerCategories(categories);
        RECIPES.clear();
        CATALYSTS.clear();
        IRecipeRegistration recipes = new IRecipeRegistration() {
            @Override public <T> void addRecipes(RecipeType<T> type, List<T> added) { RECIPES.computeIfAbsent(type, t -> new ArrayList<>()).addAll(added); }
        };
        for (IModPlugin plugin : plugins) plugin.registerRecipes(recipes);
        IRecipeCatalystRegistration catalysts = (catalyst, types) -> {
            for (RecipeType<?> type : types) CATALYSTS.computeIfAbsent(type, t -> new ArrayList<>()).add(catalyst);
        };
        for (IModPlugin plugin : plugins) plugin.registerRecipeCatalysts(catalysts);
    }

    public static synchronized List<Object> getRecipes(RecipeType<?> type) {
        return List.copyOf(RECIPES.getOrDefault(type, List.of()));
    }

    public static synchronized List<ItemStack> getCatalysts(RecipeType<?> type) {
        return List.copyOf(CATALYSTS.getOrDefault(type, List.of()));
    }

    public static synchronized List<IRecipeCategory<?>> getCategories() {
        return List.copyOf(CATEGORIES);
    }

    /** Lays the recipe out as its category does: the item ids of its input slots, then of its output slots. */
    @SuppressWarnings("unchecked")
    public static List<List<ResourceLocation>> layout(IRecipeCategory<?> category, Object recipe, IFocusGroup focuses) {
        List<ResourceLocation> in = new ArrayList<>(), out = new ArrayList<>();
        IRecipeLayoutBuilder builder = new IRecipeLayoutBuilder() {
            // Slot positions are ignored; only whether a slot is an input or an output decides
            // which list its items join.
            @Override public IRecipeSlotBuilder addInputSlot(int x, int y) { return slot(in); }
            @Override public IRecipeSlotBuilder addOutputSlot(int x, int y) { return slot(out); }
        };
        ((IRecipeCategory<Object>) category).setRecipe(builder, recipe, focuses);
        return List.of(in, out);
    }

    private static IRecipeSlotBuilder slot(List<ResourceLocation> ids) {
        return new IRecipeSlotBuilder() {
            // Backgrounds are ignored here, so these calls only keep the chain going.
            @Override public IRecipeSlotBuilder setStandardSlotBackground() { return this; }
            @Override public IRecipeSlotBuilder setOutputSlotBackground() { return this; }
            // Only the item's registry id is kept, so count and components are dropped and stacks
            // of one item look the same.
            @Override public IRecipeSlotBuilder addItemStack(ItemStack stack) { ids.add(BuiltInRegistries.ITEM.getKey(stack.getItem())); return this; }
            // Every stack the ingredient matches is recorded, so one slot can add several ids.
            @Override public IRecipeSlotBuilder addIngredients(Ingredient ingredient) { for (ItemStack stack : ingredient.getItems()) addItemStack(stack); return this; }
        };
    }
}
