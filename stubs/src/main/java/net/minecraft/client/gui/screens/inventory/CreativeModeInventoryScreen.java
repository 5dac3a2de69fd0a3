/* Stand-in for Minecraft's CreativeModeInventoryScreen: the creative tab screen, with its static selected tab (one button per tab, by its title, picks it; the first tab at first) and the scrolling item picker menu. */
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static CreativeModeTab selectedTab;
    private float scrollOffs;

    public CreativeModeInventoryScreen(LocalPlayer player) {
        super(new ItemPickerMenu(player), null, Component.empty());
        imageWidth = 195;
        imageHeight = 136;
    }

    @Override
    protected void init() {
        super.init();
        int i = 0;
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            // Each registered tab gets a button in one row above the panel; Minecraft skips hidden
            // tabs and lays tabs out in top and bottom rows.
            addRenderableWidget(new AbstractWidget(leftPos + 28 * i++, topPos - 28, 26, 28, tab.getDisplayName()) {
                @Override
                public void onClick(double mouseX, double mouseY) { selectTab(tab, tab.getDisplayItems()); }
            });
            if (selectedTab == null) selectedTab = tab;
        }
        if (selectedTab != null) selectTab(selectedTab, selectedTab.getDisplayItems());
    }

    /** Opens a tab: its display items fill the picker, which scrolls back to the top. */
    public void selectTab(CreativeModeTab tab, List<ItemStack> displayItems) {
        selectedTab = tab;
        menu.items.clear();
        menu.items.addAll(displayItems);
        scrollOffs = 0f;
        menu.scrollTo(0f);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int rows = menu.calculateRowCount();
        // Minecraft also asks the selected tab whether it scrolls; here only the row count
        // decides.
        if (rows <= 0) return false;
        scrollOffs = Math.max(0f, Math.min(1f, scrollOffs - (float) scrollY / rows));
        menu.scrollTo(scrollOffs);
        return true;
    }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        private static final int COLUMNS = 9;
        private static final int ROWS = 5;
        public final NonNullList<ItemStack> items = NonNullList.create();
        private final List<ItemStack> visible = new ArrayList<>();

        public ItemPickerMenu(Player player) {
            // The player is ignored and no slots are made; shown items go to the visible list.
            super(null, 0);
        }

        protected int calculateRowCount() {
            return (items.size() + COLUMNS - 1) / COLUMNS - ROWS;
        }

        protected int getRowIndexForScroll(float scrollOffset) {
            return Math.max((int) (scrollOffset * calculateRowCount() + 0.5), 0);
        }

        /** Fills the visible grid with the rows that start at the scroll offset. */
        public void scrollTo(float scrollOffset) {
            int row = getRowIndexForScroll(scrollOffset);
            visible.clear();
            for (int r = 0; r < ROWS; r++) {
                for (int c = 0; c < COLUMNS; c++) {
                    int i = c + (r + row) * COLUMNS;
                    visible.add(i >= 0 && i < items.size() ? items.get(i) : ItemStack.EMPTY);
                }
            }
        }

        public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

        public boolean stillValid(Player player) { return true; }
    }
}
