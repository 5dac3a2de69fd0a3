/*
 * Applies the Nexus boost to saw recipes. A boost scope keyed to the saw's level and position is
 * opened before applyRecipe and closed after it.
 * In between, the results it stores are repeated by the boost factor.
 */
package com.syneza.create_riftborne.mixin;

import java.util.List;

import com.syneza.create_riftborne.compat.NexusBoost;
import com.simibubi.create.content.kinetics.saw.SawBlockEntity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Nexus boost on the saw: wraps {@code applyRecipe} between
 *  {@link NexusBoost#begin} and {@link NexusBoost#end}. */
@Mixin(SawBlockEntity.class)
public class SawBlockEntityMixin {

    /**
     * The HEAD hook opens the scope before any recipe output is produced.
     */
    @Inject(method = "applyRecipe", at = @At("HEAD"))
    private void createRiftborne$boostBegin(CallbackInfo ci) {
        BlockEntity be = (BlockEntity) (Object) this;
        NexusBoost.begin(be.getLevel(), be.getBlockPos());
    }

    /**
     * The RETURN hook fires at each return point of applyRecipe and closes the scope.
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
