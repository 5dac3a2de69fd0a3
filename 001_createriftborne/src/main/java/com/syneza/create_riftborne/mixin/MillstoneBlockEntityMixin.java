/*
 * Applies the Nexus boost to millstone processing. A boost scope keyed to the millstone's level
 * and position is opened before process and closed when it returns.
 * In between, the results it stores are repeated by the boost factor.
 */
package com.syneza.create_riftborne.mixin;

import java.util.List;

import com.syneza.create_riftborne.compat.NexusBoost;
import com.simibubi.create.content.kinetics.millstone.MillstoneBlockEntity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Nexus boost on the millstone: wraps {@code process} between
 *  {@link NexusBoost#begin} and {@link NexusBoost#end}. */
@Mixin(MillstoneBlockEntity.class)
public class MillstoneBlockEntityMixin {

    /**
     * Opening at HEAD means the scope is active before any output is produced in process.
     */
    @Inject(method = "process", at = @At("HEAD"))
    private void createRiftborne$boostBegin(CallbackInfo ci) {
        BlockEntity be = (BlockEntity) (Object) this;
        NexusBoost.begin(be.getLevel(), be.getBlockPos());
    }

    /**
     * The RETURN hook fires at each exit of process and closes the scope.
     */
    @Inject(method = "process", at = @At("RETURN"))
    private void createRiftborne$boostEnd(CallbackInfo ci) {
        NexusBoost.end();
    }

    /**
     * The machine's results, as they are stored, repeated by the factor of this dispatch.
     */
    @ModifyVariable(method = "process", at = @At("STORE"), name = "results")
    private List<ItemStack> createRiftborne$boostResults(List<ItemStack> results) {
        return NexusBoost.multiplied(results, NexusBoost.factor());
    }
}
