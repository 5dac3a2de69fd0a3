/*
 * Adds a gold, indented "requires N RPM" tooltip line, but only for a block that is turning slower
 * than the given minimum.
 */
package com.syneza.create_riftborne.content.kinetics;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/** Shared "requires N RPM" tooltip line for kinetic blocks. */
public final class KineticSpeedTooltip {

    private static final String INDENT = "    ";

    private KineticSpeedTooltip() {}

    /** Appends the required-RPM line when {@code be} is spinning, but below {@code minRpm}
     *  (a stopped component gets no line). Returns whether a line was added. */
    public static boolean addRequiredRpm(KineticBlockEntity be, List<Component> tooltip, float minRpm) {
        float speed = Math.abs(be.getSpeed());
        // Example with a minimum of 16: speed 0 or 20 adds nothing, while speed -8 (absolute 8)
        // adds the line.
        if (speed == 0 || speed >= minRpm) return false;
        // The cast truncates, so a minimum of 16.5 is shown as 16.
        tooltip.add(Component.literal(INDENT)
                .append(Component.translatable("tooltip.create_riftborne.requires_rpm", (int) minRpm)
                        .withStyle(ChatFormatting.GOLD)));
        return true;
    }
}
