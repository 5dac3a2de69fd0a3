/*
 * Defines a payload with a console position, a target GlobalPos and three jump parameters: span, a
 * directional flag and distance. write flattens the target into its dimension id and block
 * position. read rebuilds a dimension ResourceKey from that id before it assembles the GlobalPos
 * again.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestAnchorPreviewPayload(
        BlockPos consolePos, GlobalPos target, int span, boolean directional, int distance
) implements CustomPacketPayload {

    public static final Type<RequestAnchorPreviewPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "request_anchor_preview"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestAnchorPreviewPayload> STREAM_CODEC =
            StreamCodec.ofMember(RequestAnchorPreviewPayload::write, RequestAnchorPreviewPayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Field order is the wire format: console pos, dimension id, target pos, span, flag, distance.
     * read must follow it exactly, or every later field is misread.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(consolePos);
        buf.writeResourceLocation(target.dimension().location());
        buf.writeBlockPos(target.pos());
        // Span and distance are VarInts, so a distance of 300 takes two bytes and a negative one
        // takes five.
        buf.writeVarInt(span);
        buf.writeBoolean(directional);
        buf.writeVarInt(distance);
    }

    private static RequestAnchorPreviewPayload read(RegistryFriendlyByteBuf buf) {
        BlockPos consolePos = buf.readBlockPos();
        var dim = net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.DIMENSION, buf.readResourceLocation());
        BlockPos pos = buf.readBlockPos();
        int span = buf.readVarInt();
        boolean directional = buf.readBoolean();
        int distance = buf.readVarInt();
        return new RequestAnchorPreviewPayload(
                consolePos, net.minecraft.core.GlobalPos.of(dim, pos), span, directional, distance);
    }
}
