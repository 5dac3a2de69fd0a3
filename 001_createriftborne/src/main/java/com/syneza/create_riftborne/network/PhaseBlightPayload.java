/*
 * Carries a single blight amount as a four-byte float through a one-field composite codec; no
 * position is sent.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Phase blight amount; carries no block position. */
public record PhaseBlightPayload(float blight) implements CustomPacketPayload {

    public static final Type<PhaseBlightPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "phase_blight"));

    /**
     * Encoding writes only the float, and decoding passes it straight to the record constructor,
     * so the value arrives unchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PhaseBlightPayload> STREAM_CODEC =
        StreamCodec.composite(ByteBufCodecs.FLOAT, PhaseBlightPayload::blight, PhaseBlightPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
