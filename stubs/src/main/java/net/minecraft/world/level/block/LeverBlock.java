/* Stand-in for Minecraft's LeverBlock: using it flips it on or off; while on it powers its neighbours and strongly its support. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

public class LeverBlock extends FaceAttachedHorizontalDirectionalBlock {
    public LeverBlock(Properties properties) {
        super(properties);
        registerDefaults();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            BlockState pulled = state.cycle(BlockStateProperties.POWERED);
            level.setBlock(pos, pulled, UPDATE_ALL);
            updateNeighbours(pulled, level, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
