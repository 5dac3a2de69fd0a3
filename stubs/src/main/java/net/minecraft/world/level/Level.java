/* Stand-in for Minecraft's Level: stores block states, block entities and entities of one dimension, and ticks them; computes redstone signals from the blocks. */
package net.minecraft.world.level;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final Codec<ResourceKey<Level>> RESOURCE_KEY_CODEC = ResourceKey.codec(Registries.DIMENSION);
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    public final boolean isClientSide;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    private long dayTime;
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    public final RandomSource random = RandomSource.create();
    private static final int RANDOM_TICKS_PER_SECTION = 3;
    private net.minecraft.world.damagesource.DamageSources damageSources;

    private record ScheduledTick(BlockPos pos, Block block, long due) {
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, TRIGGER
    }

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String id) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(id));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType dimensionType() { return dimensionType; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override @Nullable public MinecraftServer getServer() { return null; }
    @Override public long getGameTime() { return gameTime; }
    /** The time of day in ticks (0 sunrise, 6000 noon, 13000 night, 18000 midnight), counting on by days; it advances with each tick. */
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    @Override public RandomSource getRandom() { return random; }
    public RegistryAccess registryAccess() { return RegistryAccess.STATIC; }
    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) { return new LevelChunk(this, new ChunkPos(chunkX, chunkZ)); }
    @Override public int getMinBuildHeight() { return dimensionType.minY(); }
    public int getHeight() { return dimensionType.height(); }
    @Override public int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }
    public int getMinSection() { return getMinBuildHeight() >> 4; }
    public int getMaxSection() { return (getMaxBuildHeight() - 1 >> 4) + 1; }

    public boolean isOutsideBuildHeight(int y) {
        return y < getMinBuildHeight() || y >= getMaxBuildHeight();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        return state != null ? state : generatedState(pos);
    }

    /** The state of a block never set: air here; the ground its chunk was generated with on a server level. */
    protected BlockState generatedState(BlockPos pos) {
        return Blocks.AIR.defaultBlockState();
    }

    /**
     * Sets the state, as the game does: the new state is stored, then on the server the old state hears onRemove (still
     * seeing its block entity) and the new one onPlace; only then does a block that holds a block entity get a fresh one
     * (when the block changed) or see its entity take the new state. Neighbours then hear of it, and, unless
     * UPDATE_KNOWN_SHAPE is set, reshape themselves through updateShape (at most 512 deep).
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        boolean moving = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (state.isAir() && generatedState(pos).isAir()) blocks.remove(pos.asLong());
        else blocks.put(pos.asLong(), state);
        if (!isClientSide) old.onRemove(this, pos, state, moving);
        if (old.getBlock() != state.getBlock()) removeBlockEntity(pos);
        if (!isClientSide) state.onPlace(this, pos, old, moving);
        if (!getBlockState(pos).is(state.getBlock())) return false;
        if (state.getBlock() instanceof EntityBlock block) {
            BlockEntity entity = getBlockEntity(pos);
            if (entity == null) {
                entity = block.newBlockEntity(pos, state);
                if (entity != null) setBlockEntity(entity);
            } else entity.setBlockState(state);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock());
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            for (Direction d : Direction.values()) {
                BlockPos n = pos.relative(d);
                BlockState before = getBlockState(n);
                BlockState after = before.updateShape(d.getOpposite(), state, this, n, pos);
                if (after == before) continue;
                if (after.isAir() && !before.isAir()) destroyBlock(n, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null);
                else setBlock(n, after, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
            }
        }
        return true;
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /** Removes the block (leaving its fluid), dropping its loot first when asked. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, net.minecraft.world.item.ItemStack.EMPTY);
        // No break particles, sound or game event come with the removal, which Minecraft's
        // destroyBlock emits for a block that is not a fluid.
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            getBlockState(n).handleNeighborChanged(this, n, block, pos, false);
        }
    }

    /** A block's analog output changed: its neighbours hear it, and so does a comparator reading it through a solid block. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        // All six neighbours hear a change here, while Minecraft tells only horizontally adjacent
        // comparators, directly or through one solid block.
        updateNeighborsAt(pos, block);
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos n = pos.relative(d), beyond = n.relative(d);
            if (getBlockState(n).isRedstoneConductor(this, n) && getBlockState(beyond).getBlock() instanceof net.minecraft.world.level.block.ComparatorBlock)
                getBlockState(beyond).handleNeighborChanged(this, beyond, block, pos, false);
        }
    }

    /** Delivers a block event to the block at pos, if it is still {@code block}. */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockState state = getBlockState(pos);
        // Runs at once, while Minecraft's server queues block events and runs them later in the
        // tick.
        if (state.is(block)) state.triggerEvent(this, pos, id, param);
    }

    /**
     * Does nothing, while Minecraft's server sends the changed block to the clients watching it.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * The redstone power that the block at pos gives towards its neighbour on the opposite of {@code direction}: its own
     * signal, or for a solid block the strong power that reaches it from any side.
     */
    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        return signal < 15 && state.isRedstoneConductor(this, pos) ? Math.max(signal, getDirectSignalTo(pos)) : signal;
    }

    public boolean hasSignal(BlockPos pos, Direction direction) {
        return getSignal(pos, direction) > 0;
    }

    public int getDirectSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getDirectSignal(this, pos, direction);
    }

    /** The strongest strong power into pos from its six neighbours. */
    public int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, getDirectSignal(pos.relative(d), d));
        return best;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) if (getSignal(pos.relative(d), d) > 0) return true;
        return false;
    }

    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, getSignal(pos.relative(d), d));
        return best;
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // A second call for the same position and block queues another tick, while Minecraft keeps
        // one pending tick per position and block.
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + Math.max(1, delay)));
    }

    /** Fluids don't flow in the stand-in; their ticks are dropped. */
    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * The entity is ignored and only block collision shapes count, read with an empty context;
     * Minecraft also tests the world border and solid entities such as boats.
     */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Only cells the box overlaps are scanned, so a shape taller than its cell, such as a
        // fence just below the box, is missed; Minecraft widens the scan by one cell.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockState state = getBlockState(pos.set(x, y, z));
                    if (state.isAir()) continue;
                    for (AABB part : state.getCollisionShape(this, pos).toAabbs())
                        if (part.move(x, y, z).intersects(box)) return false;
                }
        return true;
    }

    /** Hurts the entities around; knocks out the blocks within the radius (those that resist less than bedrock), unless the interaction is NONE. */
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        if (!isClientSide) explosion.explode();
        // Minecraft also has MOB and TNT interactions, and its TRIGGER still sets off blocks such
        // as buttons; here only BLOCK touches blocks and TRIGGER acts like NONE.
        if (interaction != ExplosionInteraction.NONE && interaction != ExplosionInteraction.TRIGGER) explosion.finalizeExplosion();
        return explosion;
    }

    /**
     * These sound, particle, game event and sky flash methods do nothing, where Minecraft plays or
     * sends them.
     */
    public void playSound(@Nullable net.minecraft.world.entity.player.Player player, BlockPos pos, net.minecraft.sounds.SoundEvent sound,
                          net.minecraft.sounds.SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable net.minecraft.world.entity.player.Player player, double x, double y, double z, net.minecraft.sounds.SoundEvent sound,
                          net.minecraft.sounds.SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable net.minecraft.world.entity.player.Player player, double x, double y, double z,
                          net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
                               float volume, float pitch, boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void gameEvent(@Nullable Entity entity, net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> event, BlockPos pos) {
    }

    public void setSkyFlashTime(int ticks) {
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        if (damageSources == null) damageSources = new net.minecraft.world.damagesource.DamageSources(registryAccess());
        return damageSources;
    }

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        MinecraftServer server = getServer();
        // With no server, each call builds a new RecipeManager, so nothing stored in one is seen
        // by the next.
        return server != null ? server.getRecipeManager() : new net.minecraft.world.item.crafting.RecipeManager();
    }

    public net.minecraft.world.flag.FeatureFlagSet enabledFeatures() {
        // Always the default flags; Minecraft answers with the features the world enabled.
        return net.minecraft.world.flag.FeatureFlags.DEFAULT_FLAGS;
    }

    /** Block capabilities are answered by the capability's registered providers; null without one. */
    @Nullable
    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /** Every non-air block of the level (a stand-in helper for walking a region). */
    public void forEachBlock(java.util.function.BiConsumer<BlockPos, BlockState> action) {
        forEachSetBlock((pos, state) -> {
            if (!state.isAir()) action.accept(pos, state);
        });
    }

    /** Every block set since its chunk was generated, air over the ground included (a stand-in helper). */
    public void forEachSetBlock(java.util.function.BiConsumer<BlockPos, BlockState> action) {
        for (Map.Entry<Long, BlockState> e : List.copyOf(blocks.entrySet())) action.accept(BlockPos.of(e.getKey()), e.getValue());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always sets air and ignores isMoving; Minecraft leaves the position's fluid behind and
        // adds the moved-by-piston flag when isMoving is true.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    public void setBlockEntity(BlockEntity entity) {
        entity.setLevel(this);
        entity.clearRemoved();
        // Stored whatever block stands at the position; Minecraft's chunk refuses a block entity
        // whose block has none.
        BlockEntity old = blockEntities.put(entity.getBlockPos().asLong(), entity);
        if (old != null && old != entity) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos.asLong());
        if (old != null) old.setRemoved();
    }

    public Collection<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    /** Adds the entity unless a listener of EntityJoinLevelEvent cancels it. */
    public boolean addFreshEntity(Entity entity) {
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        // An entity whose UUID is already present replaces the stored one, while Minecraft refuses
        // the duplicate and returns false.
        entities.put(entity.getUUID(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getUUID(), entity);
    }

    /** Entities other than {@code except} whose boxes meet {@code box}; as Sable's lookups do, one inside a sub-level's plot counts at its place in the world. */
    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e != except && (e.getBoundingBox().intersects(box) || inPlotMeeting(e, box))) out.add(e);
        return out;
    }

    private boolean inPlotMeeting(Entity e, AABB box) {
        if (!dev.ryanhcode.sable.Sable.HELPER.isInPlotGrid(this, new org.joml.Vector3d(e.getX(), e.getY(), e.getZ()))) return false;
        Vec3 world = dev.ryanhcode.sable.Sable.HELPER.projectOutOfSubLevel(this, e.position());
        return e.getBoundingBox().move(world.subtract(e.position())).intersects(box);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getEntities(except, box)) if (filter.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities(null, box)) {
            T t = test.tryCast(e);
            if (t != null && filter.test(t)) out.add(t);
        }
        return out;
    }

    /** Every entity of the level that passes the test and the filter. */
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities.values())) {
            T t = test.tryCast(e);
            if (t != null && filter.test(t)) out.add(t);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return getEntities(EntityTypeTest.forClass(type), box, filter);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> !e.isSpectator());
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity e : entities.values()) if (e.getId() == id) return e;
        return null;
    }

    public List<? extends net.minecraft.world.entity.player.Player> players() {
        List<net.minecraft.world.entity.player.Player> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof net.minecraft.world.entity.player.Player p) out.add(p);
        return out;
    }

    @Nullable
    public net.minecraft.world.entity.player.Player getPlayerByUUID(UUID id) {
        for (net.minecraft.world.entity.player.Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    @Nullable
    public net.minecraft.world.entity.player.Player getNearestPlayer(Entity entity, double maxDistance) {
        net.minecraft.world.entity.player.Player best = null;
        double bestSq = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (net.minecraft.world.entity.player.Player p : players()) {
            double d = p.position().distanceToSqr(entity.position());
            if (!p.isSpectator() && d < bestSq) { bestSq = d; best = p; }
        }
        return best;
    }

    public boolean hasNearbyAlivePlayer(double x, double y, double z, double range) {
        for (net.minecraft.world.entity.player.Player p : players())
            if (!p.isSpectator() && p.isAlive() && p.position().distanceToSqr(new Vec3(x, y, z)) < range * range) return true;
        return false;
    }

    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(entities.values());
    }

    /** Ticks one entity between NeoForge's entity (and, for players, player) tick events. */
    protected void tickEntity(Entity entity) {
        net.neoforged.bus.api.IEventBus bus = net.neoforged.neoforge.common.NeoForge.EVENT_BUS;
        bus.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Pre(entity));
        if (entity instanceof net.minecraft.world.entity.player.Player p) bus.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre(p));
        entity.tick();
        if (entity instanceof net.minecraft.world.entity.player.Player p) bus.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(p));
        bus.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Post(entity));
    }

    /** One game tick: due scheduled block ticks and random ticks (server only), block entity tickers, then entities. */
    public void tick() {
        gameTime++;
        // Day time moves on every tick, whatever the daylight-cycle game rule says.
        dayTime++;
        if (this instanceof net.minecraft.server.level.ServerLevel server) {
            List<ScheduledTick> due = new ArrayList<>();
            scheduledTicks.removeIf(t -> t.due() <= gameTime && due.add(t));
            for (ScheduledTick t : due) {
                BlockState state = getBlockState(t.pos());
                if (state.is(t.block())) state.tick(server, t.pos(), random);
            }
            // Random ticks: each randomly ticking block gets one with the chance of 3 picks per 16x16x16 section.
            List<BlockPos> lucky = new ArrayList<>();
            // Only stored blocks are candidates, so ground from generatedState never gets a random
            // tick, and the rate is fixed rather than read from the randomTickSpeed game rule.
            for (Map.Entry<Long, BlockState> e : blocks.entrySet())
                if (e.getValue().isRandomlyTicking() && random.nextInt(4096) < RANDOM_TICKS_PER_SECTION) lucky.add(BlockPos.of(e.getKey()));
            for (BlockPos pos : lucky) {
                BlockState state = getBlockState(pos);
                if (state.isRandomlyTicking()) state.randomTick(server, pos, random);
            }
        }
        // Block entities tick before entities here, while Minecraft's server ticks entities first.
        for (BlockEntity be : blockEntities()) {
            if (be.isRemoved() || !(be.getBlockState().getBlock() instanceof EntityBlock block)) continue;
            tickBlockEntity(block, be);
        }
        for (Entity entity : List.copyOf(entities.values())) if (!entity.isRemoved()) tickEntity(entity);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, T be) {
        BlockEntityTicker<T> ticker = block.getTicker(this, be.getBlockState(), (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), be.getBlockState(), be);
    }
}
