/*
 * A scroll value box that stores a zero-based index and shows and reports it as a tier, with
 * bounds taken from ApexShell's tier range. With MIN_TIER 1 and MAX_TIER 2, MAX_INDEX is 1, so
 * index 0 is tier 1 and index 1 is tier 2.
 */
package com.syneza.create_riftborne.content.apex;

import com.google.common.collect.ImmutableList;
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
 * A value box selecting an Apex tier. The stored value is an index; the tier is
 * index + 1.
 */
public class ApexTierValueBox extends ScrollValueBehaviour {

    /** The last selectable index — tier = index + 1. */
    public static final int MAX_INDEX = ApexShell.MAX_TIER - ApexShell.MIN_TIER;

    /**
     * @param label the short title shown in the value box
     * @param be    the block entity holding the value
     * @param slot  where the box sits on the face
     */
    public ApexTierValueBox(Component label, SmartBlockEntity be, ValueBoxTransform slot) {
        super(label, be, slot);
        // Limits the stored index to 0 through MAX_INDEX.
        between(0, MAX_INDEX);
        withFormatter(index -> "Tier " + (index + 1));
    }

    /** The selected tier. */
    public int getTier() {
        // Adds 1 to the raw index, so the stored value 0 is reported as tier 1.
        return value + 1;
    }

    @Override
    public ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult) {
        // A one-row board labelled "Tier" whose values run from 0 to 1, the same as the index
        // range; its formatter adds 1 in the same way as the scroll formatter.
        return new ValueSettingsBoard(label, 1, 1,
                ImmutableList.of(Component.literal("Tier")),
                new ValueSettingsFormatter(s -> Component.literal("Tier " + (s.value() + 1))));
    }

    @Override
    public void setValueSettings(Player player, ValueSettingsBehaviour.ValueSettings valueSetting, boolean ctrlHeld) {
        // The feedback sound plays only when the chosen value differs; ctrlHeld has no effect.
        if (valueSetting.value() != value) playFeedbackSound(this);
        setValue(valueSetting.value());
    }
}
