/*
 * Stand-in for the game's own start-up, the host side of the stand-in: boots the game's registries
 * and the mods once per process (client side, as an integrated game), firing the mod-bus setup and
 * config events, and then starts an integrated server on a world folder, lets an operator player
 * join and runs commands as that player, ticking the server after each one. The start and the
 * tests share it.
 */
package net.neoforged.fml.loading;

import com.mojang.datafixers.DataFixer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.Services;
import net.minecraft.server.WorldStem;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;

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
        StandInLoader.loadMods(Dist.CLIENT);
        StandInLoader.loadConfigs();
        StandInLoader.postModEvent(new FMLCommonSetupEvent());
        StandInLoader.postModEvent(new FMLClientSetupEvent());
        StandInLoader.postModEvent(new FMLLoadCompleteEvent());
    }

    /** Starts an integrated server on the world folder {@code gameDir/saves/world} and lets the operator "Dev" join at the overworld's origin. */
    public static StandInGame start(Path gameDir) {
        boot(gameDir);
        try {
            PackRepository packs = new PackRepository();
            LevelStorageSource.LevelStorageAccess access = new LevelStorageSource(gameDir.resolve("saves")).createAccess("world");
            MinecraftServer server = new MinecraftServer(Thread.currentThread(), access, packs, WorldStem.load(packs), Proxy.NO_PROXY,
                    new DataFixer() {}, new Services(), null);
            server.startServer();
            return new StandInGame(server, server.joinPlayer("Dev", server.overworld(), new Vec3(0.5, 64, 0.5), 4));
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
