/*
 * Defines a payload with no fields. Its presence alone is the message, identified by the
 * create_riftborne:tether_attached type.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TetherAttachedPayload() implements CustomPacketPayload {

    public static final TetherAttachedPayload INSTANCE = new TetherAttachedPayload();

    public static final Type<TetherAttachedPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_riftborne", "tether_attached"));

    /**
     * unit writes nothing and always decodes to INSTANCE. Encoding checks equality with INSTANCE,
     * which every instance of this empty record satisfies.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TetherAttachedPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
