/*
 * Encodes a field block, a contact point relative to it and a face by hand, through a write and
 * read pair that must touch the buffer in the same order. The body is 33 bytes: 8 for the packed
 * block position, 24 for three doubles and 1 for the face.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Test field-contact impact at a local contact point on a given face of the field. */
public record FieldImpactTestPayload(BlockPos field, Vec3 localContact, Direction face)
        implements CustomPacketPayload {

    public static final Type<FieldImpactTestPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "field_impact_test"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FieldImpactTestPayload> STREAM_CODEC =
        StreamCodec.ofMember(FieldImpactTestPayload::write, FieldImpactTestPayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The order here is block, x, y, z, face, and read consumes the same sequence.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(field);
        buf.writeDouble(localContact.x);
        buf.writeDouble(localContact.y);
        buf.writeDouble(localContact.z);
        // The face travels as its 3D data value in one byte, and read turns it back with
        // Direction.from3DDataValue.
        buf.writeByte(face.get3DDataValue());
    }

    private static FieldImpactTestPayload read(RegistryFriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the three readDouble calls fill x, y and z in
        // the order they were written.
        return new FieldImpactTestPayload(buf.readBlockPos(),
            new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
            Direction.from3DDataValue(buf.readByte()));
    }
}
