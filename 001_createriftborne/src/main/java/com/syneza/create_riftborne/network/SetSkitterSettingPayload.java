/*
 * Defines a payload of three integers: an entity id, a setting number and its value. A composite
 * codec encodes each as a VarInt, in declaration order.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SetSkitterSettingPayload(int entityId, int setting, int value)
        implements CustomPacketPayload {

    public static final Type<SetSkitterSettingPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_riftborne", "set_skitter_setting"));

    /**
     * Nothing here checks which setting numbers or values are meaningful. The codec round-trips
     * any int, and each negative one costs five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetSkitterSettingPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, SetSkitterSettingPayload::entityId,
                    ByteBufCodecs.VAR_INT, SetSkitterSettingPayload::setting,
                    ByteBufCodecs.VAR_INT, SetSkitterSettingPayload::value,
                    SetSkitterSettingPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
