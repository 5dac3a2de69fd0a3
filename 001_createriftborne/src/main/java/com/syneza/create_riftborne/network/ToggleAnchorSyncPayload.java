/*
 * Carries a console block position and an on/off sync flag as a custom network payload:
 * STREAM_CODEC hands encoding to write and decoding to read, and type returns the fixed TYPE id
 * the payload is known by.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ToggleAnchorSyncPayload(BlockPos consolePos, boolean sync) implements CustomPacketPayload {

    public static final Type<ToggleAnchorSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_riftborne", "toggle_anchor_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleAnchorSyncPayload> STREAM_CODEC =
            StreamCodec.ofMember(ToggleAnchorSyncPayload::write, ToggleAnchorSyncPayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(consolePos);
        buf.writeBoolean(sync);
    }

    /**
     * Reads the position before the flag, matching the order write uses; changing the order on
     * only one side would make the flag be read from the position's bytes.
     */
    private static ToggleAnchorSyncPayload read(RegistryFriendlyByteBuf buf) {
        return new ToggleAnchorSyncPayload(buf.readBlockPos(), buf.readBoolean());
    }
}
