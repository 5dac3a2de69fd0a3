/*
 * Builds the goggle tooltip lines for a reactor from an ApexReadout snapshot. An unbuilt reactor
 * gets a single status line. A built one gets a level status line, two bar rows for tanks and
 * phasing aligned on a shared column, fluid contents, consumption, and live versus maximum stress
 * capacity. The underline argument picks which line is underlined. Text widths come from the
 * client font, so this runs only on the client.
 */
package com.syneza.create_riftborne.content.apex;

import com.syneza.create_riftborne.util.GoggleTooltips;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ApexGoggle {

    /**
     * Indents differ by one space: status and capacity lines use the four-space one, detail rows
     * the five-space one.
     */
    private static final String INDENT = "    ";

    private static final String INDENT_DEEP = "     ";

    private static final int LABEL_GAP = 10;

    private static final String BAR_GAP = "  ";

    /**
     * Values for the underline argument; they select the level status line or the phasing label.
     */
    public static final int UNDERLINE_NONE = 0;

    public static final int UNDERLINE_LEVEL = 1;

    public static final int UNDERLINE_PHASING = 2;

    public static void append(List<Component> tooltip, ApexReadout r) {
        append(tooltip, r, UNDERLINE_NONE);
    }

    public static void append(List<Component> tooltip, ApexReadout r, int underline) {
        if (!r.built()) {
            tooltip.add(status(GoggleTooltips.underlineIf(underline == UNDERLINE_LEVEL,
                    Component.translatable("goggle.create_riftborne.apex.status.incomplete")
                            .withStyle(ChatFormatting.GREEN))));
            return;
        }

        // An effective level of zero shows the idle text instead of a level number.
        Component levelText = r.effLevel() > 0
                ? Component.translatable("goggle.create_riftborne.apex.lvl", r.effLevel())
                : Component.translatable("goggle.create_riftborne.apex.status.idle");
        tooltip.add(status(GoggleTooltips.underlineIf(underline == UNDERLINE_LEVEL,
                levelText.copy().withStyle(ChatFormatting.GREEN))));

        Font font = Minecraft.getInstance().font;
        Component tanks = Component.translatable("goggle.create_riftborne.apex.label.tanks");
        Component phase = Component.translatable("goggle.create_riftborne.apex.label.phasing");
        // The column is the wider label plus LABEL_GAP pixels, so both bars start at the same x
        // position.
        int column = Math.max(font.width(tanks), font.width(phase)) + LABEL_GAP;

        // Clamped so the phasing bar never runs past the column height.
        int phasingLevel = Math.min(r.phaseLevel(), r.columnHeight());
        tooltip.add(deep(labeledBar(font, tanks, column, r.tankCount(), r.effLevel(), r.columnHeight())));
        tooltip.add(deep(labeledBar(font,
                GoggleTooltips.underlineIf(underline == UNDERLINE_PHASING, phase.copy()),
                column, phasingLevel, r.effLevel(), r.columnHeight())));
        tooltip.add(deep(Component.translatable("goggle.create_riftborne.tank.contents",
                Component.literal(String.valueOf(r.fluidAmount())).withStyle(ChatFormatting.AQUA),
                Component.literal(String.valueOf(r.fluidCapacity())).withStyle(ChatFormatting.GRAY))
                .withStyle(ChatFormatting.GRAY)));

        // Shows the rate at the current effective level beside the rate if every tank were active.
        tooltip.add(deep(Component.translatable("goggle.create_riftborne.apex.consumption",
                Component.literal(String.valueOf(ApexBaseBlockEntity.fluidPerMinute(r.effLevel())))
                        .withStyle(ChatFormatting.AQUA),
                Component.literal(String.valueOf(ApexBaseBlockEntity.fluidPerMinute(r.tankCount())))
                        .withStyle(ChatFormatting.GRAY))
                .withStyle(ChatFormatting.GRAY)));

        tooltip.add(Component.empty());
        // Capacity halves for each tank beyond the effective level: maxSu 8192, four tanks and
        // effLevel 2 give 8192 >> 2 = 2048. The shift is clamped at zero, and idle shows 0.
        int liveSu = r.effLevel() > 0 ? r.maxSu() >> Math.max(0, r.tankCount() - r.effLevel()) : 0;
        tooltip.add(Component.literal(INDENT)
                .append(Component.translatable("create.tooltip.capacityProvided").withStyle(ChatFormatting.GRAY)));
        // Locale.ROOT grouping gives commas no matter the client locale, so 2048 reads "2,048".
        tooltip.add(Component.literal(INDENT_DEEP).append(Component.empty()
                .append(Component.literal(String.format(Locale.ROOT, "%,d", liveSu)))
                .append(Component.translatable("create.generic.unit.stress"))
                .append(Component.literal(" / "))
                .append(Component.literal(String.format(Locale.ROOT, "%,d", r.maxSu())))
                .append(Component.translatable("create.generic.unit.stress"))
                .withStyle(ChatFormatting.AQUA)));
    }

    private static Component status(Component levelText) {
        return Component.literal(INDENT).append(Component.translatable("goggle.create_riftborne.apex.status",
                levelText).withStyle(ChatFormatting.GRAY));
    }

    private static Component deep(Component body) {
        return Component.literal(INDENT_DEEP).append(body);
    }

    private static Component labeledBar(Font font, Component label, int columnPx, int level, int effLevel, int max) {
        // Fills the pixel gap between label and column with dots, each treated as two pixels, with
        // a minimum of 2. An odd pixel turns one dot bold: for filler 11, totalDots is 5, with 4
        // plain and 1 bold.
        int filler = Math.max(2, columnPx - font.width(label));
        int totalDots = filler / 2;
        int boldDots = filler - totalDots * 2;
        int plainDots = Math.max(0, totalDots - boldDots);
        MutableComponent dots = Component.literal(".".repeat(plainDots)).withStyle(ChatFormatting.DARK_GRAY);
        if (boldDots > 0) {
            dots.append(Component.literal(".".repeat(boldDots)).withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.BOLD));
        }
        return Component.empty().append(label.copy().withStyle(ChatFormatting.GRAY)).append(dots)
                .append(Component.literal(BAR_GAP)).append(bar(level, effLevel, max));
    }

    private static Component bar(int level, int effLevel, int max) {
        // Bars run green up to min(effLevel, level), dark green from there to level, and dark red
        // up to max. For level 5, effLevel 3 and max 6, that is 3 green, 2 dark green and 1 red.
        int green = Math.max(0, Math.min(effLevel, level));
        int headroom = Math.max(0, level - green);
        int missing = Math.max(0, max - green - headroom);
        return Component.empty()
                .append(bars(green, ChatFormatting.GREEN))
                .append(bars(headroom, ChatFormatting.DARK_GREEN))
                .append(bars(missing, ChatFormatting.DARK_RED));
    }

    private static Component bars(int count, ChatFormatting format) {
        return Component.literal("|".repeat(Math.max(0, count))).withStyle(format);
    }

    private ApexGoggle() {
    }
}
