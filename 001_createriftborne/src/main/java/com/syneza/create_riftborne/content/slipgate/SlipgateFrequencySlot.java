/*
 * Places the two frequency slots of a slipgate side by side on one face and turns them with the
 * block's FACING. Each slot has its own colour.
 */
package com.syneza.create_riftborne.content.slipgate;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import dev.engine_room.flywheel.lib.transform.TransformStack;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SlipgateFrequencySlot extends ValueBoxTransform.Dual {

    public SlipgateFrequencySlot(boolean first) {
        super(first);
    }

    @Override
    public Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state) {
        // The slots sit at x 5 and x 11 voxels, at the same height, half a voxel past the block
        // edge. They are then rotated about the block centre by the negative facing yaw.
        Vec3 base = isFirst() ? VecHelper.voxelSpace(5, 6, 16.5)
            : VecHelper.voxelSpace(11, 6, 16.5);
        float yRot = -state.getValue(ItemSlipgateBlock.FACING).toYRot();
        return VecHelper.rotateCentered(base, yRot, Direction.Axis.Y);
    }

    @Override
    public void rotate(LevelAccessor level, BlockPos pos, BlockState state, PoseStack ms) {
        // Matches the slot's drawn orientation to the rotation of the offset above, plus an extra
        // half turn.
        float yRot = 180 - state.getValue(ItemSlipgateBlock.FACING).toYRot();
        TransformStack.of(ms)
            .rotateYDegrees(yRot);
    }

    public int getOverrideColor() {
        // ARGB colours with full alpha, so the two slots are told apart.
        return isFirst() ? 0xFFE0506A : 0xFF5070E0;
    }
}
