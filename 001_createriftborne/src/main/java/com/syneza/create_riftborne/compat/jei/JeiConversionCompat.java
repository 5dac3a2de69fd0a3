/*
 * Appends five input-to-output pairs to the shared recipe list of Create's Mysterious Item
 * Conversion JEI category, each pair built from items of RiftborneItems. The items are looked up
 * through get() when register runs, not when the class loads.
 */
package com.syneza.create_riftborne.compat.jei;

import com.syneza.create_riftborne.index.RiftborneItems;
import com.simibubi.create.compat.jei.ConversionRecipe;
import com.simibubi.create.compat.jei.category.MysteriousItemConversionCategory;

import net.minecraft.world.item.ItemStack;

/** Adds entries to Create's JEI "Mysterious Item Conversion" category. */
public final class JeiConversionCompat {

    private JeiConversionCompat() { }

    public static void register() {
        // Each call appends five more entries, and nothing here checks the list for entries that
        // are already present, so repeated calls add duplicates.
        MysteriousItemConversionCategory.RECIPES.add(ConversionRecipe.create(
                new ItemStack(RiftborneItems.STABILIZED_PHASE_FLUID_BUCKET.get()),
                new ItemStack(RiftborneItems.PHASE_JELLY.get())));
        MysteriousItemConversionCategory.RECIPES.add(ConversionRecipe.create(
                new ItemStack(RiftborneItems.EMPTY_SHULKER_BURNER.get()),
                new ItemStack(RiftborneItems.SHULKER_BURNER.get())));
        MysteriousItemConversionCategory.RECIPES.add(ConversionRecipe.create(
                new ItemStack(RiftborneItems.DIURNAL_END_STONE.get()),
                new ItemStack(RiftborneItems.CORRUPTED_SHARD.get())));
        MysteriousItemConversionCategory.RECIPES.add(ConversionRecipe.create(
                new ItemStack(RiftborneItems.ANOMALY_MANIPULATOR.get()),
                new ItemStack(RiftborneItems.RIFT_ICHOR_CHUNK.get())));
        // The entries take their place in the list in the order of these add calls.
        MysteriousItemConversionCategory.RECIPES.add(ConversionRecipe.create(
                new ItemStack(RiftborneItems.APEX_NEXUS.get()),
                new ItemStack(RiftborneItems.PRIMORDIUM.get())));
    }
}
