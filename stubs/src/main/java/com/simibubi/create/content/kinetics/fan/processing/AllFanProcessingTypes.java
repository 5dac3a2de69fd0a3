/* Stand-in for Create's AllFanProcessingTypes: the bulk processing types, each recognised by its catalyst block. */
package com.simibubi.create.content.kinetics.fan.processing;

import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class AllFanProcessingTypes {
    public static final FanProcessingType SPLASHING = byCatalyst(Blocks.WATER);
    public static final FanProcessingType BLASTING = byCatalyst(Blocks.LAVA);
    public static final FanProcessingType SMOKING = byCatalyst(Blocks.FIRE);
    public static final FanProcessingType HAUNTING = byCatalyst(Blocks.SOUL_FIRE);
    static final List<FanProcessingType> ALL = List.of(SPLASHING, BLASTING, SMOKING, HAUNTING);

    private static FanProcessingType byCatalyst(Block catalyst) {
        // Only this one block counts here, whereas Create's types also accept other catalysts,
        // such as lit campfires for smoking.
        return (level, pos) -> level.getBlockState(pos).is(catalyst);
    }
}
