/* Stand-in for Create's ValueBoxTransform: where a value slot sits on a block face, with its Sided and Dual variants. */
package com.simibubi.create.foundation.blockEntity.behaviour;

import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class ValueBoxTransform {
    public abstract Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state);

    public abstract void rotate(LevelAccessor level, BlockPos pos, BlockState state, PoseStack ms);

    public float getScale() {
        return 0.5f;
    }

    /** Whether a hit, given relative to the block's corner, lands on this slot. */
    public boolean testHit(LevelAccessor level, BlockPos pos, BlockState state, Vec3 localHit) {
        Vec3 offset = getLocalOffset(level, pos, state);
        return offset != null && localHit.distanceTo(offset) < getScale() / 2;
    }

    /** A slot on one face, placed from its location on the south face. */
    public static abstract class Sided extends ValueBoxTransform {
        protected Direction direction = Direction.UP;

        public Direction getSide() {
            return direction;
        }

        public Sided fromSide(Direction direction) {
            this.direction = direction;
            return this;
        }

        protected abstract Vec3 getSouthLocation();

        protected boolean isSideActive(BlockState state, Direction direction) {
            return true;
        }

        @Override
        public Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state) {
            Vec3 s = getSouthLocation().subtract(0.5, 0.5, 0.5);
            double zx = direction.getStepX(), zy = direction.getStepY(), zz = direction.getStepZ();
            double yx = 0, yy = 1, yz = 0;
            if (zy != 0) {
                yy = 0;
                yz = -zy;
            }
            double xx = yy * zz - yz * zy, xy = yz * zx - yx * zz, xz = yx * zy - yy * zx;
            return new Vec3(0.5 + s.x * xx + s.y * yx + s.z * zx,
                    0.5 + s.x * xy + s.y * yy + s.z * zy,
                    0.5 + s.x * xz + s.y * yz + s.z * zz);
        }

        @Override
        public boolean testHit(LevelAccessor level, BlockPos pos, BlockState state, Vec3 localHit) {
            return isSideActive(state, getSide()) && super.testHit(level, pos, state, localHit);
        }

        /**
         * This does nothing here, so the caller's pose is not turned; Create's Sided rotates the
         * pose to face the slot's side.
         */
        @Override
        public void rotate(LevelAccessor level, BlockPos pos, BlockState state, PoseStack ms) {
        }
    }

    /** One of a pair of slots, told apart by {@link #isFirst()}. */
    public static abstract class Dual extends ValueBoxTransform {
        protected boolean first;

        public Dual(boolean first) {
            this.first = first;
        }

        public boolean isFirst() {
            return first;
        }

        public static Couple<ValueBoxTransform> makeSlots(Function<Boolean, ? extends Dual> factory) {
            return Couple.create(factory.apply(true), factory.apply(false));
        }
    }
}
