/* Stand-in for Minecraft's ClientLevel: the client side's copy of one dimension, a Level with isClientSide set. */
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType) {
        super(dimension, dimensionType, true);
    }

    private RecipeManager recipes = new RecipeManager();

    /** The recipes the server sent when the player joined. */
    @Override
    public RecipeManager getRecipeManager() {
        return recipes;
    }

    /** The host hands the client the server's recipes, as the join's recipe update does. */
    public void setRecipeManager(RecipeManager recipes) {
        this.recipes = recipes;
    }
}
