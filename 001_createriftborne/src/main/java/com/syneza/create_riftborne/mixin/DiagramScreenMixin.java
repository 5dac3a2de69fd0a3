/*
 * Filters the gravity-neutralization group out of the iterator that builds the force toggle
 * widgets, so it gets no tab. It also rewrites the enabled-group list read while rendering arrows
 * so the group's presence matches gravity's. The target class is named by string and marked
 * @Pseudo, and both hooks use require = 0, so a missing target or call site leaves the screen
 * unchanged rather than failing.
 */
package com.syneza.create_riftborne.mixin;

import com.google.common.collect.Iterators;
import com.syneza.create_riftborne.index.RiftborneForceGroups;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.force.ForceGroups;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Simulated compat: hides our gravity neutralization force group from the
 * diagram screen's force toggle tabs, and draws its arrows exactly when the
 * gravity arrows are enabled.
 */
@Pseudo
@Mixin(targets = "dev.simulated_team.simulated.content.entities.diagram.screen.DiagramScreen")
public class DiagramScreenMixin {

    /**
     * This wraps the iterator taken from the force-group iterable inside addForceToggleWidgets.
     */
    @ModifyExpressionValue(
        method = "addForceToggleWidgets",
        at = @At(value = "INVOKE", target = "Ljava/lang/Iterable;iterator()Ljava/util/Iterator;"),
        require = 0)
    private Iterator<ForceGroup> createRiftborne$noGravityCancelTab(Iterator<ForceGroup> groups) {
        // The filter compares by identity, so it relies on the registry handing back this same
        // instance.
        ForceGroup gravityCancel = RiftborneForceGroups.GRAVITY_NEUTRALIZATION.get();
        // The filter is lazy and wraps the original iterator, so groups are skipped as the widget
        // loop advances.
        return Iterators.filter(groups, group -> group != gravityCancel);
    }

    // Our group's arrows follow gravity: shown exactly when gravity is enabled.
    // The enabled list is copied before it is changed.
    @ModifyExpressionValue(
        method = "renderArrows",
        at = @At(value = "INVOKE", target = "Ldev/simulated_team/simulated/content/entities/diagram/DiagramConfig;enabledForceGroups()Ljava/util/List;"),
        require = 0)
    private List<ResourceLocation> createRiftborne$gravityCancelWithGravity(List<ResourceLocation> enabled) {
        // For example, if enabled is [gravity], show is true and the group is absent, so a copy
        // with the group added is drawn. If enabled is [group] alone, show is false and the group
        // is removed from a copy.
        ResourceLocation gravityCancel = RiftborneForceGroups.GRAVITY_NEUTRALIZATION.getId();
        boolean show = enabled.contains(ForceGroups.GRAVITY.getId());
        if (enabled.contains(gravityCancel) == show) {
            return enabled; // already in sync — don't copy every frame
        }
        // The copy leaves the list returned by enabledForceGroups unchanged.
        List<ResourceLocation> drawn = new ArrayList<>(enabled);
        if (show) {
            drawn.add(gravityCancel);
        } else {
            // This removes one occurrence of the id from the copy.
            drawn.remove(gravityCancel);
        }
        return drawn;
    }
}
