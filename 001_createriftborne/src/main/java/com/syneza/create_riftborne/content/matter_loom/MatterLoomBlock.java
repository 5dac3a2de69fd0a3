/*
 * Block for the Matter Loom. It is a horizontal kinetic block whose shaft enters at the back, with
 * the filter slot on the front face. The CREATABLE tag decides which blocks the loom may print.
 * Using it with Primordium feeds one item into the block entity's fuel slot; a sneaking click with
 * an empty hand clears the print target. Breaking it drops the fuel and printed blocks.
 */
package com.syneza.create_riftborne.content.matter_loom;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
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

public class MatterLoomBlock extends HorizontalKineticBlock implements IBE<MatterLoomBlockEntity> {

    /** Blocks the loom is allowed to print; checked by MatterLoomBlockEntity.canPrint. */
    public static final TagKey<Block> CREATABLE = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "matter_loom_creatable"));

    public MatterLoomBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(HORIZONTAL_FACING).getAxis();
    }

    /** The shaft enters at the back, opposite the filter slot. */
    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return face == state.getValue(HORIZONTAL_FACING).getOpposite();
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.is(RiftborneItems.PRIMORDIUM.get())) {
            if (level.isClientSide) return ItemInteractionResult.SUCCESS;
            MatterLoomBlockEntity be = getBlockEntity(level, pos);
            // One item per click; creative players keep theirs.
            if (be == null || !be.insertFuel(stack.copyWithCount(1))) return ItemInteractionResult.FAIL;
            if (!player.isCreative()) stack.shrink(1);
            return ItemInteractionResult.CONSUME;
        }
        if (stack.isEmpty() && player.isShiftKeyDown()) {
            if (!level.isClientSide) withBlockEntityDo(level, pos, MatterLoomBlockEntity::clearTarget);
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a real replacement drops the inventories; a state change of the same block keeps them.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof MatterLoomBlockEntity be)
            be.dropContents();
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public Class<MatterLoomBlockEntity> getBlockEntityClass() {
        return MatterLoomBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends MatterLoomBlockEntity> getBlockEntityType() {
        return RiftborneBlockEntities.MATTER_LOOM.get();
    }
}
