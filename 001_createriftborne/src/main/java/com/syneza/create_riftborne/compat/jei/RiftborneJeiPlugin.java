/*
 * The mod's JEI plugin, found by JEI through its annotation. It registers the Nexus conversion
 * category and, in the recipe phase, adds the mod's entries to Create's Mysterious Item Conversion
 * category through JeiConversionCompat.
 */
package com.syneza.create_riftborne.compat.jei;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.resources.ResourceLocation;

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
        JeiConversionCompat.register();
    }
}
