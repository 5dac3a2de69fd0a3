/*
 * Stand-in for the game's own start-up, the host side of the stand-in: boots the game's registries
 * and the mods once per process (client side, as an integrated game), firing the mod-bus events
 * in the game's order (registration, configs, payloads, capabilities, attributes, spawn
 * placements, ticket controllers, pack finders, common setup, the client registrations and client
 * setup, load complete), then lets Ponder take its plugins, finds the JEI plugins and builds the
 * creative tabs. It then starts an integrated server on a world folder, lets an operator player
 * join, with its client-side copy, loads the JEI plugins with the recipes the server sent, and
 * runs commands as that player, ticking the server after each one. The start and the tests share
 * it.
 */
package net.neoforged.fml.loading;

import com.mojang.datafixers.DataFixer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import java.util.LinkedHashMap;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.StandInJei;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.Services;
import net.minecraft.server.WorldStem;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderBuffersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegistryManager;

public final class StandInGame {
    private static boolean booted;
    public final MinecraftServer server;
    public final ServerPlayer player;
    private final List<String> messages = new ArrayList<>();

    private StandInGame(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        player.setMessageSink(message -> messages.add(message.getString()));
    }

    /** Registers the game's content and loads every mod, once per process. */
    public static synchronized void boot(Path gameDir) {
        if (booted) return;
        booted = true;
        FMLPaths.loadAbsolutePaths(gameDir);
        Blocks.bootstrap();
        com.simibubi.create.AllBlocks.register();
        dev.ryanhcode.sable.Sable.init();
        dev.simulated_team.simulated.Simulated.init();
        StandInLoader.loadMods(Dist.CLIENT);
        RegistryManager.postRegisterEvents(StandInLoader::postModEvent);
        StandInLoader.loadConfigs();
        StandInLoader.postModEvent(new RegisterPayloadHandlersEvent());
        StandInLoader.postModEvent(new RegisterCapabilitiesEvent());
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
        StandInLoader.postModEvent(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        StandInLoader.postModEvent(new RegisterSpawnPlacementsEvent(new LinkedHashMap<>()));
        StandInLoader.postModEvent(new RegisterTicketControllersEvent(new LinkedHashMap<>()));
        StandInLoader.postModEvent(new AddPackFindersEvent(PackType.SERVER_DATA, PACK_FINDERS::add));
        StandInLoader.postModEvent(new FMLCommonSetupEvent());
        StandInLoader.postModEvent(new RegisterKeyMappingsEvent());
        StandInLoader.postModEvent(new RegisterParticleProvidersEvent());
        StandInLoader.postModEvent(new EntityRenderersEvent.RegisterLayerDefinitions());
        StandInLoader.postModEvent(new EntityRenderersEvent.RegisterRenderers());
        StandInLoader.postModEvent(new RegisterGuiLayersEvent());
        StandInLoader.postModEvent(new RegisterRenderBuffersEvent());
        StandInLoader.postModEvent(new RegisterMenuScreensEvent());
        StandInLoader.postModEvent(new RegisterClientExtensionsEvent());
        StandInLoader.postModEvent(new FMLClientSetupEvent());
        StandInLoader.postModEvent(new FMLLoadCompleteEvent());
        PonderIndex.registerAll();
        for (Class<?> plugin : StandInLoader.findAnnotated(JeiPlugin.class)) {
            try {
                jeiPlugins.add((IModPlugin) plugin.getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot build JEI plugin " + plugin.getName(), e);
            }
        }
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
    }

    /** The mods' JEI plugins, loaded each time the player joins a world, as JEI does. */
    private static final List<IModPlugin> jeiPlugins = new ArrayList<>();

    /** The pack sources that mods added; their packs are optional: none is enabled at start, /datapack enables them. */
    public static final List<RepositorySource> PACK_FINDERS = new ArrayList<>();

    /** Starts an integrated server on the world folder {@code gameDir/saves/world} and lets the operator "Dev" join at the overworld's origin. */
    public static StandInGame start(Path gameDir) {
        boot(gameDir);
        try {
            PackRepository packs = new PackRepository(PACK_FINDERS.toArray(new RepositorySource[0]));
            LevelStorageSource.LevelStorageAccess access = new LevelStorageSource(gameDir.resolve("saves")).createAccess("world");
            MinecraftServer server = new MinecraftServer(Thread.currentThread(), access, packs, WorldStem.load(packs), Proxy.NO_PROXY,
                    new DataFixer() {}, new Services(), null);
            server.startServer();
            ServerPlayer player = server.joinPlayer("Dev", server.overworld(), new Vec3(0.5, 64, 0.5), 4);
            Minecraft client = Minecraft.getInstance();
            client.setResourceManager(packs::listJson);
            packs.listJson("assets", "lang").forEach((id, json) -> {
                if (id.getPath().equals("en_us")) json.getAsJsonObject().entrySet().forEach(e -> net.minecraft.client.resources.language.I18n.load(java.util.Map.of(e.getKey(), e.getValue().getAsString())));
            });
            client.level = new ClientLevel(server.overworld().dimension(), server.overworld().dimensionType());
            client.level.setRecipeManager(server.getRecipeManager());
            client.player = new LocalPlayer(client.level, "Dev");
            client.player.setUUID(player.getUUID());
            client.player.setPos(player.position());
            LocalPlayer clientPlayer = client.player;
            NetworkRegistry.setLocalPlayers(() -> player, () -> clientPlayer);
            StandInJei.load(jeiPlugins);
            return new StandInGame(server, player);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs one command line as the player, ticks the server once, and returns what the command answered. */
    public List<String> run(String command) {
        messages.clear();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        server.tickServer();
        return List.copyOf(messages);
    }

    public void stop() {
        server.stopServer();
    }
}
