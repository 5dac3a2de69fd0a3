/*
 * Defines a payload that pairs a console block position with a new ship name. Its hand-written
 * codec writes the position and then the length-limited name, and read must consume them in that
 * same order.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RenameShipPayload(BlockPos consolePos, String name) implements CustomPacketPayload {

    /**
     * Cap on the name in characters, used by both write and read. A longer name makes encoding
     * throw, and a longer incoming string makes decoding throw.
     */
    public static final int MAX_NAME_LENGTH = 32;

    public static final Type<RenameShipPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_riftborne", "rename_ship"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RenameShipPayload> STREAM_CODEC =
            StreamCodec.ofMember(RenameShipPayload::write, RenameShipPayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(consolePos);
        buf.writeUtf(name, MAX_NAME_LENGTH);
    }

    private static RenameShipPayload read(RegistryFriendlyByteBuf buf) {
        return new RenameShipPayload(buf.readBlockPos(), buf.readUtf(MAX_NAME_LENGTH));
    }
}
