/*
 * Carries a ripple request made of a field block, a local contact point, a face and a power scale,
 * serialised by hand with write and read in lock step. The layout matches FieldImpactTestPayload
 * with one float appended, giving 37 bytes.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Play a Phase‑Field impact ripple at a local contact point on a face of the field,
 *  scaled by {@code power}. */
public record FieldRipplePayload(BlockPos field, Vec3 localContact, Direction face, float power)
        implements CustomPacketPayload {

    public static final Type<FieldRipplePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "field_ripple"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FieldRipplePayload> STREAM_CODEC =
        StreamCodec.ofMember(FieldRipplePayload::write, FieldRipplePayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(field);
        buf.writeDouble(localContact.x);
        buf.writeDouble(localContact.y);
        buf.writeDouble(localContact.z);
        buf.writeByte(face.get3DDataValue());
        // power goes last. Any new field must be added at the same place in both write and read,
        // or every value after it is misread.
        buf.writeFloat(power);
    }

    private static FieldRipplePayload read(RegistryFriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so these reads consume the buffer exactly as
        // write filled it, ending with power.
        return new FieldRipplePayload(buf.readBlockPos(),
            new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
            Direction.from3DDataValue(buf.readByte()), buf.readFloat());
    }
}
