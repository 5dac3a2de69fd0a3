/*
 * Defines an empty message whose meaning is its type id alone. The unit codec writes no bytes and
 * decodes every message to the shared instance.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Detach the Skitter-Drone's tether. Carries no data. */
public record DetachTetherPayload() implements CustomPacketPayload {

    public static final DetachTetherPayload INSTANCE = new DetachTetherPayload();

    public static final Type<DetachTetherPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "detach_tether"));

    /**
     * StreamCodec.unit returns INSTANCE on decode without reading anything, and on encode rejects
     * a value not equal to it. Every instance of this component-less record is equal, so any of
     * them passes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DetachTetherPayload> STREAM_CODEC =
        StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
