/* Stand-in for Create's IRotate: a wrenchable block that turns around an axis and may take a shaft on some faces. */
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public interface IRotate extends IWrenchable {
    enum SpeedLevel {
        NONE(0), SLOW(1), MEDIUM(30), FAST(100);

        private final float minRpm;

        SpeedLevel(float minRpm) {
            this.minRpm = minRpm;
        }

        public float getSpeedValue() {
            return minRpm;
        }
    }

    boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face);

    Direction.Axis getRotationAxis(BlockState state);

    default SpeedLevel getMinimumRequiredSpeedLevel() {
        return SpeedLevel.NONE;
    }
}
