/* Stand-in for Minecraft's MoveControl: steers a mob toward a wanted position by setting its yaw and speed. */
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        if (operation != Operation.JUMPING) operation = Operation.MOVE_TO;
    }

    public void tick() {
        if (operation == Operation.MOVE_TO) {
            operation = Operation.WAIT;
            double dx = wantedX - mob.getX(), dy = wantedY - mob.getY(), dz = wantedZ - mob.getZ();
            if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
                mob.setZza(0);
                return;
            }
            float yaw = (float) (Math.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90;
            mob.setYRot(rotlerp(mob.getYRot(), yaw, 90));
            // Unlike Minecraft, no jump is asked for when the target is above step height.
            mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        } else {
            mob.setZza(0);
        }
    }

    /** Turns from one angle toward another by at most the step, in degrees. */
    protected float rotlerp(float from, float to, float maxStep) {
        float d = Mth.wrapDegrees(to - from);
        return from + Math.max(-maxStep, Math.min(maxStep, d));
    }

    public enum Operation {
        WAIT, MOVE_TO, STRAFE, JUMPING
    }
}
