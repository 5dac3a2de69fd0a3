/*
 * Defines a payload with a console position and a jump distance. Paired write and read methods
 * encode it, and they must agree on field order.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SelectDirectionalJumpPayload(BlockPos consolePos, int distance)
        implements CustomPacketPayload {

    public static final Type<SelectDirectionalJumpPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_riftborne", "select_directional_jump"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SelectDirectionalJumpPayload> STREAM_CODEC =
            StreamCodec.ofMember(SelectDirectionalJumpPayload::write, SelectDirectionalJumpPayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(consolePos);
        // Distance goes as a VarInt: 64 fits in one byte, 1000 needs two, and any negative value
        // takes the full five bytes. Its range is not restricted here.
        buf.writeVarInt(distance);
    }

    private static SelectDirectionalJumpPayload read(RegistryFriendlyByteBuf buf) {
        return new SelectDirectionalJumpPayload(buf.readBlockPos(), buf.readVarInt());
    }
}
