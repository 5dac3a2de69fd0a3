/*
 * Move control of the Skitter. It replaces the vanilla MOVE_TO step with two changes: the body
 * turns toward the wanted position at most SkitterTuning.turnSpeed degrees per tick instead of
 * snapping round, and a grounded skitter will not step forward while SkitterWalk.floorAhead finds
 * no floor within its fall distance ahead, so it does not walk off ledges it could not survive.
 * Strafing, jumping and waiting are left to the vanilla control.
 */
package com.syneza.create_riftborne.content.skitter;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;

public class SkitterMoveControl extends MoveControl {

    private final Skitter skitter;

    public SkitterMoveControl(Skitter skitter) {
        super(skitter);
        this.skitter = skitter;
    }

    @Override
    public void tick() {
        if (this.operation != Operation.MOVE_TO) {
            super.tick();
            return;
        }
        // One order per call, as in vanilla: the goal or navigation sets it again next tick.
        this.operation = Operation.WAIT;
        double dx = this.wantedX - skitter.getX();
        double dz = this.wantedZ - skitter.getZ();
        double dy = this.wantedY - skitter.getY();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            skitter.setZza(0.0F);
            return;
        }

        float targetYaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        skitter.setYRot(rotlerp(skitter.getYRot(), targetYaw, (float) SkitterTuning.turnSpeed));

        // Hold still at an unsafe edge; turning still happens so the skitter can face away.
        if (skitter.onGround() && !SkitterWalk.floorAhead(skitter)) {
            skitter.setSpeed(0.0F);
            skitter.setZza(0.0F);
            return;
        }
        skitter.setSpeed((float) (this.speedModifier * skitter.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        if (dy > skitter.maxUpStep() && dx * dx + dz * dz < Math.max(1.0F, skitter.getBbWidth())) {
            skitter.getJumpControl().jump();
            this.operation = Operation.JUMPING;
        }
    }
}
