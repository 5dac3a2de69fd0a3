/*
 * Carries a float progress value and a punch flag as a custom network payload, encoded and decoded
 * by STREAM_CODEC under the fixed TYPE id.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WarpEffectPayload(float progress, boolean punch) implements CustomPacketPayload {

    public static final Type<WarpEffectPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_riftborne", "warp_effect"));

    /**
     * Writes progress as a four-byte float, then punch as a boolean; no range is checked, so any
     * float value round-trips unchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WarpEffectPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.FLOAT, WarpEffectPayload::progress,
                    ByteBufCodecs.BOOL, WarpEffectPayload::punch,
                    WarpEffectPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
