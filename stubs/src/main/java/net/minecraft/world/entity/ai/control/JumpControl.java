/* Stand-in for Minecraft's JumpControl: asks a mob to jump on its next tick. */
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl {
    private final Mob mob;
    protected boolean jump;

    public JumpControl(Mob mob) {
        this.mob = mob;
    }

    public void jump() {
        jump = true;
    }

    /** A pending jump lifts the mob (upward speed 0.42) if it stands on the ground. */
    public void tick() {
        if (jump && mob.onGround()) mob.setDeltaMovement(mob.getDeltaMovement().x, 0.42, mob.getDeltaMovement().z);
        jump = false;
    }
}
