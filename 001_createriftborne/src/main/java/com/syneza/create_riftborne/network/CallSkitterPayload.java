/*
 * Signals a skitter call with no data. The unit codec writes nothing and always decodes to the
 * shared INSTANCE.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Call the player's skitter; carries no data. */
public record CallSkitterPayload() implements CustomPacketPayload {

    /**
     * The record has no components, so all instances are equal and one shared instance serves both
     * encoding and decoding.
     */
    public static final CallSkitterPayload INSTANCE = new CallSkitterPayload();

    public static final Type<CallSkitterPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "call_skitter"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CallSkitterPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
