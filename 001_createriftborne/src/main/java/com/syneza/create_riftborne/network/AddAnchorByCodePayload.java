/*
 * Carries a console position and a typed code from client to server as a custom payload. The
 * position is encoded first and the code second, as a UTF string capped at MAX_CODE_LENGTH
 * characters.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client -&gt; server: enter a code at the console at {@code consolePos}. */
public record AddAnchorByCodePayload(BlockPos consolePos, String code) implements CustomPacketPayload {

    /**
     * The limit is passed to both writeUtf and readUtf. A longer code fails to encode on the
     * sender and fails to decode on the receiver; it is never truncated.
     */
    public static final int MAX_CODE_LENGTH = 8;

    public static final Type<AddAnchorByCodePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "add_anchor_by_code"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AddAnchorByCodePayload> STREAM_CODEC =
            StreamCodec.ofMember(AddAnchorByCodePayload::write, AddAnchorByCodePayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(consolePos);
        buf.writeUtf(code, MAX_CODE_LENGTH);
    }

    /**
     * Read order must mirror write: the position first, then the string.
     */
    private static AddAnchorByCodePayload read(RegistryFriendlyByteBuf buf) {
        return new AddAnchorByCodePayload(buf.readBlockPos(), buf.readUtf(MAX_CODE_LENGTH));
    }
}
