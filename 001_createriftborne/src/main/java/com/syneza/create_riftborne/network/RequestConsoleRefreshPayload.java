/*
 * Defines a payload with a console position and a showAll flag. A small hand-written codec writes
 * the position as one packed long and the flag as a single byte.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestConsoleRefreshPayload(net.minecraft.core.BlockPos consolePos, boolean showAll)
        implements CustomPacketPayload {

    public static final Type<RequestConsoleRefreshPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_riftborne", "request_console_refresh"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestConsoleRefreshPayload> STREAM_CODEC =
            StreamCodec.ofMember(RequestConsoleRefreshPayload::write, RequestConsoleRefreshPayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Write and read must keep the same order, position first and then the flag. If either side is
     * swapped, the boolean is read from the position's bytes.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(consolePos);
        buf.writeBoolean(showAll);
    }

    private static RequestConsoleRefreshPayload read(RegistryFriendlyByteBuf buf) {
        return new RequestConsoleRefreshPayload(buf.readBlockPos(), buf.readBoolean());
    }
}
