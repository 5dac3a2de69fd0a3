/*
 * Defines a payload that carries a block position, an anchor name and a public flag. write and
 * read encode them in exactly that order.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SetAnchorNamePayload(BlockPos pos, String name, boolean isPublic)
        implements CustomPacketPayload {

    /**
     * Character cap for the name, shared by write and read. A 33-character name fails to encode,
     * and an incoming string past the cap fails to decode.
     */
    public static final int MAX_NAME_LENGTH = 32;

    public static final Type<SetAnchorNamePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_riftborne", "set_anchor_name"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SetAnchorNamePayload> STREAM_CODEC =
            StreamCodec.ofMember(SetAnchorNamePayload::write, SetAnchorNamePayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeUtf(name, MAX_NAME_LENGTH);
        // The flag follows the variable-length name, so read can reach it only after it has
        // consumed the whole string.
        buf.writeBoolean(isPublic);
    }

    private static SetAnchorNamePayload read(RegistryFriendlyByteBuf buf) {
        return new SetAnchorNamePayload(
                buf.readBlockPos(),
                buf.readUtf(MAX_NAME_LENGTH),
                buf.readBoolean()
        );
    }
}
