/*
 * Lets a Create mechanical arm target a Rift Engine Core as a deposit-only point. canCreatePoint
 * accepts only core blocks, and createPoint wraps them in CorePoint. On insert, CorePoint looks up
 * the core block entity. It accepts a single item only when the core is interdimensional, the
 * stack is an accepted rift resource and that item has not already been loaded. Otherwise it hands
 * the whole stack back untouched.
 */
package com.syneza.create_riftborne.content.rift_engine.core;

import com.syneza.create_riftborne.content.rift_engine.jump.CrossDimJumps;
import com.simibubi.create.content.kinetics.mechanicalArm.AllArmInteractionPointTypes;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPoint;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPointType;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class RiftEngineCoreArmPointType extends ArmInteractionPointType {

    @Override
    public boolean canCreatePoint(Level level, BlockPos pos, BlockState state) {
        return state.getBlock() instanceof RiftEngineCoreBlock;
    }

    @Override
    public ArmInteractionPoint createPoint(Level level, BlockPos pos, BlockState state) {
        return new CorePoint(this, level, pos, state);
    }

    @Override
    public int getPriority() {
        return 100;
    }

    public static class CorePoint extends AllArmInteractionPointTypes.DepositOnlyArmInteractionPoint {
        public CorePoint(ArmInteractionPointType type, Level level, BlockPos pos, BlockState state) {
            super(type, level, pos, state);
        }

        @Override
        public ItemStack insert(ArmBlockEntity armBlockEntity, ItemStack stack, boolean simulate) {
            // If the block entity is missing or of another type, the whole stack is returned, so
            // the arm keeps its item.
            if (!(level.getBlockEntity(pos) instanceof RiftEngineCoreBlockEntity core)) return stack;

            // Only an interdimensional core takes an accepted rift resource,
            // and only one it has not loaded yet; one item per insert.
            if (core.isInterdimensional() && CrossDimJumps.isAcceptedResource(stack) && !core.hasLoaded(stack.getItem())) {
                // A simulated insert reports the one-item consumption without loading anything or
                // playing a sound. The arm can then probe before committing.
                if (!simulate) {
                    core.tryLoadResource(stack);
                    level.playSound(null, pos, SoundEvents.STONE_PLACE, SoundSource.BLOCKS, 0.8f, 1.0f);
                }
                // A copy is returned so the arm's own stack is not mutated. For example, a stack
                // of 5 comes back as 4, and a single item comes back empty.
                ItemStack remainder = stack.copy();
                remainder.shrink(1);
                return remainder;
            }

            return stack;
        }
    }
}
