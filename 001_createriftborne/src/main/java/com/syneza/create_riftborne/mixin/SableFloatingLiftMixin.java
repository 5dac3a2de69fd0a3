/*
 * Cancels Sable's floating-block lift for a server sub-level while StasisLiftSuppressor reports
 * that the sub-level is suppressed. Otherwise the lift runs as normal.
 */
package com.syneza.create_riftborne.mixin;

import com.syneza.create_riftborne.compat.StasisLiftSuppressor;

import dev.ryanhcode.sable.physics.floating_block.FloatingBlockController;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels Sable's floating-block lift for a sub-level while
 * {@link StasisLiftSuppressor} is suppressing it.
 */
@Mixin(FloatingBlockController.class)
public class SableFloatingLiftMixin {

    /**
     * This is the controller's own sub-level, used as the suppression key.
     */
    @Shadow @Final private ServerSubLevel subLevel;

    /**
     * Cancelling at HEAD skips the whole lift step for that call.
     */
    @Inject(method = "applyLift", at = @At("HEAD"), cancellable = true)
    private void createRiftborne$suppressLiftUnderStasis(CallbackInfo ci) {
        // When the sub-level is not suppressed, applyLift runs unchanged.
        if (StasisLiftSuppressor.isSuppressing(subLevel)) ci.cancel();
    }
}
