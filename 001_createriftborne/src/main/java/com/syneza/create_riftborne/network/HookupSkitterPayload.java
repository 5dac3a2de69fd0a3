/*
 * Carries a single block position for a hook-up request. The composite codec delegates to
 * BlockPos.STREAM_CODEC and rebuilds the record from that one value.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Hook a Skitter-Drone onto a target block. The payload only names the
 *  target block. */
public record HookupSkitterPayload(BlockPos targetPos) implements CustomPacketPayload {

    public static final Type<HookupSkitterPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "hookup_skitter"));

    /**
     * The position is packed into one long, so the message body is eight bytes wide whatever the
     * coordinates.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HookupSkitterPayload> STREAM_CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC, HookupSkitterPayload::targetPos,
            HookupSkitterPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
