/*
 * Carries the full rift-tear state for a jump as a fixed-size record of floats, doubles, a flag, a
 * block position and a vector, serialised by a hand-written write and read pair. The two methods
 * must list the fields in identical order, because nothing on the wire marks where one value ends
 * and the next begins.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Rift tear state for a jump: progress, the origin sphere (centre and radius),
 * the destination sphere (centre and radius) and whether the jump has fired.
 */
public record JumpTearPayload(float progress,
                              double cx, double cy, double cz, float radius,
                              double destX, double destY, double destZ, float destRadius,
                              boolean fired,
                              // The anchor block and the drive block's centre.
                              BlockPos anchor, Vec3 localCenter)
        implements CustomPacketPayload {

    public static final Type<JumpTearPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "jump_tear"));

    public static final StreamCodec<RegistryFriendlyByteBuf, JumpTearPayload> STREAM_CODEC =
        StreamCodec.ofMember(JumpTearPayload::write, JumpTearPayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The layout is progress, origin centre and radius, destination centre and radius, fired,
     * anchor, then localCenter. That adds up to 4 + 28 + 28 + 1 + 8 + 24 = 93 bytes.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeFloat(progress);
        buf.writeDouble(cx);
        buf.writeDouble(cy);
        buf.writeDouble(cz);
        buf.writeFloat(radius);
        buf.writeDouble(destX);
        buf.writeDouble(destY);
        buf.writeDouble(destZ);
        buf.writeFloat(destRadius);
        buf.writeBoolean(fired);
        // anchor and localCenter are appended after the fired flag, and read takes them from the
        // same place.
        buf.writeBlockPos(anchor);
        buf.writeDouble(localCenter.x);
        buf.writeDouble(localCenter.y);
        buf.writeDouble(localCenter.z);
    }

    private static JumpTearPayload read(RegistryFriendlyByteBuf buf) {
        // The constructor arguments are evaluated left to right, so each read call lines up with
        // the matching write above. Swapping two reads of the same type would silently exchange
        // their values.
        return new JumpTearPayload(buf.readFloat(),
            buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(),
            buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(),
            buf.readBoolean(), buf.readBlockPos(),
            new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
    }
}
