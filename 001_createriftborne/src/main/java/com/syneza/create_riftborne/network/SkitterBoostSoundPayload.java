/*
 * Defines a payload that carries one entity id under the create_riftborne:skitter_boost_sound
 * type. The body is just that id, so the type alone tells receivers which event it is.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SkitterBoostSoundPayload(int entityId) implements CustomPacketPayload {

    public static final Type<SkitterBoostSoundPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_riftborne", "skitter_boost_sound"));

    /**
     * The body is a single VarInt field: ids under 128 encode in one byte, and ids up to 16383 in
     * two.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SkitterBoostSoundPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, SkitterBoostSoundPayload::entityId,
                    SkitterBoostSoundPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
