/*
 * An item description whose text can carry live config values. It adds Create's "Hold Shift" line
 * under the item name and, while Shift is held, the item's summary text read from the language
 * file under "<item description id>.tooltip.summary". The values come from an optional supplier
 * called on every tooltip build, so they follow config changes, and are passed to the translation
 * as its arguments after being formatted by percent, number or duration. Words wrapped in
 * underscores are drawn in the palette's highlight colour, the rest in its primary colour, and long
 * lines are wrapped.
 */
package com.syneza.create_riftborne.client;

import com.simibubi.create.foundation.item.TooltipModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Shift-to-show item summary with config values filled in. */
public class ConfigItemDescription implements TooltipModifier {

    /** Longest line, in characters, before the summary wraps. */
    private static final int MAX_LINE = 38;

    private final Item item;
    private final FontHelper.Palette palette;
    private final Supplier<Object[]> values;

    public ConfigItemDescription(Item item, FontHelper.Palette palette) {
        this(item, palette, () -> new Object[0]);
    }

    public ConfigItemDescription(Item item, FontHelper.Palette palette, Supplier<Object[]> values) {
        this.item = item;
        this.palette = palette;
        this.values = values;
    }

    /** A 0..1 chance as a percentage, for example 0.1 gives "10%". */
    public static String percent(Double chance) {
        return number(chance * 100.0) + "%";
    }

    /** Whole values without decimals, others with at most two, for example 24.0 gives "24". */
    public static String number(Number value) {
        double v = value.doubleValue();
        if (v == Math.rint(v) && Math.abs(v) < 1e15) return String.format(Locale.ROOT, "%,d", (long) v);
        return String.format(Locale.ROOT, "%,.2f", v).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /** Seconds as minutes and seconds, for example 150 gives "2m 30s" and 45 gives "45s". */
    public static String duration(Integer seconds) {
        int m = seconds / 60;
        int s = seconds % 60;
        if (m == 0) return s + "s";
        return s == 0 ? m + "m" : m + "m " + s + "s";
    }

    @Override
    public void modify(ItemTooltipEvent context) {
        List<Component> tooltip = context.getToolTip();
        boolean shift = Screen.hasShiftDown();
        List<Component> lines = new ArrayList<>();
        // The same translation and argument as Create's own hint, so other modifiers can find this
        // line by its text.
        lines.add(Component.translatable("create.tooltip.holdForDescription",
                Component.translatable("create.tooltip.keyShift")
                        .withStyle(shift ? ChatFormatting.WHITE : ChatFormatting.GRAY))
                .withStyle(ChatFormatting.DARK_GRAY));
        if (shift) {
            String text = Component.translatable(item.getDescriptionId() + ".tooltip.summary", values.get())
                    .getString();
            lines.addAll(highlighted(text));
        }
        // Right under the item name, or at the top of an empty tooltip.
        tooltip.addAll(Math.min(1, tooltip.size()), lines);
    }

    /** Wraps the text and colours the parts between underscores with the highlight colour. */
    private List<Component> highlighted(String text) {
        List<Component> out = new ArrayList<>();
        boolean highlight = false;
        for (String paragraph : text.split("\n")) {
            for (String line : wrap(paragraph)) {
                MutableComponent row = Component.empty();
                String[] parts = line.split("_", -1);
                for (int i = 0; i < parts.length; i++) {
                    // Every underscore after the first part switches the colour, also across
                    // wrapped lines.
                    if (i > 0) highlight = !highlight;
                    if (!parts[i].isEmpty())
                        row.append(Component.literal(parts[i])
                                .withStyle(highlight ? palette.highlight() : palette.primary()));
                }
                out.add(row);
            }
        }
        return out;
    }

    private static List<String> wrap(String paragraph) {
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : paragraph.split(" ")) {
            // Underscores are not drawn, so they do not count toward the width.
            if (current.length() > 0
                    && current.toString().replace("_", "").length() + 1 + word.replace("_", "").length() > MAX_LINE) {
                lines.add(current.toString());
                current.setLength(0);
            }
            if (current.length() > 0) current.append(' ');
            current.append(word);
        }
        lines.add(current.toString());
        return lines;
    }
}
