/* Stand-in for NeoForge's FluidUtil: moves fluid between item containers and fluid handlers. */
package net.neoforged.neoforge.fluids;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

public final class FluidUtil {
    private FluidUtil() {
    }

    /** The fluid handler of a stack (see Capabilities.FluidHandler.ITEM). */
    public static Optional<IFluidHandlerItem> getFluidHandler(ItemStack stack) {
        return Optional.ofNullable(Capabilities.FluidHandler.ITEM.getCapability(stack, null));
    }

    /** Drains one of the container into the destination; the result holds the emptied container. */
    public static FluidActionResult tryEmptyContainer(ItemStack container, IFluidHandler destination, int maxAmount, @Nullable Player player, boolean doDrain) {
        return getFluidHandler(container.copyWithCount(1))
                .map(handler -> tryFluidTransfer(destination, handler, maxAmount, doDrain).isEmpty() ? FluidActionResult.FAILURE : new FluidActionResult(handler.getContainer()))
                .orElse(FluidActionResult.FAILURE);
    }

    /** Fills one of the container from the source; the result holds the filled container. */
    public static FluidActionResult tryFillContainer(ItemStack container, IFluidHandler source, int maxAmount, @Nullable Player player, boolean doFill) {
        return getFluidHandler(container.copyWithCount(1))
                .map(handler -> tryFluidTransfer(handler, source, maxAmount, doFill).isEmpty() ? FluidActionResult.FAILURE : new FluidActionResult(handler.getContainer()))
                .orElse(FluidActionResult.FAILURE);
    }

    /** Moves up to maxAmount from source to destination; returns what moved (or would move). */
    public static FluidStack tryFluidTransfer(IFluidHandler destination, IFluidHandler source, int maxAmount, boolean doTransfer) {
        FluidStack drainable = source.drain(maxAmount, IFluidHandler.FluidAction.SIMULATE);
        if (drainable.isEmpty()) return FluidStack.EMPTY;
        int fillable = destination.fill(drainable, IFluidHandler.FluidAction.SIMULATE);
        if (fillable <= 0) return FluidStack.EMPTY;
        if (!doTransfer) return drainable.copyWithAmount(fillable);
        FluidStack drained = source.drain(drainable.copyWithAmount(fillable), IFluidHandler.FluidAction.EXECUTE);
        destination.fill(drained, IFluidHandler.FluidAction.EXECUTE);
        return drained;
    }

    /** Empties the held container into the block's fluid handler, else fills it from there; the held stack is updated. */
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, Level level, BlockPos pos, @Nullable Direction side) {
        IFluidHandler handler = Capabilities.FluidHandler.BLOCK.getCapability(level, pos, null, null, side);
        return handler != null && interactWithFluidHandler(player, hand, handler);
    }

    /** Empties the held container into the handler, else fills it from there; the held stack is updated. */
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, IFluidHandler handler) {
        ItemStack held = player.getItemInHand(hand);
        if (held.isEmpty()) return false;
        FluidActionResult result = tryEmptyContainer(held, handler, Integer.MAX_VALUE, player, true);
        if (!result.isSuccess()) result = tryFillContainer(held, handler, Integer.MAX_VALUE, player, true);
        if (!result.isSuccess()) return false;
        if (held.getCount() == 1) {
            player.setItemInHand(hand, result.getResult());
        } else {
            held.shrink(1);
            ItemHandlerHelper.giveItemToPlayer(player, result.getResult());
        }
        return true;
    }
}
