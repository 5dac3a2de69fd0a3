/* Stand-in for Create's FanProcessingType: a kind of bulk processing an air current does, chosen by the block it passes through. */
package com.simibubi.create.content.kinetics.fan.processing;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface FanProcessingType {
    boolean isValidAt(Level level, BlockPos pos);

    /** The processing type the block at pos gives an air current, or null when it gives none. */
    static FanProcessingType getAt(Level level, BlockPos pos) {
        for (FanProcessingType type : AllFanProcessingTypes.ALL)
            if (type.isValidAt(level, pos)) return type;
        return null;
    }
}
