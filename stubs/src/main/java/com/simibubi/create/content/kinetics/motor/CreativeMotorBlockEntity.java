/*
 * Stand-in for Create's CreativeMotorBlockEntity: generates the RPM set on its ScrollValueBehaviour (-256..256, 16 at
 * first; saved as ScrollValue, set with the player's scroll), signed by its FACING, and 16384 SU of capacity per RPM.
 */
package com.simibubi.create.content.kinetics.motor;

import java.util.List;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.CenteredSideValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CreativeMotorBlockEntity extends GeneratingKineticBlockEntity {
    protected ScrollValueBehaviour generatedSpeed;

    public CreativeMotorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // No callback is set here, unlike Create, which updates the generated rotation whenever
        // the scroll value changes.
        generatedSpeed = new ScrollValueBehaviour(Component.translatable("create.kinetics.creative_motor.rotation_speed"), this,
                new CenteredSideValueBoxTransform()).between(-256, 256);
        generatedSpeed.setValue(16);
        behaviours.add(generatedSpeed);
    }

    @Override
    public float getGeneratedSpeed() {
        return convertToDirection(generatedSpeed.getValue(), getBlockState().getValue(CreativeMotorBlock.FACING));
    }

    @Override
    public float calculateAddedStressCapacity() {
        // Fixed here; Create reads the motor's capacity from its stress config.
        lastCapacityProvided = 16384;
        return lastCapacityProvided;
    }
}
