/* Stand-in for Minecraft's BlockPlaceContext: a use-on context for placing a block, which lands next to the clicked face. */
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;

    /** A replaceable clicked block (air, a liquid) is replaced; otherwise the block lands against the clicked face. */
    public BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        relativePos = level.getBlockState(hit.getBlockPos()).canBeReplaced() ? hit.getBlockPos() : hit.getBlockPos().relative(hit.getDirection());
    }

    /** The block may go where it lands: that spot is replaceable. */
    public boolean canPlace() {
        return getLevel().getBlockState(relativePos).canBeReplaced();
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    @Override
    public BlockPos getClickedPos() {
        return relativePos;
    }

    /** The direction the placer looks along most: from its view vector, else down. */
    public Direction getNearestLookingDirection() {
        Player player = getPlayer();
        return player == null ? Direction.DOWN : Direction.getNearest(player.getViewVector(1));
    }
}
