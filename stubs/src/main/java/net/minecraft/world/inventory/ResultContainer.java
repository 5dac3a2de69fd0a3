/* Stand-in for Minecraft's ResultContainer: the one-slot output of crafting, remembering the recipe used. */
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ResultContainer extends SimpleContainer {
    @Nullable private RecipeHolder<?> recipeUsed;

    public ResultContainer() {
        super(1);
    }

    public boolean setRecipeUsed(Level level, ServerPlayer player, RecipeHolder<?> recipe) {
        recipeUsed = recipe;
        return true;
    }
}
