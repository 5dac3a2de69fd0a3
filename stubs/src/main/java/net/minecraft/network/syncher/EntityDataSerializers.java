/* Stand-in for Minecraft's EntityDataSerializers: the serializers of the synced entity value types. */
package net.minecraft.network.syncher;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Registers none of these serializers, unlike Minecraft's class, which gives each a network id and
 * has many more types.
 */
public class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.forValueType(StreamCodec.of((FriendlyByteBuf buf, Byte b) -> buf.writeByte(b), FriendlyByteBuf::readByte));
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.forValueType(ByteBufCodecs.FLOAT);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.forValueType(StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf));
    public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = EntityDataSerializer.forValueType(StreamCodec.of(
            (FriendlyByteBuf buf, Optional<BlockPos> pos) -> {
                buf.writeBoolean(pos.isPresent());
                pos.ifPresent(buf::writeBlockPos);
            },
            buf -> buf.readBoolean() ? Optional.of(buf.readBlockPos()) : Optional.empty()));
}
