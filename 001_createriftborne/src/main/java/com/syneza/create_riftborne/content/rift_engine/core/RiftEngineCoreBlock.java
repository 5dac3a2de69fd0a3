/*
 * Block for the rift engine core, a kinetic block on the Y axis that passes the drive column's
 * rotation through shafts at its top and bottom. All the core's work (the orb, the cooldown, fan
 * cooling and loaded resources) happens in RiftEngineCoreBlockEntity; the block supplies the block
 * entity and its kinetic wiring, takes a Corrupted Shard (the interdimensional upgrade) and resource
 * blocks by hand, and on removal drops what it holds and, while cooling down, bursts without
 * breaking blocks. Create's mechanical arm recognises it through RiftEngineCoreArmPointType.
 */
package com.syneza.create_riftborne.content.rift_engine.core;

import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.rift_engine.jump.CrossDimJumps;
import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class RiftEngineCoreBlock extends KineticBlock implements IBE<RiftEngineCoreBlockEntity> {

    public RiftEngineCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return Direction.Axis.Y;
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return face.getAxis() == Direction.Axis.Y;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof RiftEngineCoreBlockEntity core))
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // A Corrupted Shard upgrades the core for interdimensional jumps, once.
        if (stack.is(RiftborneItems.CORRUPTED_SHARD.get()) && !core.isInterdimensional()) {
            if (!level.isClientSide) {
                core.setInterdimensional(true);
                if (!player.isCreative()) stack.shrink(1);
                level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.7f, 1.4f);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // An upgraded core takes one of each accepted resource by hand, as the arm loads it; a
        // duplicate is left in the hand, ending the click so it isn't placed, and a non-resource passes on.
        if (core.isInterdimensional() && CrossDimJumps.isAcceptedResource(stack)) {
            if (core.hasLoaded(stack.getItem())) return ItemInteractionResult.CONSUME;
            if (!level.isClientSide) {
                core.tryLoadResource(stack);
                if (!player.isCreative()) stack.shrink(1);
                level.playSound(null, pos, SoundEvents.STONE_PLACE, SoundSource.BLOCKS, 0.8f, 1.0f);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a real replacement empties the core; a state change of the same block keeps it.
        if (!level.isClientSide && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof RiftEngineCoreBlockEntity core) {
            for (ItemStack loaded : core.removeAllLoaded()) Block.popResource(level, pos, loaded);
            if (core.isOnCooldown())
                level.explode(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        RiftborneConfig.CORE_EXPLOSION_POWER.get().floatValue(), Level.ExplosionInteraction.NONE);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public Class<RiftEngineCoreBlockEntity> getBlockEntityClass() {
        return RiftEngineCoreBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends RiftEngineCoreBlockEntity> getBlockEntityType() {
        return RiftborneBlockEntities.RIFT_ENGINE_CORE.get();
    }
}
