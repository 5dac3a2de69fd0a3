/*
 * Reads the creative screen's static selected tab.
 */
package com.syneza.create_riftborne.mixin;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CreativeModeInventoryScreen.class)
public interface CreativeModeInventoryScreenAccessor {
    // The tab the creative screen currently has open.
    @Accessor("selectedTab")
    static CreativeModeTab create_riftborne$getSelectedTab() {
        // Mixin replaces this body with a field read, so the throw runs only if the accessor was
        // never applied.
        throw new AssertionError();
    }
}
