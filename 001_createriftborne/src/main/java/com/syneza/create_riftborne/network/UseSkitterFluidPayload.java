/*
 * Carries a single entity id as a custom network payload, encoded and decoded by STREAM_CODEC
 * under the fixed TYPE id.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UseSkitterFluidPayload(int entityId) implements CustomPacketPayload {

    public static final Type<UseSkitterFluidPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_riftborne", "use_skitter_fluid"));

    /**
     * The id is written as a variable-length integer, so small non-negative ids take fewer bytes
     * than a fixed four-byte int; decoding passes it straight to the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UseSkitterFluidPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, UseSkitterFluidPayload::entityId,
                    UseSkitterFluidPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
