/*
 * Defines a payload that pairs an entity id with a name of at most 25 characters. It is written as
 * a VarInt followed by a length-prefixed string.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SetSkitterNamePayload(int entityId, String name) implements CustomPacketPayload {

    /**
     * This cap is shorter than the 32 used for ship and anchor names. Both write and read pass it,
     * so a longer name throws on either side.
     */
    public static final int MAX_NAME_LENGTH = 25;

    public static final Type<SetSkitterNamePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_riftborne", "set_skitter_name"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SetSkitterNamePayload> STREAM_CODEC =
            StreamCodec.ofMember(SetSkitterNamePayload::write, SetSkitterNamePayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(entityId);
        buf.writeUtf(name, MAX_NAME_LENGTH);
    }

    /**
     * The id comes first, in the same order write emitted it.
     */
    private static SetSkitterNamePayload read(RegistryFriendlyByteBuf buf) {
        return new SetSkitterNamePayload(
                buf.readVarInt(),
                buf.readUtf(MAX_NAME_LENGTH)
        );
    }
}
