/*
 * Applies the Nexus boost to crushing recipes. A boost scope keyed to the controller's level and
 * position is opened before applyRecipe runs and closed when it returns.
 * In between, the results it stores are repeated by the boost factor.
 */
package com.syneza.create_riftborne.mixin;

import java.util.List;

import com.syneza.create_riftborne.compat.NexusBoost;
import com.simibubi.create.content.kinetics.crusher.CrushingWheelControllerBlockEntity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Nexus boost on the crushing wheel controller: wraps {@code applyRecipe}
 *  between {@link NexusBoost#begin} and {@link NexusBoost#end}. */
@Mixin(CrushingWheelControllerBlockEntity.class)
public class CrushingWheelControllerBlockEntityMixin {

    /**
     * The HEAD injection opens the scope before any recipe output is produced.
     */
    @Inject(method = "applyRecipe", at = @At("HEAD"))
    private void createRiftborne$boostBegin(CallbackInfo ci) {
        // At runtime this is the controller block entity, which supplies its level and position.
        BlockEntity be = (BlockEntity) (Object) this;
        NexusBoost.begin(be.getLevel(), be.getBlockPos());
    }

    /**
     * The RETURN injection fires at each return point of applyRecipe, closing the scope the HEAD
     * hook opened.
     */
    @Inject(method = "applyRecipe", at = @At("RETURN"))
    private void createRiftborne$boostEnd(CallbackInfo ci) {
        NexusBoost.end();
    }

    /**
     * The machine's results, as they are stored, repeated by the factor of this dispatch.
     */
    @ModifyVariable(method = "applyRecipe", at = @At("STORE"), name = "results")
    private List<ItemStack> createRiftborne$boostResults(List<ItemStack> results) {
        return NexusBoost.multiplied(results, NexusBoost.factor());
    }
}
