/*
 * Block for the rift engine core, a kinetic block on the Y axis that passes the drive column's
 * rotation through shafts at its top and bottom. All the core's work (the orb, the cooldown, fan
 * cooling and loaded resources) happens in RiftEngineCoreBlockEntity; the block only supplies the
 * block entity and its kinetic wiring, and Create's mechanical arm recognises it through
 * RiftEngineCoreArmPointType.
 */
package com.syneza.create_riftborne.content.rift_engine.core;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class RiftEngineCoreBlock extends KineticBlock implements IBE<RiftEngineCoreBlockEntity> {

    public RiftEngineCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return Direction.Axis.Y;
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return face.getAxis() == Direction.Axis.Y;
    }

    @Override
    public Class<RiftEngineCoreBlockEntity> getBlockEntityClass() {
        return RiftEngineCoreBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends RiftEngineCoreBlockEntity> getBlockEntityType() {
        return RiftborneBlockEntities.RIFT_ENGINE_CORE.get();
    }
}
