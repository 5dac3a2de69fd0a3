/*
 * Each tick places the player by rotating their home position around the center by the section's Y
 * rotation and adding the section's offset, and sets their yaw to homeYaw minus that rotation. The
 * position is rebuilt from home every tick, so no error builds up; rotation about other axes is
 * not followed.
 */
package com.syneza.create_riftborne.ponder.instruction;

import com.syneza.create_riftborne.ponder.element.PonderPlayerElement;
import com.mojang.math.Axis;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Keeps the player on a section, turning their position and yaw around a center as the section rotates and moves.
 */
public class PlayerSectionLockInstruction extends TickingInstruction {

    private final PonderPlayerElement player;
    private final ElementLink<WorldSectionElement> section;
    private final Vec3 home;
    private final float homeYaw;
    private final Vec3 center;

    public PlayerSectionLockInstruction(PonderPlayerElement player, ElementLink<WorldSectionElement> section, Vec3 home, float homeYaw, Vec3 center, int ticks) {
        super(false, ticks);
        this.player = player;
        this.section = section;
        this.home = home;
        this.homeYaw = homeYaw;
        this.center = center;
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);

        WorldSectionElement ship = scene.resolve(this.section);
        if (ship == null)
            return;

        float turn = (float) ship.getAnimatedRotation().y;
        Vector3f arm = new Vector3f(
                (float) (home.x - center.x), (float) (home.y - center.y), (float) (home.z - center.z));
        // A turn of 90 degrees takes an arm of (1, 0, 0) to (0, 0, -1).
        Axis.YP.rotationDegrees(turn).transform(arm);

        Vec3 spot = center.add(arm.x(), arm.y(), arm.z()).add(ship.getAnimatedOffset());
        // With homeYaw 0 and a 90-degree turn the player faces yaw -90.
        player.moveTo(spot, homeYaw - turn);
    }
}
