/*
 * Defines an empty dock request carried by its type id alone, so its body on the wire is zero
 * bytes long.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Dock the tethered Skitter-Drone. Carries no data. */
public record DockSkitterPayload() implements CustomPacketPayload {

    /**
     * This is the shared value that every decode returns. Because the record has no components, it
     * equals any other instance the sender might build.
     */
    public static final DockSkitterPayload INSTANCE = new DockSkitterPayload();

    public static final Type<DockSkitterPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "dock_skitter"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DockSkitterPayload> STREAM_CODEC =
        StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
