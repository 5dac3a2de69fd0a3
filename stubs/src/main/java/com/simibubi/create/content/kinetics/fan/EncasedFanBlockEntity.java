/* Stand-in for Create's EncasedFanBlockEntity: a kinetic fan blowing along its facing (or against it when turning backwards). */
package com.simibubi.create.content.kinetics.fan;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class EncasedFanBlockEntity extends KineticBlockEntity {
    private final AirCurrent airCurrent = new AirCurrent(this);

    public EncasedFanBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public Direction getAirFlowDirection() {
        Direction facing = getBlockState().getValue(BlockStateProperties.FACING);
        return getSpeed() >= 0 ? facing : facing.getOpposite();
    }

    public AirCurrent getAirCurrent() {
        // The current is rebuilt on every call here, unlike Create's fan, which keeps its current
        // and rebuilds it on its own update schedule.
        airCurrent.rebuild();
        return airCurrent;
    }
}
