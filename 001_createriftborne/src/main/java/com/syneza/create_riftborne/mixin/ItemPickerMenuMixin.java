/*
 * Hooks the start of the creative picker's scrollTo. When the selected tab is the Noctite tab, the
 * shared item list is padded in place. On every tab, the row index for the offset is then recorded
 * into the shared CURRENT_ROW. Both steps read state that is also used by RiftborneTabSections.
 */
package com.syneza.create_riftborne.mixin;

import com.syneza.create_riftborne.client.RiftborneTabSections;
import com.syneza.create_riftborne.index.RiftborneCreativeModeTabs;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Two small hooks on the creative screen's {@code ItemPickerMenu}:
 *
 * <p><b>Row padding.</b> While the Noctite tab is selected, the menu's items
 * are padded via {@link RiftborneTabSections#padMenuItems}.</p>
 *
 * <p><b>Current-row tracking.</b> On every {@code scrollTo}, the first visible
 * row is stored in {@link RiftborneTabSections#CURRENT_ROW}.</p>
 */
@Mixin(CreativeModeInventoryScreen.ItemPickerMenu.class)
public abstract class ItemPickerMenuMixin {

    /**
     * This is the picker's own item list. Padding changes it in place.
     */
    @Shadow @Final public NonNullList<ItemStack> items;
    /**
     * This converts a scroll offset into the index of the first visible row.
     */
    @Shadow protected abstract int getRowIndexForScroll(float scrollOffset);

    /**
     * At HEAD, padding happens before the original scrollTo body reads items, so that body lays
     * out the padded list.
     */
    @Inject(method = "scrollTo", at = @At("HEAD"))
    private void create_riftborne$padAndTrackRow(float scrollOffset, CallbackInfo ci) {
        // The selected tab is static screen state, read through the accessor.
        if (CreativeModeInventoryScreenAccessor.create_riftborne$getSelectedTab()
                == RiftborneCreativeModeTabs.NOCTITE_TAB.get()) {
            RiftborneTabSections.padMenuItems(items);
        }
        // This is recorded for every tab, not only the Noctite tab.
        RiftborneTabSections.CURRENT_ROW = getRowIndexForScroll(scrollOffset);
    }
}
