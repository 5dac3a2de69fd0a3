/*
 * Every fifth tick, while auto-connect is enabled and a server player holds a lead in the off
 * hand, scans every server winch in the player's level. It notes the winch the player is already
 * tethered to, even if it is out of reach, and the nearest winch whose range sphere contains the
 * player. It then calls toggleTether on that nearest winch when the switch rule allows it. All
 * state is read from the winches through serverWinches and getTetheredPlayer, and this class keeps
 * nothing between ticks.
 */
package com.syneza.create_riftborne.content.tether_winch;

import com.syneza.create_riftborne.config.RiftborneConfig;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * "Grab" a tether by holding a lead in the OFF hand: while a lead is held, the player is connected to the
 * nearest tether winch within range. The nearest winch only takes over once it's <em>meaningfully</em>
 * closer than the current one (hysteresis), or once the player has left the current winch's range, so
 * moving between several winches' spheres doesn't flicker the link back and forth between them.
 */
public final class AutoWinchConnector {
    private static final int CHECK_INTERVAL = 5;

    /** Blocks closer the nearest winch must be than the current one before it takes over. */
    private static final double SWITCH_MARGIN = 1.5;

    private AutoWinchConnector() {}

    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        if (!RiftborneConfig.TETHER_WINCH_AUTO_CONNECT.get()) return;
        // Only server players get here, and only when tickCount is a multiple of CHECK_INTERVAL,
        // so with 5 the scan runs on ticks 0, 5, 10 and so on.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % CHECK_INTERVAL != 0) return;
        if (!player.getItemInHand(InteractionHand.OFF_HAND).is(Items.LEAD)) return;

        final UUID id = player.getUUID();
        final Vec3 pos = player.position();

        TetherWinchBlockEntity current = null; // the tether this player is on, whether or not it's in reach
        TetherWinchBlockEntity nearest = null;
        double bestSq = Double.MAX_VALUE;
        for (final TetherWinchBlockEntity winch : TetherWinchBlockEntity.serverWinches()) {
            if (winch.isRemoved() || winch.getLevel() != player.level()) continue;
            if (id.equals(winch.getTetheredPlayer())) current = winch; // could be a winch we've since strayed out of
            final double range = winch.range();
            final double dsq = pos.distanceToSqr(winch.anchor());
            // Squared distances are compared, which saves a square root per winch; the strict
            // less-than keeps the first winch found when two are equally near.
            if (dsq <= range * range && dsq < bestSq) {
                bestSq = dsq;
                nearest = winch;
            }
        }
        if (nearest == null || nearest == current) return; // nothing to grab, or already on the best one in reach

        boolean switchTo = current == null; // uncontested: clamp to whatever's in reach
        if (!switchTo) {
            // Only flip if nearest is meaningfully closer to the player. Straying out of the current's
            // sphere also forces a switch to whatever's in reach.
            final double curDist = Math.sqrt(pos.distanceToSqr(current.anchor()));
            final boolean curInReach = curDist <= current.range(); // `nearest` is always in reach here
            // Example with SWITCH_MARGIN 1.5: with the current winch 6 blocks away and in reach, a
            // nearest winch at 5 gives 6.5, which is not under 6, so there is no switch; a nearest
            // winch at 4 gives 5.5 and switches.
            switchTo = !curInReach || Math.sqrt(bestSq) + SWITCH_MARGIN < curDist; // hysteresis
        }

        if (switchTo) {
            nearest.toggleTether(player);
            final Vec3 a = nearest.anchor();
            // Passing null as the player leaves no one out of hearing the sound, which plays at
            // the new winch's anchor.
            player.level().playSound(null, a.x, a.y, a.z, SoundEvents.LEASH_KNOT_PLACE, SoundSource.BLOCKS, 0.7f, 1.2f);
        }
    }
}
