/*
 * Sends the anomalies of one dimension as a list of entries, each with a long id, a position, a
 * stable flag, a size and an anchored flag. write emits the dimension key and then a varint count,
 * followed by each entry's fields in a fixed order. read mirrors that order to rebuild the list.
 */
package com.syneza.create_riftborne.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A list of anomalies in one dimension. */
public record AnomalySyncPayload(ResourceKey<Level> dimension, List<AnomalySyncPayload.Entry> anomalies)
        implements CustomPacketPayload {

    /**
     * @param anchored whether the anomaly is anchored
     */
    public record Entry(long id, Vec3 pos, boolean stable, int size, boolean anchored) {}

    public static final Type<AnomalySyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "anomaly_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AnomalySyncPayload> STREAM_CODEC =
            StreamCodec.ofMember(AnomalySyncPayload::write, AnomalySyncPayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeResourceKey(dimension);
        // The count prefix is what tells read how many entries follow. An empty list sends just
        // the key and a zero.
        buf.writeVarInt(anomalies.size());
        for (Entry entry : anomalies) {
            buf.writeLong(entry.id());
            buf.writeDouble(entry.pos().x);
            buf.writeDouble(entry.pos().y);
            buf.writeDouble(entry.pos().z);
            buf.writeBoolean(entry.stable());
            buf.writeVarInt(entry.size());
            buf.writeBoolean(entry.anchored());
        }
    }

    private static AnomalySyncPayload read(RegistryFriendlyByteBuf buf) {
        ResourceKey<Level> dimension = buf.readResourceKey(Registries.DIMENSION);
        int count = buf.readVarInt();
        // The list is sized from the count taken off the buffer, before any entries are read.
        List<Entry> anomalies = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            long id = buf.readLong();
            // Java evaluates constructor arguments left to right, so the three doubles are taken
            // as x, y, z, matching the write order.
            Vec3 pos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            // Left-to-right evaluation reads stable, then size, then anchored, the same order
            // write uses.
            anomalies.add(new Entry(id, pos, buf.readBoolean(), buf.readVarInt(), buf.readBoolean()));
        }
        return new AnomalySyncPayload(dimension, anomalies);
    }
}
