/*
 * Defines a payload that names a console position and a chosen anchor position in a given
 * dimension. On write, the anchor's GlobalPos is flattened into a dimension id and a block
 * position. read reverses this, so the two methods share one field order.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SelectAnchorPayload(BlockPos consolePos,
                                  net.minecraft.core.GlobalPos anchor) implements CustomPacketPayload {

    public static final Type<SelectAnchorPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_riftborne", "select_anchor"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SelectAnchorPayload> STREAM_CODEC =
            StreamCodec.ofMember(SelectAnchorPayload::write, SelectAnchorPayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(consolePos);
        // Only the dimension's location is written, since the registry is implied. read recreates
        // the key in the dimension registry from it.
        buf.writeResourceLocation(anchor.dimension().location());
        buf.writeBlockPos(anchor.pos());
    }

    private static SelectAnchorPayload read(RegistryFriendlyByteBuf buf) {
        BlockPos consolePos = buf.readBlockPos();
        var dim = net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.DIMENSION, buf.readResourceLocation());
        // Read order mirrors write: console pos, then dimension id, then anchor pos.
        BlockPos pos = buf.readBlockPos();
        return new SelectAnchorPayload(
                consolePos, net.minecraft.core.GlobalPos.of(dim, pos));
    }
}
