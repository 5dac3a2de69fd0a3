/*
 * Applies the Nexus boost to the press along both its in-world and belt processing paths. A boost
 * scope keyed to the press's level and position wraps each call.
 * In between, the results it stores are repeated by the boost factor.
 */
package com.syneza.create_riftborne.mixin;

import java.util.List;

import com.syneza.create_riftborne.compat.NexusBoost;
import com.simibubi.create.content.kinetics.press.MechanicalPressBlockEntity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Nexus boost on mechanical presses (in-world and belt processing paths). */
@Mixin(MechanicalPressBlockEntity.class)
public class MechanicalPressBlockEntityMixin {

    /**
     * One handler serves both methods, opening the scope before either starts processing.
     */
    @Inject(method = {"tryProcessInWorld", "tryProcessOnBelt"}, at = @At("HEAD"))
    private void createRiftborne$boostBegin(CallbackInfoReturnable<Boolean> cir) {
        BlockEntity be = (BlockEntity) (Object) this;
        NexusBoost.begin(be.getLevel(), be.getBlockPos());
    }

    /**
     * The closing hook fires at every return point of either method and matches the opening hook
     * above.
     */
    @Inject(method = {"tryProcessInWorld", "tryProcessOnBelt"}, at = @At("RETURN"))
    private void createRiftborne$boostEnd(CallbackInfoReturnable<Boolean> cir) {
        NexusBoost.end();
    }

    /**
     * The machine's results, as they are stored, repeated by the factor of this dispatch.
     */
    @ModifyVariable(method = {"tryProcessInWorld", "tryProcessOnBelt"}, at = @At("STORE"), name = "results")
    private List<ItemStack> createRiftborne$boostResults(List<ItemStack> results) {
        return NexusBoost.multiplied(results, NexusBoost.factor());
    }
}
