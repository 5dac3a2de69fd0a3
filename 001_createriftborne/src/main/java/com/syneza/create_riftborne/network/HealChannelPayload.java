/*
 * Sends a heal-card channel pulse as a float followed by a boolean, five bytes in total, through a
 * composite codec that writes the fields in listed order. Its type id differs from
 * PhaseBlightWarpPayload's, so the two identical layouts still reach separate handlers.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Held-channel pulse for the heal card. Same layout as
 * {@link PhaseBlightWarpPayload}: {@code progress} is the hold progress and
 * {@code punch} marks a single punch pulse instead of a held one.
 */
public record HealChannelPayload(float progress, boolean punch) implements CustomPacketPayload {

    public static final Type<HealChannelPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "heal_channel"));

    /**
     * Reordering these two pairs changes the wire layout. Sender and receiver share this one
     * codec, so both sides change together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HealChannelPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.FLOAT, HealChannelPayload::progress,
            ByteBufCodecs.BOOL,  HealChannelPayload::punch,
            HealChannelPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
