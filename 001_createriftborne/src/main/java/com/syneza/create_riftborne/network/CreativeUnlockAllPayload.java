/*
 * Carries one entity id as a varint for a creative unlock-all request. It is registered under the
 * channel path "skitter_creative_unlock_all".
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Creative "unlock all" request for the skitter {@code entityId}. */
public record CreativeUnlockAllPayload(int entityId) implements CustomPacketPayload {

    public static final Type<CreativeUnlockAllPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "skitter_creative_unlock_all"));

    /**
     * The single varint field is the entire payload body.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CreativeUnlockAllPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CreativeUnlockAllPayload::entityId,
            CreativeUnlockAllPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
