/*
 * Carries an entity id and a colour id in one message. The composite codec writes the two fields
 * in the listed order and rebuilds the record through its canonical constructor.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Apply a dye colour to a Skitter's leg. */
public record DyeSkitterLegPayload(int entityId, int colorId) implements CustomPacketPayload {

    public static final Type<DyeSkitterLegPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "dye_skitter_leg"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DyeSkitterLegPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DyeSkitterLegPayload::entityId,
            ByteBufCodecs.INT,     DyeSkitterLegPayload::colorId,
            DyeSkitterLegPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
