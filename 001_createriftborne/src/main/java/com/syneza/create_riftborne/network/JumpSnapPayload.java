/*
 * Carries a list of ship UUIDs sent after a jump. The collection codec writes a VarInt count
 * followed by each UUID, and decodes into a fresh ArrayList.
 */
package com.syneza.create_riftborne.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells clients to snap each listed ship to its current pose after a rift jump.
 */
public record JumpSnapPayload(List<UUID> shipIds) implements CustomPacketPayload {

    public static final Type<JumpSnapPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "jump_snap"));

    public static final StreamCodec<RegistryFriendlyByteBuf, JumpSnapPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.collection(ArrayList::new, UUIDUtil.STREAM_CODEC), JumpSnapPayload::shipIds,
            JumpSnapPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
