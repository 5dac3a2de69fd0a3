/* Stand-in for Minecraft's ButtonBlock: using it presses it, powering like a lever, until it releases after its ticks. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

public class ButtonBlock extends FaceAttachedHorizontalDirectionalBlock {
    private final int ticksToStayPressed;

    public ButtonBlock(int ticksToStayPressed, Properties properties) {
        super(properties);
        this.ticksToStayPressed = ticksToStayPressed;
        registerDefaults();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (state.getValue(BlockStateProperties.POWERED)) return InteractionResult.CONSUME;
        if (!level.isClientSide()) {
            // Minecraft's button also plays its click sound and emits a game event when pressed;
            // this stub does neither.
            setPowered(state.setValue(BlockStateProperties.POWERED, true), level, pos);
            level.scheduleTick(pos, this, ticksToStayPressed);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.getValue(BlockStateProperties.POWERED)) setPowered(state.setValue(BlockStateProperties.POWERED, false), level, pos);
    }

    private void setPowered(BlockState state, Level level, BlockPos pos) {
        level.setBlock(pos, state, UPDATE_ALL);
        updateNeighbours(state, level, pos);
    }
}
