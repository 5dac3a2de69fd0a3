/* Stand-in for Create's AbstractFunnelBlock: the base of funnel blocks, which face away from the block they are attached to and pass items into it. */
package com.simibubi.create.content.logistics.funnel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public abstract class AbstractFunnelBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public AbstractFunnelBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
        super.createBlockStateDefinition(builder);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    /** Offers a stack to the funnel at pos, which passes it to the item handler of the block behind it; returns what was not taken. */
    public static ItemStack tryInsert(Level level, BlockPos pos, ItemStack toInsert, boolean simulate) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof AbstractFunnelBlock)) return toInsert;
        Direction facing = state.getValue(FACING);
        IItemHandler target = level.getCapability(Capabilities.ItemHandler.BLOCK, pos.relative(facing.getOpposite()), facing);
        return target == null ? toInsert : ItemHandlerHelper.insertItem(target, toInsert, simulate);
    }
}
