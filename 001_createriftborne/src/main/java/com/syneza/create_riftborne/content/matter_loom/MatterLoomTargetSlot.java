/*
 * Positions the loom's filter slot for FilteringBehaviour. The Sided transform takes one
 * south-face location and rotates it to each side. isSideActive enables only the horizontal
 * facing, so exactly one slot appears, on the front.
 */
package com.syneza.create_riftborne.content.matter_loom;

import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Places the loom's target-block filter slot on the front face of the block.
 */
public class MatterLoomTargetSlot extends ValueBoxTransform.Sided {

    @Override
    protected Vec3 getSouthLocation() {
        // Centre of the face, just outside the block surface.
        return VecHelper.voxelSpace(8, 8, 16.05);
    }

    @Override
    protected boolean isSideActive(BlockState state, Direction direction) {
        // One filter slot, on the facing side.
        return direction == state.getValue(HorizontalKineticBlock.HORIZONTAL_FACING);
    }

}
