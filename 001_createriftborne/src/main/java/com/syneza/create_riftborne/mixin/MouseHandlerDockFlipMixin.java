/*
 * Wraps the call that applies mouse movement to the local player. While the player rides a Skitter
 * whose camera roll is past 90 degrees either way, both deltas are negated so looking stays
 * consistent with the upside-down view.
 */
package com.syneza.create_riftborne.mixin;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Upside-down mouse look while riding a flipped skitter: when the seat's camera
 * roll ({@link Skitter#dockCameraRoll}) is past ±90°, both mouse axes are
 * negated before they reach {@code LocalPlayer.turn}.
 */
@Mixin(MouseHandler.class)
public class MouseHandlerDockFlipMixin {

    /**
     * WrapOperation passes the original turn call in, so each branch below still invokes it
     * exactly once.
     */
    @WrapOperation(method = "turnPlayer",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"))
    private void createRiftborne$turnUpsideDown(LocalPlayer player, double yRot, double xRot,
                                                Operation<Void> original) {
        // The roll is read at partial tick 1. Worked cases: a roll of 120 or -95 flips the deltas,
        // while exactly 90 does not.
        if (player.getVehicle() instanceof Skitter hull
                && java.lang.Math.abs(hull.dockCameraRoll(1f)) > 90f) {
            original.call(player, -yRot, -xRot);
        } else {
            original.call(player, yRot, xRot);
        }
    }
}
