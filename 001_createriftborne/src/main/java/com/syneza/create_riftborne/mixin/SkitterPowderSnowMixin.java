/*
 * Makes a skitter with advanced feet walk on powder snow. For every other entity, the usual check
 * decides.
 */
package com.syneza.create_riftborne.mixin;

import com.syneza.create_riftborne.content.skitter.Skitter;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.PowderSnowBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets a skitter with advanced feet walk on powder snow by short-circuiting
 * {@code PowderSnowBlock.canEntityWalkOnPowderSnow}.
 */
@Mixin(PowderSnowBlock.class)
public class SkitterPowderSnowMixin {

    /**
     * The hook is static because it targets a static method and has no instance to work from.
     */
    @Inject(method = "canEntityWalkOnPowderSnow", at = @At("HEAD"), cancellable = true)
    private static void create_riftborne$advFeetWalkOnSnow(Entity entity,
            CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value ends the call early with true. Other skitters and other entities
        // fall through to the original check.
        if (entity instanceof Skitter skitter && skitter.hasAdvFeet()) {
            cir.setReturnValue(true);
        }
    }
}
