/*
 * Queried on a loaded block entity to confirm that it still holds a receiver slot for a given kind
 * and channel.
 */
package com.syneza.create_riftborne.content.slipgate;

import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import net.createmod.catnip.data.Couple;

public interface SlipgateEndpoint {

    SlipgateKind slipgateKind();

    Couple<RedstoneLinkNetworkHandler.Frequency> frequencyKey();

    SlipgateChannel channelKey();

    boolean isActiveReceiver();
}
