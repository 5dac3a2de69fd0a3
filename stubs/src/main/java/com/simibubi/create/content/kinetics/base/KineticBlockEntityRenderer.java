/* Stand-in for Create's KineticBlockEntityRenderer: only the rotation-angle helper that callers use. */
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class KineticBlockEntityRenderer {
    /** Angle in radians that a part turning at the entity's speed has reached at the level's game time. */
    public static float getAngleForBe(KineticBlockEntity be, BlockPos pos, Direction.Axis axis) {
        float time = be.getLevel() == null ? 0 : be.getLevel().getGameTime();
        return (float) Math.toRadians((time * be.getSpeed() * 3f / 10) % 360);
    }
}
