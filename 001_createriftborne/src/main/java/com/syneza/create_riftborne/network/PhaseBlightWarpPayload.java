/*
 * Sends a phase-blight-warp channel pulse as a float followed by a boolean, five bytes in total,
 * through a composite codec that writes the fields in listed order. The layout is identical to
 * HealChannelPayload's, so only the type id tells the two apart.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Held-channel pulse for the phase blight warp card: {@code punch == false}
 * is a held pulse with {@code progress} as the hold progress;
 * {@code punch == true} is a single punch pulse.
 */
public record PhaseBlightWarpPayload(float progress, boolean punch) implements CustomPacketPayload {

    public static final Type<PhaseBlightWarpPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "phase_blight_warp"));

    /**
     * progress is written even for punch pulses, because the codec always writes both fields. The
     * receiver decides whether to use it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PhaseBlightWarpPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.FLOAT, PhaseBlightWarpPayload::progress,
            ByteBufCodecs.BOOL,  PhaseBlightWarpPayload::punch,
            PhaseBlightWarpPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
