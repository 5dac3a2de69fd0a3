/*
 * The mod's JEI plugin, found by JEI through its annotation. It registers the Nexus conversion
 * category, hands it the world's nexus conversion recipes with the Nexus as their catalyst, and, in
 * the recipe phase, adds the mod's entries to Create's Mysterious Item Conversion category through
 * JeiConversionCompat.
 */
package com.syneza.create_riftborne.compat.jei;

import com.syneza.create_riftborne.index.RiftborneItems;
import com.syneza.create_riftborne.index.RiftborneRecipes;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public class RiftborneJeiPlugin implements IModPlugin {
    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("create_riftborne", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new NexusConversionCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        registration.addRecipes(NexusConversionCategory.RECIPE_TYPE,
                Minecraft.getInstance().level.getRecipeManager().getAllRecipesFor(RiftborneRecipes.NEXUS_CONVERSION_TYPE.get()));
        JeiConversionCompat.register();
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(new ItemStack(RiftborneItems.APEX_NEXUS.get()), NexusConversionCategory.RECIPE_TYPE);
    }
}
