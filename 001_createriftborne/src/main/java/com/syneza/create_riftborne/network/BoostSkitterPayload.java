/*
 * Carries a single entity id as a varint. The composite codec encodes it and decodes it back into
 * a new record through the constructor.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Boost the skitter with the entity id {@code entityId}. */
public record BoostSkitterPayload(int entityId) implements CustomPacketPayload {

    public static final Type<BoostSkitterPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "boost_skitter"));

    /**
     * There is one field, so the wire format is just the varint id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BoostSkitterPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BoostSkitterPayload::entityId,
            BoostSkitterPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
