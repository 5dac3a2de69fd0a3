/*
 * Adds a client-side tooltip section to any item carrying Phase Stability or Phase Collection,
 * whether applied or stored as on an enchanted book. The section is a blank line and a "Hold
 * [Shift] for Summary" prompt. While Shift is held it expands into translated summary lines for
 * each enchantment present, Stability first. Summary lines come from numbered language keys, read
 * until the first missing number.
 */
package com.syneza.create_riftborne.content.enchantment;

import com.syneza.create_riftborne.index.RiftborneEnchantments;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Registers on the client only, so the Screen and I18n calls below never run on a dedicated
 * server.
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "create_riftborne")
public final class EnchantmentTooltips {

    private static final int SUMMARY_COLOR = 0xC9974C;

    private EnchantmentTooltips() {}

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        boolean stability = hasEnchant(stack, RiftborneEnchantments.PHASE_STABILITY);
        boolean collection = hasEnchant(stack, RiftborneEnchantments.PHASE_COLLECTION);
        // Items with neither enchantment get no extra lines at all.
        if (!stability && !collection) return;

        List<Component> lines = event.getToolTip();
        // Blank spacer separates this section from the earlier tooltip lines.
        lines.add(Component.empty());
        lines.add(holdSummaryLine());

        if (Screen.hasShiftDown()) {
            if (stability) addSummary(lines, "enchantment.create_riftborne.phase_stability.summary");
            if (collection) addSummary(lines, "enchantment.create_riftborne.phase_collection.summary");
        }
    }

    /**
     * The Shift key name renders white while Shift is held and grey otherwise; the surrounding
     * text is always dark grey.
     */
    private static Component holdSummaryLine() {
        return Component.literal("Hold [").withStyle(ChatFormatting.DARK_GRAY)
            .append(Component.translatable("create.tooltip.keyShift")
                .withStyle(Screen.hasShiftDown() ? ChatFormatting.WHITE : ChatFormatting.GRAY))
            .append(Component.literal("] for Summary").withStyle(ChatFormatting.DARK_GRAY));
    }

    private static void addSummary(List<Component> lines, String base) {
        Style style = Style.EMPTY.withColor(SUMMARY_COLOR);
        // Reads base_1, base_2 and so on until a key is missing; keys _1 and _2 give two lines,
        // and a missing _1 adds none.
        for (int i = 1; I18n.exists(base + "_" + i); i++) {
            lines.add(Component.translatable(base + "_" + i).withStyle(style));
        }
    }

    private static boolean hasEnchant(ItemStack stack, ResourceKey<Enchantment> key) {
        // Checks applied enchantments first, then stored ones as on enchanted books; the EMPTY
        // default makes a stack with neither component return false.
        return contains(stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY), key)
            || contains(stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY), key);
    }

    private static boolean contains(ItemEnchantments enchantments, ResourceKey<Enchantment> key) {
        // Holders are matched by registry key in a linear scan.
        for (Holder<Enchantment> holder : enchantments.keySet()) {
            if (holder.is(key)) return true;
        }
        return false;
    }
}
