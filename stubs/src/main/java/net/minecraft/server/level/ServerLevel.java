/* Stand-in for Minecraft's ServerLevel: a level on the server, with its saved data; saving posts NeoForge's LevelEvent.Save. */
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements net.minecraft.world.level.WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, Path dimensionPath) {
        super(dimension, type, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dimensionPath.resolve("data"), server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Nullable
    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public List<ServerPlayer> players() {
        // A new list is built from the entities on each call, unlike the game, which returns the
        // level's own player list, so adding to it here changes nothing.
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public List<ServerPlayer> getPlayers(java.util.function.Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) if (filter.test(p)) out.add(p);
        return out;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** Reading a block loads (and the first time generates) its chunk. */
    @Override
    public net.minecraft.world.level.block.state.BlockState getBlockState(net.minecraft.core.BlockPos pos) {
        chunkSource.load(pos.getX() >> 4, pos.getZ() >> 4);
        return super.getBlockState(pos);
    }

    @Override
    protected net.minecraft.world.level.block.state.BlockState generatedState(net.minecraft.core.BlockPos pos) {
        return chunkSource.ground(pos);
    }

    @Override
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int chunkX, int chunkZ) {
        chunkSource.load(chunkX, chunkZ);
        return super.getChunk(chunkX, chunkZ);
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunkSource.hasChunk(chunkX, chunkZ);
    }

    @Override
    public boolean hasChunkAt(net.minecraft.core.BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** The client's copy hears of every change (the game sends those of flag 2 at the end of the tick, and whole chunks). */
    @Override
    public boolean setBlock(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags) {
        boolean changed = super.setBlock(pos, state, flags);
        if (changed) net.minecraft.client.multiplayer.ClientLevel.blockChanged(this, pos);
        return changed;
    }

    @Override
    public void sendBlockUpdated(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState oldState,
                                 net.minecraft.world.level.block.state.BlockState newState, int flags) {
        // The game also tells the chunk map and has navigating mobs recompute their paths; this
        // stub only tells the client.
        net.minecraft.client.multiplayer.ClientLevel.blockChanged(this, pos);
    }

    /** A player arriving loads the chunks around it at once. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        boolean added = super.addFreshEntity(entity);
        if (entity instanceof ServerPlayer) chunkSource.tick();
        return added;
    }

    /** Loads the chunks around the players, then ticks. */
    @Override
    public void tick() {
        chunkSource.tick();
        super.tick();
    }

    /** Sends particles to the level's players: the client, when it shows this level, adds them as its packet handler does; returns how many players were sent them. */
    public <T extends net.minecraft.core.particles.ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        net.minecraft.client.multiplayer.ClientLevel client = net.minecraft.client.Minecraft.getInstance().level;
        if (client != null && client.dimension() == dimension() && !players().isEmpty()) {
            if (count == 0) client.addParticle(particle, x, y, z, dx * speed, dy * speed, dz * speed);
            for (int i = 0; i < count; i++)
                client.addParticle(particle, x + random.nextGaussian() * dx, y + random.nextGaussian() * dy, z + random.nextGaussian() * dz,
                        random.nextGaussian() * speed, random.nextGaussian() * speed, random.nextGaussian() * speed);
        }
        // Counts every player in the level, while the game counts only players within range of the
        // position.
        return players().size();
    }

    /** No dragon fight is simulated here. */
    @Nullable
    public net.minecraft.world.level.dimension.end.EndDragonFight getDragonFight() {
        return null;
    }

    public void save() {
        // The game's save also writes chunks and entities; this stub writes only the saved data.
        NeoForge.EVENT_BUS.post(new LevelEvent.Save(this));
        dataStorage.save();
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
