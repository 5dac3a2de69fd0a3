/* Stand-in for Minecraft's LookControl: turns a mob's head toward a point. */
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected boolean lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(double x, double y, double z) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        lookAtCooldown = true;
    }

    public void tick() {
        if (!lookAtCooldown) return;
        lookAtCooldown = false;
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ();
        // Yaw jumps straight there and pitch stays; Minecraft turns both a capped step per tick.
        mob.setYHeadRot((float) (Math.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90);
    }
}
