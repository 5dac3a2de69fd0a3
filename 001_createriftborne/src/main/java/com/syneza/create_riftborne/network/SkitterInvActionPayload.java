/*
 * Defines a payload of an entity id, a slot index and a mode. A composite codec encodes them as
 * three VarInts, in that order.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SkitterInvActionPayload(int entityId, int slotIndex, int mode) implements CustomPacketPayload {

    /**
     * Named mode values. The codec accepts any int, so nothing here limits mode to 0 or 1.
     */
    public static final int MODE_KEEP_ZONE = 0;
    public static final int MODE_FLUID     = 1;

    public static final Type<SkitterInvActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_riftborne", "skitter_inv_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SkitterInvActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, SkitterInvActionPayload::entityId,
                    ByteBufCodecs.VAR_INT, SkitterInvActionPayload::slotIndex,
                    ByteBufCodecs.VAR_INT, SkitterInvActionPayload::mode,
                    SkitterInvActionPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
