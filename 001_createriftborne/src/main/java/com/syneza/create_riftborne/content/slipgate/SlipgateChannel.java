/*
 * A slipgate link key: the owner's UUID paired with the gate's two-part frequency.
 */
package com.syneza.create_riftborne.content.slipgate;

import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import java.util.UUID;

import net.createmod.catnip.data.Couple;

public record SlipgateChannel(UUID owner, Couple<RedstoneLinkNetworkHandler.Frequency> frequency) {
}
