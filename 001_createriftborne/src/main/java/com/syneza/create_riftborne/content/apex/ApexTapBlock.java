/*
 * The block of the Apex tap, the unit's rotation output. It is a directional kinetic block whose
 * shaft leaves through the top face; FACING stays UP, so the rotation axis is vertical and the
 * block entity takes the direction of its generated speed from it. ACTIVE is set by the Apex base
 * while the unit runs and only swaps the model. All generation lives in ApexTapBlockEntity.
 */
package com.syneza.create_riftborne.content.apex;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Passive rotation output of the Apex unit, driven through {@link ApexTapBlockEntity#supply}. */
public class ApexTapBlock extends DirectionalKineticBlock implements IBE<ApexTapBlockEntity> {

    /** The Apex unit is running; set by the base. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public ApexTapBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP).setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(ACTIVE);
    }

    /** Always placed facing up; the model is not rotated. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** Always vertical, whatever FACING a wrench or a structure rotation leaves behind. */
    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return Direction.Axis.Y;
    }

    /** The output shaft leaves through the top, where the renderer draws its stub. */
    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return face == Direction.UP;
    }

    @Override
    public Class<ApexTapBlockEntity> getBlockEntityClass() {
        return ApexTapBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ApexTapBlockEntity> getBlockEntityType() {
        return RiftborneBlockEntities.APEX_TAP.get();
    }
}
