/* Stand-in for Minecraft's ByteBufCodecs: the stream codecs of plain values, collections and registry entries. */
package net.minecraft.network.codec;

import java.util.Collection;
import java.util.function.IntFunction;

import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;

public interface ByteBufCodecs {
    StreamCodec<FriendlyByteBuf, Boolean> BOOL = StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    StreamCodec<FriendlyByteBuf, Integer> INT = StreamCodec.of(FriendlyByteBuf::writeInt, FriendlyByteBuf::readInt);
    StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<FriendlyByteBuf, Float> FLOAT = StreamCodec.of(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);

    /** A size, then each element. */
    static <B extends FriendlyByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> element) {
        return new StreamCodec<>() {
            @Override public C decode(B buf) {
                int n = buf.readVarInt();
                C out = factory.apply(n);
                for (int i = 0; i < n; i++) out.add(element.decode(buf));
                return out;
            }
            @Override public void encode(B buf, C value) {
                buf.writeVarInt(value.size());
                for (V v : value) element.encode(buf, v);
            }
        };
    }

    /** An entry of a registry, written by its id. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> key) {
        // Reads and writes the entry's full location, whereas Minecraft's registry codec sends the
        // entry's numeric network id as a VarInt.
        return new StreamCodec<>() {
            @Override public T decode(RegistryFriendlyByteBuf buf) {
                return buf.registryAccess().registryOrThrow(key).get(buf.readResourceLocation());
            }
            @Override public void encode(RegistryFriendlyByteBuf buf, T value) {
                var id = buf.registryAccess().registryOrThrow(key).getKey(value);
                if (id == null) throw new IllegalArgumentException("Not registered in " + key.location() + ": " + value);
                buf.writeResourceLocation(id);
            }
        };
    }
}
