/* Stand-in for Create's ValueSettingsBehaviour: a behaviour whose value is picked on a settings board (row, value). */
package com.simibubi.create.foundation.blockEntity.behaviour;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public interface ValueSettingsBehaviour {
    record ValueSettings(int row, int value) {
    }

    ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult);

    void setValueSettings(Player player, ValueSettings valueSetting, boolean ctrlHeld);

    ValueSettings getValueSettings();

    /** Sound is not played in the stand-in. */
    default void playFeedbackSound(BlockEntityBehaviour origin) {
    }
}
