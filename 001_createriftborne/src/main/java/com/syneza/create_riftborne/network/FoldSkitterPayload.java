/*
 * Names one entity by id for a fold request. The single-field composite codec writes the id as a
 * VarInt and reads it back into a new record.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Fold the Skitter-Drone with the given entity id. */
public record FoldSkitterPayload(int entityId) implements CustomPacketPayload {

    public static final Type<FoldSkitterPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "fold_skitter"));

    /**
     * A VarInt uses one byte for ids 0 to 127 and grows to at most five bytes. A negative id
     * always costs five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FoldSkitterPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FoldSkitterPayload::entityId,
            FoldSkitterPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
