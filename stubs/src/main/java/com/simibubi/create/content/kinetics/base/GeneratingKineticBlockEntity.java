/* Stand-in for Create's GeneratingKineticBlockEntity: a kinetic block entity whose speed comes from getGeneratedSpeed. */
package com.simibubi.create.content.kinetics.base;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class GeneratingKineticBlockEntity extends KineticBlockEntity {
    public GeneratingKineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public float getGeneratedSpeed() {
        return 0;
    }

    public static float convertToDirection(float axisSpeed, Direction d) {
        return d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? axisSpeed : -axisSpeed;
    }

    /** Takes the generated speed as this block's speed and refreshes its capacity. */
    public void updateGeneratedRotation() {
        // This stub only sets the speed and capacity, whereas Create's version also attaches,
        // detaches or rebuilds the network when the generated speed starts, stops or reverses.
        setSpeed(getGeneratedSpeed());
        float capacity = calculateAddedStressCapacity();
        if (hasNetwork()) getOrCreateNetwork().updateCapacityFor(this, capacity);
        notifyUpdate();
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        boolean added = super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        float capacity = calculateAddedStressCapacity();
        if (capacity == 0) return added;
        tooltip.add(Component.literal("     " + capacity * Math.abs(getGeneratedSpeed()) + "su"));
        return true;
    }
}
