/* Stand-in for Minecraft's WallBlock: a wall post (the stand-in keeps no side connections). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Only up and waterlogged here; Minecraft's wall also has four side-connection properties.
 */
public class WallBlock extends Block implements SimpleWaterloggedBlock {
    public WallBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.UP, true).setValue(BlockStateProperties.WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.UP, BlockStateProperties.WATERLOGGED);
    }
}
