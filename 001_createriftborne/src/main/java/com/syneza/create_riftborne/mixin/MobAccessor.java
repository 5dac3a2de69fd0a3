/*
 * Gives outside code read access to a mob's goal selector.
 */
package com.syneza.create_riftborne.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes Mob's GoalSelector. */
@Mixin(Mob.class)
public interface MobAccessor {

    /**
     * This returns the mob's own selector instance, not a copy.
     */
    @Accessor("goalSelector")
    GoalSelector create_riftborne$getGoalSelector();
}
