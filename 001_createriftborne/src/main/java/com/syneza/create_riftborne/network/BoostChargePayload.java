/*
 * Carries an entity id and a charge value, each encoded as a varint by a composite codec in that
 * order and decoded through the record constructor.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A boost's charge for the entity {@code entityId}. */
public record BoostChargePayload(int entityId, int charge) implements CustomPacketPayload {

    public static final Type<BoostChargePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "boost_charge"));

    /**
     * The composite codec writes the fields in the listed order and passes the decoded values to
     * the constructor in that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BoostChargePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BoostChargePayload::entityId,
            ByteBufCodecs.VAR_INT, BoostChargePayload::charge,
            BoostChargePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
