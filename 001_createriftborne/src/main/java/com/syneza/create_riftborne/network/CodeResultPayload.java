/*
 * Reports back whether a code entered at the console at a given position succeeded. The payload
 * encodes the position followed by a boolean, and read rebuilds it in the same order.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Whether the code entered at the console at {@code consolePos} succeeded. */
public record CodeResultPayload(BlockPos consolePos, boolean success) implements CustomPacketPayload {

    public static final Type<CodeResultPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "code_result"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CodeResultPayload> STREAM_CODEC =
            StreamCodec.ofMember(CodeResultPayload::write, CodeResultPayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The position comes first so the receiver can tie the result to that console. read relies on
     * this order.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(consolePos);
        buf.writeBoolean(success);
    }

    private static CodeResultPayload read(RegistryFriendlyByteBuf buf) {
        return new CodeResultPayload(buf.readBlockPos(), buf.readBoolean());
    }
}
