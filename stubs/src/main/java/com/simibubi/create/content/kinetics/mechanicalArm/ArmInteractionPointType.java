/* Stand-in for Create's ArmInteractionPointType: decides where a mechanical arm may interact and builds the point. */
package com.simibubi.create.content.kinetics.mechanicalArm;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ArmInteractionPointType {
    public boolean canCreatePoint(Level level, BlockPos pos, BlockState state) {
        return false;
    }

    public ArmInteractionPoint createPoint(Level level, BlockPos pos, BlockState state) {
        return null;
    }

    public int getPriority() {
        return 0;
    }
}
