/*
 * Sends preview data for one target position in a named dimension: its size, an int array of
 * colors, a directional flag and a distance. write and read handle the fields in the same fixed
 * order, with every int as a varint. The dimension travels as a bare resource location and is
 * rebuilt as a dimension key on read.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Preview data for one target {@link GlobalPos}: its size, palette colors, directional flag and distance.
 */
public record AnchorPreviewPayload(GlobalPos target, int size, int[] colors, boolean directional, int distance)
        implements CustomPacketPayload {

    public static final Type<AnchorPreviewPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "anchor_preview"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AnchorPreviewPayload> STREAM_CODEC =
            StreamCodec.ofMember(AnchorPreviewPayload::write, AnchorPreviewPayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        // Only the location is written. read wraps it back into a Registries.DIMENSION key, so the
        // receiver does not need the dimension registered to decode it.
        buf.writeResourceLocation(target.dimension().location());
        buf.writeBlockPos(target.pos());
        buf.writeVarInt(size);
        // The array is written with a varint length prefix. A negative value, such as a color with
        // its top alpha bit set, takes the full five varint bytes.
        buf.writeVarIntArray(colors);
        buf.writeBoolean(directional);
        buf.writeVarInt(distance);
    }

    /**
     * Fields are read in exactly the order write emits them; reordering either side breaks
     * decoding.
     */
    private static AnchorPreviewPayload read(RegistryFriendlyByteBuf buf) {
        ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, buf.readResourceLocation());
        BlockPos pos = buf.readBlockPos();
        int size = buf.readVarInt();
        int[] colors = buf.readVarIntArray();
        boolean directional = buf.readBoolean();
        int distance = buf.readVarInt();
        return new AnchorPreviewPayload(GlobalPos.of(dim, pos), size, colors, directional, distance);
    }
}
