/* Stand-in for Minecraft's MinecraftServer: owns the levels of a world, runs the commands, ticks and saves, and posts NeoForge's server and level events along its lifecycle. */
package net.minecraft.server;

import com.mojang.datafixers.DataFixer;

import java.net.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.progress.ChunkProgressListenerFactory;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    protected final LevelStorageSource.LevelStorageAccess storageSource;
    protected final PackRepository packRepository;
    private final WorldStem worldStem;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Commands commands = new Commands();
    private final net.minecraft.server.players.PlayerList playerList = new net.minecraft.server.players.PlayerList(this);
    private final net.minecraft.server.players.GameProfileCache profileCache = new net.minecraft.server.players.GameProfileCache();
    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final List<TickTask> pendingTasks = new java.util.concurrent.CopyOnWriteArrayList<>();
    private int tickCount;
    private boolean running;

    /**
     * Keeps only the storage, packs and world stem; the thread, proxy, data fixer, services and
     * progress listener factory are ignored, whereas Minecraft's server uses each.
     */
    public MinecraftServer(Thread serverThread, LevelStorageSource.LevelStorageAccess storageSource, PackRepository packRepository,
                           WorldStem worldStem, Proxy proxy, DataFixer fixerUpper, Services services, ChunkProgressListenerFactory progressListenerFactory) {
        this.storageSource = storageSource;
        this.packRepository = packRepository;
        this.worldStem = worldStem;
    }

    /** Loads tags, block loot tables, recipes, advancements and enchantments from the enabled data and runs the mods' reload listeners. */
    private void loadData() {
        net.minecraft.tags.TagLoader.loadAll(packRepository);
        net.minecraft.world.level.storage.loot.BlockLootDrops.load(packRepository);
        recipeManager.load(packRepository.listJson("recipe"));
        advancements.apply(packRepository.listJson("advancement"));
        net.minecraft.core.Registry<net.minecraft.world.item.enchantment.Enchantment> enchantments = registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
        packRepository.listJson("enchantment").forEach((id, json) -> {
            if (!enchantments.containsKey(id)) enchantments.register(id, net.minecraft.world.item.enchantment.Enchantment.fromJson(json.getAsJsonObject()));
        });
        net.neoforged.neoforge.event.AddReloadListenerEvent reload = new net.neoforged.neoforge.event.AddReloadListenerEvent();
        NeoForge.EVENT_BUS.post(reload);
        for (net.minecraft.server.packs.resources.PreparableReloadListener listener : reload.getListeners())
            listener.onResourceManagerReload(packRepository::listJson);
    }

    /** Reloads the data with these packs enabled (as /datapack and /reload do) and syncs it to the players. */
    public java.util.concurrent.CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
        packRepository.setSelected(selectedIds);
        loadData();
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.OnDatapackSyncEvent(playerList, null));
        // Returns a future that is already complete, whereas Minecraft's reload runs in the
        // background and completes later.
        return java.util.concurrent.CompletableFuture.completedFuture(null);
    }

    /** Finds the packs, loads the data, creates the levels, lets mods register commands, and posts the starting and started events. */
    public void startServer() {
        packRepository.reload();
        loadData();
        for (Map.Entry<ResourceKey<Level>, DimensionType> e : worldStem.dimensions().entrySet()) {
            ServerLevel level = new ServerLevel(this, e.getKey(), e.getValue(), storageSource.getDimensionPath(e.getKey()));
            levels.put(e.getKey(), level);
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        }
        net.minecraft.server.commands.DataPackCommand.register(commands.getDispatcher());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher(), Commands.CommandSelection.INTEGRATED));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        running = true;
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public void tickServer() {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Pre(this));
        tickCount++;
        // Runs a task only once the tick count reaches its tick, whereas Minecraft's server also
        // runs queued tasks whenever it has spare time.
        for (TickTask task : pendingTasks) {
            if (task.getTick() <= tickCount) {
                pendingTasks.remove(task);
                task.run();
            }
        }
        for (ServerLevel level : levels.values()) {
            level.tick();
            dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem.get(level).tick(0.05);
        }
        net.minecraft.client.multiplayer.ClientLevel.follow(this);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Post(this));
    }

    /**
     * Takes no arguments and returns nothing, unlike Minecraft's saveEverything, which takes log,
     * flush and force flags and reports success.
     */
    public void saveEverything() {
        for (ServerLevel level : levels.values()) level.save();
    }

    public void stopServer() {
        if (!running) return;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        saveEverything();
        for (ServerLevel level : levels.values()) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    public boolean isRunning() { return running; }
    public int getTickCount() { return tickCount; }
    public Commands getCommands() { return commands; }
    /**
     * Always the fixed STATIC lookup, whereas Minecraft's server returns the registry access built
     * for its world.
     */
    public HolderLookup.Provider registryAccess() { return HolderLookup.Provider.STATIC; }
    public PackRepository getPackRepository() { return packRepository; }
    public Path getWorldPath(LevelResource resource) { return storageSource.getLevelPath(resource); }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    /** Adds a player to the level at the position, as joining does. */
    public ServerPlayer joinPlayer(String name, ServerLevel level, Vec3 position, int permissionLevel) {
        ServerPlayer player = new ServerPlayer(this, level, name, permissionLevel);
        player.setPos(position);
        level.addFreshEntity(player);
        players.add(player);
        // The chunks around the player load as it joins, before the first line runs.
        level.getChunkSource().tick();
        playerList.placeNewPlayer(player);
        level.getChunkSource().tick(); // the chunks around a joining player load at once, as the game's do before it plays
        return player;
    }

    public Collection<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    public net.minecraft.server.players.PlayerList getPlayerList() { return playerList; }
    public net.minecraft.server.players.GameProfileCache getProfileCache() { return profileCache; }
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return recipeManager; }
    public ServerAdvancementManager getAdvancements() { return advancements; }

    /** Queues a task for the tick it names. */
    public void tell(TickTask task) {
        pendingTasks.add(task);
    }

    public CommandSourceStack createCommandSourceStack() {
        // Uses CommandSource.NULL at the origin, where Minecraft's passes the server itself as
        // source and the overworld spawn as position.
        return new CommandSourceStack(CommandSource.NULL, Vec3.ZERO, overworld(), 4, "Server", this, null);
    }
}
