package com.syneza.create_riftborne.multiblock;

import com.simibubi.create.AllItems;
import com.simibubi.create.content.logistics.box.PackageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Right-click-with-cardboard-while-sneaking packaging, shared by assemblers.
 *
 * <p>Packers take the blocks they find, clear them, and deliver ordinary {@link PackageItem} boxes
 * (at most nine stacks each) to the player with a {@link SoundEvents#BUNDLE_INSERT} confirm.
 */
public final class MultiblockPackaging {

    /** A box holds at most nine stacks. */
    private static final int PACKAGE_SLOTS = 9;

    private MultiblockPackaging() {}

    /** True when the player is sneaking with a cardboard stack in hand: the universal box-pack gesture. */
    public static boolean isPackClick(PlayerInteractEvent.RightClickBlock event) {
        return event.getEntity().isShiftKeyDown() && event.getItemStack().is(AllItems.CARDBOARD.get());
    }

    /** Cancels the vanilla interaction and, server-side, hands the level to {@code pack} for scanning. */
    public static void accept(PlayerInteractEvent.RightClickBlock event, Consumer<ServerLevel> pack) {
        Level level = event.getLevel();
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
        if (level instanceof ServerLevel server) pack.accept(server);
    }

    /** Removes the block at {@code pos}, counting its item form (if any) and clearing the position. */
    public static void take(ServerLevel server, BlockPos pos, BlockState state, Map<Item, Integer> counts) {
        Item item = state.getBlock().asItem();
        if (item != Items.AIR) counts.merge(item, 1, Integer::sum);
        server.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Consumes one cardboard from {@code cardboard}, hands over the package boxes, and confirms. */
    public static void deliver(ServerLevel server, Player player, BlockPos at,
                               ItemStack cardboard, Map<Item, Integer> counts) {
        if (!player.getAbilities().instabuild) cardboard.shrink(1);

        // Split each count into stacks no larger than the item's max stack size; nine stacks per box.
        List<ItemStack> stacks = new ArrayList<>();
        for (var entry : counts.entrySet()) {
            int remaining = entry.getValue();
            int max = new ItemStack(entry.getKey()).getMaxStackSize();
            while (remaining > 0) {
                int n = Math.min(remaining, max);
                stacks.add(new ItemStack(entry.getKey(), n));
                remaining -= n;
            }
        }
        for (int i = 0; i < stacks.size(); i += PACKAGE_SLOTS) {
            List<ItemStack> group = new ArrayList<>(stacks.subList(i, Math.min(i + PACKAGE_SLOTS, stacks.size())));
            ItemStack box = PackageItem.containing(group);
            if (!player.getInventory().add(box)) player.drop(box, false);
        }
        server.playSound(null, at, SoundEvents.BUNDLE_INSERT, SoundSource.BLOCKS, 0.9f, 0.9f);
    }
}
