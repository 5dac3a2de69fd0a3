/*
 * Defines a payload that carries an allow flag tied to a console position. The codec writes the
 * position as a packed long and the flag as one byte, so the body is always nine bytes.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SetAllowBlockedJumpsPayload(net.minecraft.core.BlockPos consolePos, boolean allow)
        implements CustomPacketPayload {

    public static final Type<SetAllowBlockedJumpsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_riftborne", "set_allow_blocked_jumps"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SetAllowBlockedJumpsPayload> STREAM_CODEC =
            StreamCodec.ofMember(SetAllowBlockedJumpsPayload::write, SetAllowBlockedJumpsPayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(consolePos);
        buf.writeBoolean(allow);
    }

    /**
     * Reading takes the position before the boolean, matching write, and reads the boolean from a
     * single byte.
     */
    private static SetAllowBlockedJumpsPayload read(RegistryFriendlyByteBuf buf) {
        return new SetAllowBlockedJumpsPayload(buf.readBlockPos(), buf.readBoolean());
    }
}
