/*
 * Server-side right-click handler that gives an unowned slipgate an owner. The first real player
 * who clicks one of its frequency slots is recorded by UUID and name. The event is never
 * cancelled, so the usual slot interaction still runs after the claim.
 */
package com.syneza.create_riftborne.content.slipgate;

import com.simibubi.create.AllItems;
import com.simibubi.create.content.redstone.link.LinkBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.utility.RaycastHelper;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class SlipgateOwnerClaim {

    private SlipgateOwnerClaim() {
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        Player player = event.getEntity();
        // Nothing is claimed on the client, by fake players, by sneaking players or by spectators.
        if (level.isClientSide || player instanceof FakePlayer || player.isShiftKeyDown()
            || player.isSpectator())
            return;
        if (!(level.getBlockEntity(event.getPos()) instanceof AbstractSlipgateBlockEntity gate)
            || gate.getOwner() != null)
            return;

        ItemStack held = player.getItemInHand(event.getHand());
        // Clicks with a linked controller or a wrench are left to those items and never claim.
        if (AllItems.LINKED_CONTROLLER.isIn(held) || AllItems.WRENCH.isIn(held))
            return;

        LinkBehaviour link = BlockEntityBehaviour.get(level, event.getPos(), LinkBehaviour.TYPE);
        // Traces the player's view again, up to 10 blocks, to find the exact click point, then
        // tests that point against both frequency slots; missing link behaviour or no hit means no
        // claim.
        BlockHitResult ray = RaycastHelper.rayTraceRange(level, player, 10);
        if (link == null || ray == null)
            return;
        if (link.testHit(true, ray.getLocation()) || link.testHit(false, ray.getLocation()))
            gate.setOwner(player.getUUID(), player.getGameProfile().getName());
    }
}
