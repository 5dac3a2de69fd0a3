/* Stand-in for NeoForge's NetworkRegistry: the registered payloads; sending one encodes it, decodes the bytes and hands the copy to its handler in this process. */
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NetworkRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkRegistry.class);
    private static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Entry<?>> TO_SERVER = new ConcurrentHashMap<>();
    /** The host sets who sends serverbound payloads (the joined server player) and who receives clientbound ones (the client's player). */
    private static volatile Supplier<? extends Player> serverSender = () -> null;
    private static volatile Supplier<? extends Player> clientReceiver = () -> null;

    private record Entry<T extends CustomPacketPayload>(String version, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(boolean toClient, String version, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Map<ResourceLocation, Entry<?>> map = toClient ? TO_CLIENT : TO_SERVER;
        if (map.putIfAbsent(type.id(), new Entry<>(version, codec, handler)) != null)
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
    }

    public static void setLocalPlayers(Supplier<? extends Player> serverSender, Supplier<? extends Player> clientReceiver) {
        NetworkRegistry.serverSender = serverSender;
        NetworkRegistry.clientReceiver = clientReceiver;
    }

    /** Sends a payload from the client to the server player. */
    public static void sendToServer(CustomPacketPayload payload) {
        deliver(TO_SERVER, payload, serverSender.get());
    }

    /** Sends a payload to a player's client: the handler sees the client's player when the host set one, else the target itself. */
    public static void sendToClient(Player target, CustomPacketPayload payload) {
        Player receiver = clientReceiver.get();
        if (!TO_CLIENT.containsKey(payload.type().id())) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        try {
            deliver(TO_CLIENT, payload, receiver != null ? receiver : target);
        } catch (RuntimeException e) {
            // A failing client handler does not break the server that sent the payload.
            LOGGER.error("Client failed to handle payload {}", payload.type().id(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<ResourceLocation, Entry<?>> map, T payload, Player player) {
        Entry<T> entry = (Entry<T>) map.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(HolderLookup.Provider.STATIC);
        entry.codec().encode(buf, payload);
        RegistryFriendlyByteBuf received = new RegistryFriendlyByteBuf(buf.toByteArray(), HolderLookup.Provider.STATIC);
        T copy = entry.codec().decode(received);
        if (received.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left " + received.readableBytes() + " bytes unread");
        IPayloadContext context = () -> player;
        entry.handler().handle(copy, context);
    }
}
