/*
 * Defines a payload that carries a single entity id under the create_riftborne:release_fold type,
 * encoded by a one-field composite codec.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ReleaseFoldPayload(int entityId) implements CustomPacketPayload {

    public static final Type<ReleaseFoldPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_riftborne", "release_fold"));

    /**
     * The id is a VarInt, so an id below 128 takes one byte. Decoding reads it and passes it
     * straight to the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReleaseFoldPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ReleaseFoldPayload::entityId,
                    ReleaseFoldPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
