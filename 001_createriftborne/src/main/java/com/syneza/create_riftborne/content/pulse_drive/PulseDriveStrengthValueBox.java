/*
 * Holds the pulse drive's strength setting as a whole number from 1 up to a given maximum and
 * shows it to the player in pN. The value-settings board works with 0-based indices, so
 * `createBoard`, `setValueSettings` and `getValueSettings` each shift by one to convert between
 * index and strength. `formatPn` turns a strength into its label using the configured gain per
 * strength.
 */
package com.syneza.create_riftborne.content.pulse_drive;

import com.google.common.collect.ImmutableList;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBoard;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsFormatter;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Pulse drive strength setting, shown in <strong>pN</strong> as an integer
 * strength level times a config-defined gain per strength.
 */
public class PulseDriveStrengthValueBox extends ScrollValueBehaviour {

    /**
     * Displayed pN value is {@code strengthLevel * PULSE_DRIVE_SPEED_PER_STRENGTH * PN_PER_BPS}.
     */
    private static final double PN_PER_BPS = 100.0;

    public PulseDriveStrengthValueBox(Component label, SmartBlockEntity be, ValueBoxTransform slot, int maxStrength) {
        super(label, be, slot);
        // The stored value stays between 1 and `maxStrength`, so a strength of 0 can never be
        // scrolled to.
        between(1, maxStrength);
        withFormatter(v -> formatPn(v));
    }

    @Override
    public ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult) {
        // The board's maximum index is `max - 1`, so index 0 maps to strength 1 and the top index
        // maps to `max`.
        return new ValueSettingsBoard(
                label,
                max - 1,
                1,
                ImmutableList.of(Component.literal("pN")),
                new ValueSettingsFormatter(valueSettings -> Component.literal(formatPn(valueSettings.value() + 1))));
    }

    @Override
    public void setValueSettings(Player player, ValueSettingsBehaviour.ValueSettings valueSetting, boolean ctrlHeld) {
        // Converts the board index back to a strength. The sound plays only when the strength
        // actually changes.
        int strength = valueSetting.value() + 1;
        if (strength != value)
            playFeedbackSound(this);
        setValue(strength);
    }

    @Override
    public ValueSettingsBehaviour.ValueSettings getValueSettings() {
        // This is the inverse of the +1 shift. `Math.max` keeps the index from going below 0 if
        // the value is ever 0.
        return new ValueSettingsBehaviour.ValueSettings(0, Math.max(0, value - 1));
    }

    /** Strength {@code n} → {@code "<pN> pN"} (rounded to the nearest whole pN). */
    public static String formatPn(int strength) {
        // For example, with a configured gain of 0.05, strength 3 gives 3 × 0.05 × 100 = 15, which
        // is shown as "15 pN".
        double pn = strength * RiftborneConfig.PULSE_DRIVE_SPEED_PER_STRENGTH.get() * PN_PER_BPS;
        return Math.round(pn) + " pN";
    }
}
