/*
 * Appends a Nexus-boost line to the goggle tooltip of five Create machine types, using a boost
 * factor looked up on the client by block position. A factor of 2 adds the boost line and a factor
 * of 3 or more adds the overclock line. Either case also forces the method's result to true. Other
 * block entities, and factors below 2, keep the original tooltip and return value.
 */
package com.syneza.create_riftborne.mixin;

import com.syneza.create_riftborne.content.apex.nexus.ClientActiveNexusBalls;
import com.syneza.create_riftborne.content.apex.nexus.NexusShimmer;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.crusher.CrushingWheelBlockEntity;
import com.simibubi.create.content.kinetics.millstone.MillstoneBlockEntity;
import com.simibubi.create.content.kinetics.mixer.MechanicalMixerBlockEntity;
import com.simibubi.create.content.kinetics.press.MechanicalPressBlockEntity;
import com.simibubi.create.content.kinetics.saw.SawBlockEntity;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Adds a Nexus-boost shimmer line to the goggle tooltip of boostable machines
 *  (millstone, saw, press, mixer, crushing wheel) when the client reports a
 *  boost factor of 2 or more; factor 3 and up shows the overclock line. */
@Mixin(KineticBlockEntity.class)
public class KineticBlockEntityGoggleMixin {

    /**
     * Injecting at RETURN appends after Create's own lines. cancellable is required here so
     * setReturnValue can be used.
     */
    @Inject(method = "addToGoggleTooltip", at = @At("RETURN"), cancellable = true)
    private void createRiftborne$nexusBoostLine(List<Component> tooltip, boolean isPlayerSneaking,
                                                 CallbackInfoReturnable<Boolean> cir) {
        KineticBlockEntity self = (KineticBlockEntity) (Object) this;
        // Any other kinetic block entity leaves before the factor lookup.
        if (!(self instanceof MillstoneBlockEntity || self instanceof SawBlockEntity
            || self instanceof MechanicalPressBlockEntity || self instanceof MechanicalMixerBlockEntity
            || self instanceof CrushingWheelBlockEntity)) return;

        // For example, a factor of 1 adds nothing, 2 adds the boost line, and 4 adds the overclock
        // line.
        int factor = ClientActiveNexusBalls.boostFactor(self.getBlockPos());
        if (factor >= 3) {
            // The shimmer text follows a five-space prefix. The overclock line also passes an
            // explicit colour to NexusShimmer.of.
            tooltip.add(Component.literal("     ").append(NexusShimmer.of(
                Component.translatable("goggle.create_riftborne.nexus_boost_overclock").getString(), 0xFFB020)));
            // Returning true reports that a tooltip line was added, even if the original call had
            // returned false.
            cir.setReturnValue(true);
        } else if (factor >= 2) {
            tooltip.add(Component.literal("     ").append(NexusShimmer.of(
                Component.translatable("goggle.create_riftborne.nexus_boost").getString())));
            cir.setReturnValue(true);
        }
    }

}
