/*
 * Defines a payload with one entity id. Only its create_riftborne:skitter_hatch_open type tells it
 * apart from the other single-id payloads.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SkitterHatchOpenPayload(int entityId) implements CustomPacketPayload {

    public static final Type<SkitterHatchOpenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_riftborne", "skitter_hatch_open"));

    /**
     * A composite of one VarInt field: encode writes entityId, and decode reads it back and calls
     * the record constructor. An id of 300 takes two bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SkitterHatchOpenPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, SkitterHatchOpenPayload::entityId,
                    SkitterHatchOpenPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
