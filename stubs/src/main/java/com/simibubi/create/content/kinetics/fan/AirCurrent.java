/* Stand-in for Create's AirCurrent: the reach of a fan's air and the processing type along it. */
package com.simibubi.create.content.kinetics.fan;

import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class AirCurrent {
    public static final float MAX_DISTANCE = 20;

    public final EncasedFanBlockEntity source;
    public float maxDistance;

    public AirCurrent(EncasedFanBlockEntity source) {
        this.source = source;
    }

    /** Reach grows with fan speed and stops at the first full block in the way. */
    public void rebuild() {
        Level level = source.getLevel();
        float speed = Math.abs(source.getSpeed());
        maxDistance = 0;
        if (level == null || speed == 0) return;
        float reach = Math.min(MAX_DISTANCE, speed / 8f + 1);
        Direction dir = source.getAirFlowDirection();
        BlockPos start = source.getBlockPos();
        for (int i = 1; i <= reach; i++) {
            BlockPos p = start.relative(dir, i);
            if (!level.getBlockState(p).isAir() && FanProcessingType.getAt(level, p) == null) break;
            maxDistance = i;
        }
    }

    /** The processing type in force at the given distance along the current: the last catalyst passed, if any. */
    public FanProcessingType getTypeAt(float offset) {
        Level level = source.getLevel();
        if (level == null) return null;
        Direction dir = source.getAirFlowDirection();
        FanProcessingType type = null;
        for (int i = 1; i <= Math.min(offset, maxDistance); i++) {
            FanProcessingType here = FanProcessingType.getAt(level, source.getBlockPos().relative(dir, i));
            if (here != null) type = here;
        }
        return type;
    }
}
