/*
 * Lets a Create mechanical arm use the top of an item slipgate like a depot. canCreatePoint
 * accepts only ItemSlipgateBlock states, and createPoint hands out Create's depot point, which
 * aims at the top surface and moves items through the slipgate's item handler, the depot behaviour
 * of its block entity. The arm can therefore both load cargo to send and unload what arrived.
 */
package com.syneza.create_riftborne.content.slipgate;

import com.simibubi.create.content.kinetics.mechanicalArm.AllArmInteractionPointTypes;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPoint;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPointType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class SlipgateArmPointType extends ArmInteractionPointType {

    @Override
    public boolean canCreatePoint(Level level, BlockPos pos, BlockState state) {
        return state.getBlock() instanceof ItemSlipgateBlock;
    }

    @Override
    public ArmInteractionPoint createPoint(Level level, BlockPos pos, BlockState state) {
        return new AllArmInteractionPointTypes.DepotPoint(this, level, pos, state);
    }

    /** High priority so slipgate blocks are claimed by this point type. */
    @Override
    public int getPriority() {
        return 100;
    }
}
