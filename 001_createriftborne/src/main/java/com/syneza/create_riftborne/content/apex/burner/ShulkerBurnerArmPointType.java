/*
 * Makes the Shulker Burner a Mechanical Arm target and turns each deposit into a feed call on its
 * block entity. canCreatePoint claims only ShulkerBurnerBlock states, and createPoint wraps them
 * in a deposit-only point. That point's insert checks the burner's wantsCake or wantsRegularFuel
 * gate before feeding. insert returns what the arm keeps holding, so an unchanged stack means the
 * item was refused.
 */
package com.syneza.create_riftborne.content.apex.burner;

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

/**
 * Gives the Shulker Burner its own Mechanical Arm interaction point, so the arm can feed it
 * directly - both regular fuel and the special cake fuel.
 *
 * <p>The point is deposit-only, so an arm can't take anything out of the burner. {@link #insert}
 * consumes a single fuel item per call, and only while the burner asks for that kind of fuel.
 */
public class ShulkerBurnerArmPointType extends ArmInteractionPointType {

    @Override
    public boolean canCreatePoint(Level level, BlockPos pos, BlockState state) {
        return state.getBlock() instanceof ShulkerBurnerBlock;
    }

    @Override
    public ArmInteractionPoint createPoint(Level level, BlockPos pos, BlockState state) {
        return new ShulkerBurnerPoint(this, level, pos, state);
    }

    /** High priority so burner blocks are claimed by this point type. */
    @Override
    public int getPriority() {
        return 100;
    }

    public static class ShulkerBurnerPoint extends AllArmInteractionPointTypes.DepositOnlyArmInteractionPoint {

        public ShulkerBurnerPoint(ArmInteractionPointType type, Level level, BlockPos pos, BlockState state) {
            super(type, level, pos, state);
        }

        @Override
        public ItemStack insert(ArmBlockEntity armBlockEntity, ItemStack stack, boolean simulate) {
            // A missing block entity, or one of another type, refuses the whole stack.
            if (!(level.getBlockEntity(pos) instanceof ShulkerBurnerBlockEntity burner)) return stack;

            boolean isCake = stack.is(ShulkerBurnerBlock.SPECIAL_FUEL);
            // A special-fuel item skips the burn-time lookup. Any other item with zero or negative
            // burn time is refused on the next line.
            int seconds = isCake ? 0 : ShulkerBurnerBlock.regularFuelSeconds(stack);
            if (!isCake && seconds <= 0) return stack;
            if (isCake ? !burner.wantsCake() : !burner.wantsRegularFuel()) return stack;

            // A simulated insert neither feeds the burner nor plays a sound, but it returns the
            // same remainder, so the arm can test whether the deposit would be taken.
            if (!simulate) {
                if (isCake) burner.feedCake();
                else burner.feedRegular(seconds);
                level.playSound(null, pos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 0.8f, isCake ? 0.6f : 0.9f);
            }

            // Exactly one item is consumed per call, taken from a copy: a stack of 16 returns 15,
            // and the arm's own stack is not shrunk here.
            ItemStack remainder = stack.copy();
            remainder.shrink(1);
            return remainder;
        }

    }

}
