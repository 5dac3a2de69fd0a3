/*
 * Adds coloured marker lines to item tooltips on the client, directly under the item name. Three
 * item sets decide which markers an item gets, and they are filled lazily on the first tooltip
 * event. onItemTooltip checks the hovered item against all three sets and inserts each matching
 * marker in a fixed order.
 */
package com.syneza.create_riftborne.client;

import com.syneza.create_riftborne.index.RiftborneItems;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Client-only item hover markers, kept in one place:
 *
 * <ul>
 *   <li><b>Early Development</b> — purple tooltip line, on items not yet
 *       in their final form. Currently empty.</li>
 *   <li><b>Known Buggy</b> — red tooltip line, on items with known bugs.</li>
 *   <li><b>Placeholder Visuals</b> — orange tooltip line, on items whose
 *       visuals are placeholders.</li>
 * </ul>
 *
 * Marker lines are inserted directly below the item name. The marker sets are
 * checked by exact item. Colours: #C77DFF, #FF5555, #FFC15E.
 */
@EventBusSubscriber(modid = "create_riftborne", value = Dist.CLIENT)
public final class RiftborneItemTooltips {

    /**
     * These are 24-bit RGB values with no alpha byte, passed to Style.withColor.
     */
    private static final int DEV_COLOR = 0xC77DFF;
    private static final int BUGGY_COLOR = 0xFF5555;
    private static final int PLACEHOLDER_COLOR = 0xFFC15E;

    /** Items not yet in their final form. */
    private static final Set<Item> DEV = new HashSet<>();
    /** Items with known bugs. */
    private static final Set<Item> BUGGY = new HashSet<>();

    /** Items with placeholder visuals. */
    private static final Set<Item> PLACEHOLDER = new HashSet<>();

    private static boolean initialized = false;

    private RiftborneItemTooltips() {}

    /** Populates the marker sets on first use, once the items are registered. */
    private static void ensureInit() {
        // The flag is set before filling, so the sets are filled at most once. This check runs on
        // every tooltip event and returns at once after the first.
        if (initialized) return;
        initialized = true;
        PLACEHOLDER.add(RiftborneItems.PRIMORDIAL_HEAVY_CORE.get());
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ensureInit();
        Item item = event.getItemStack().getItem();
        boolean dev = DEV.contains(item);
        boolean buggy = BUGGY.contains(item);
        boolean placeholder = PLACEHOLDER.contains(item);
        // Most items hit this early return and leave the tooltip untouched.
        if (!dev && !buggy && !placeholder) return;

        List<Component> lines = event.getToolTip();
        // Index 1 is just after the name line. An empty list gives 0, so add does not throw
        // IndexOutOfBoundsException.
        int i = Math.min(1, lines.size());
        // Each inserted line advances the index, so markers stack below the name as dev, then
        // buggy, then placeholder. With all three present, they land at 1, 2 and 3.
        if (dev) {
            lines.add(i++, Component.translatable("tooltip.create_riftborne.early_development")
                    .withStyle(Style.EMPTY.withColor(DEV_COLOR)));
        }
        if (buggy) {
            lines.add(i++, Component.translatable("tooltip.create_riftborne.known_buggy")
                    .withStyle(Style.EMPTY.withColor(BUGGY_COLOR)));
        }
        if (placeholder) {
            // There is no increment here, because nothing is inserted after the last marker.
            lines.add(i, Component.translatable("tooltip.create_riftborne.placeholder_visuals")
                    .withStyle(Style.EMPTY.withColor(PLACEHOLDER_COLOR)));
        }
    }
}
