/*
 * Defines a payload that carries only a console block position. The create_riftborne:scan_anchors
 * type tells it apart from the other payloads that have the same position-only body.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ScanAnchorsPayload(BlockPos consolePos) implements CustomPacketPayload {

    public static final Type<ScanAnchorsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_riftborne", "scan_anchors"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ScanAnchorsPayload> STREAM_CODEC =
            StreamCodec.ofMember(ScanAnchorsPayload::write, ScanAnchorsPayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The whole body is the position packed into one long, so the encoded body is always eight
     * bytes.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(consolePos);
    }

    private static ScanAnchorsPayload read(RegistryFriendlyByteBuf buf) {
        return new ScanAnchorsPayload(buf.readBlockPos());
    }
}
