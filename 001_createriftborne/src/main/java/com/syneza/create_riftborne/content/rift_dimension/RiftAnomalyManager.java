/*
 * Keeps one server-wide list of anomalies from all dimensions. Each level's tick ages and culls
 * its own entries, draws them as particles and throws any ships or players inside them to another
 * dimension. Command placements are permanent and are mirrored into AnomalySavedData so
 * onServerStarted can rebuild them. Natural spawns in the Rift dimension expire after a configured
 * lifetime, and anchored ones last only while keepAlive keeps pushing their expiry forward. After
 * changes, and every fourth tick, a level's anomalies go to its players as one payload, and
 * CLIENTS_SHOWING tracks which dimensions still need a final empty list.
 */
package com.syneza.create_riftborne.content.rift_dimension;

import com.syneza.create_riftborne.CreateRiftborne;
import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.rift_engine.jump.NavigationLogic;
import com.syneza.create_riftborne.index.RiftborneAdvancements;
import com.syneza.create_riftborne.index.RiftborneParticles;
import com.syneza.create_riftborne.network.AnomalySyncPayload;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3dc;

/**
 * Spawns, ages and syncs Rift anomalies. Anomalies either spawn naturally around players in the
 * Rift dimension, are placed permanently by command, or are kept alive by an anchor block. Ships
 * and players that enter one are thrown into another dimension.
 */
public final class RiftAnomalyManager {

    /** Extra clearance around an anomaly's box that must be free of blocks when spawning naturally. */
    private static final double SPAWN_MARGIN = 2.0;
    /** Random spots tried per player before giving up on a natural spawn. */
    private static final int SPAWN_TRIES = 8;

    /**
     * The renderer skips STABLE entries; otherwise both kinds throw ships and players the same way
     * here, and the kind is kept in saved data and in sync payloads.
     */
    public enum AnomalyKind { RIFT, STABLE }

    /**
     * One anomaly.
     *
     * @param expiryTick game tick the anomaly fades at, or {@link Long#MAX_VALUE} for a permanent one
     * @param inert      when true, the anomaly shows particles but does not throw anything
     * @param anchor     the block keeping this anomaly alive, or null if it is not anchored
     */
    private record Anomaly(ResourceKey<Level> dimension, double x, double y, double z,
                           long expiryTick, AnomalyKind kind, int size, boolean inert, BlockPos anchor) {

        /**
         * Only command placements and entries rebuilt from saved data get Long.MAX_VALUE. Natural
         * and anchored anomalies have a finite expiry, so tick can fade them and cull them by
         * distance.
         */
        boolean permanent() {
            return expiryTick == Long.MAX_VALUE;
        }
    }

    /**
     * Holds the anomalies of every dimension at once, so every pass over it filters by dimension
     * first.
     */
    private static final List<Anomaly> ANOMALIES = new ArrayList<>();
    /** Dimensions whose clients were last sent a non-empty anomaly list. */
    private static final Set<ResourceKey<Level>> CLIENTS_SHOWING = new HashSet<>();

    private RiftAnomalyManager() {}

    /** Places a permanent anomaly and persists it; returns how many anomalies the level now has. */
    public static int spawnAt(ServerLevel level, double x, double y, double z, AnomalyKind kind) {
        // The config size is read once and stored in both the record and the saved entry, so a
        // later config change does not resize anomalies that already exist.
        int size = RiftborneConfig.ANOMALY_SIZE.get();
        // For example, size 3 and x 10.7 give 10.5, while size 4 gives 10.0.
        double sx = snapToGrid(x, size);
        double sy = snapToGrid(y, size);
        double sz = snapToGrid(z, size);
        ANOMALIES.add(new Anomaly(level.dimension(), sx, sy, sz, Long.MAX_VALUE, kind, size, false, null));
        // The saved entry lets onServerStarted restore this anomaly after a restart. Expiry,
        // anchor and inert are not stored because placed anomalies are always permanent,
        // unanchored and active.
        AnomalySavedData.get(level.getServer())
                .add(new AnomalySavedData.Entry(level.dimension(), sx, sy, sz, kind == AnomalyKind.STABLE, size));
        syncToPlayers(level);
        // The count covers every anomaly in this dimension, including natural and anchored ones,
        // not only placed ones.
        return countIn(level);
    }

    /** Creates or refreshes the anomaly held by {@code anchor} so it lasts at least {@code ticks} more. */
    public static void keepAlive(ServerLevel level, BlockPos anchor, AnomalyKind kind, int size, int ticks,
                                 boolean inert) {
        // The centre is recomputed from the anchor on every call and is not snapped to the grid,
        // so a change in the anchor's world position is picked up.
        Vec3 world = ShipPhysics.blockWorldCenter(level, anchor);
        long until = level.getGameTime() + ticks;
        // The anchor position together with the dimension identifies the entry, and the early
        // return below keeps each anchor to at most one entry.
        for (int i = 0; i < ANOMALIES.size(); i++) {
            Anomaly anomaly = ANOMALIES.get(i);
            if (anomaly.dimension().equals(level.dimension()) && anchor.equals(anomaly.anchor())) {
                boolean sizeChanged = anomaly.size() != size;
                boolean moved = anomaly.x() != world.x || anomaly.y() != world.y || anomaly.z() != world.z;
                // The record is left as it is when nothing would change. For example, an expiry of
                // 1000 and a call asking for 980 with the same size and position does nothing, so
                // a shorter ticks value alone never shortens the lifetime.
                if (anomaly.expiryTick() < until || sizeChanged || moved) {
                    ANOMALIES.set(i, new Anomaly(anomaly.dimension(), world.x, world.y, world.z, until, kind, size,
                            inert, anchor));
                    // Only a size change is synced at once. A new position or expiry reaches
                    // clients on tick's next four-tick sync.
                    if (sizeChanged) {
                        syncToPlayers(level);
                    }
                }
                return;
            }
        }
        // A new anchored anomaly is synced immediately, so clients do not wait for the periodic
        // sync to see it.
        ANOMALIES.add(new Anomaly(level.dimension(), world.x, world.y, world.z, until, kind, size, inert, anchor));
        syncToPlayers(level);
    }

    /**
     * Removes every anomaly in every dimension, including natural and anchored ones, wipes the
     * saved placements and returns the total removed. An anchored anomaly comes back on the next
     * keepAlive call for its anchor.
     */
    public static int clearAll(MinecraftServer server) {
        int removed = ANOMALIES.size();
        ANOMALIES.clear();
        AnomalySavedData.get(server).clear();
        // Every level is synced so that clients currently showing anomalies receive an empty list.
        for (ServerLevel level : server.getAllLevels()) {
            syncToPlayers(level);
        }
        return removed;
    }

    /**
     * Only saved placements are rebuilt, as permanent, active and unanchored anomalies; natural
     * and anchored ones from the previous run are gone. Clearing CLIENTS_SHOWING means no empty
     * list is sent until something has been shown again.
     */
    public static void onServerStarted(MinecraftServer server) {
        ANOMALIES.clear();
        CLIENTS_SHOWING.clear();
        for (AnomalySavedData.Entry entry : AnomalySavedData.get(server).getPlaced()) {
            ANOMALIES.add(new Anomaly(entry.dimension(), entry.x(), entry.y(), entry.z(), Long.MAX_VALUE,
                    entry.stable() ? AnomalyKind.STABLE : AnomalyKind.RIFT, entry.size(), false, null));
        }
    }

    public static void onServerStopped() {
        ANOMALIES.clear();
        CLIENTS_SHOWING.clear();
    }

    public static List<String> describeActive() {
        List<String> out = new ArrayList<>(ANOMALIES.size());
        for (Anomaly anomaly : ANOMALIES) {
            // Locale.ROOT keeps the decimal separator a dot on any server locale. A fading rift
            // entry reads like "minecraft:overworld  10.5 64.0 -3.5  rift (fades)".
            out.add(String.format(Locale.ROOT, "%s  %.1f %.1f %.1f  %s%s", anomaly.dimension().location(),
                    anomaly.x(), anomaly.y(), anomaly.z(),
                    anomaly.kind() == AnomalyKind.STABLE ? "stable" : "rift", anomaly.permanent() ? "" : " (fades)"));
        }
        return out;
    }

    private static int countIn(ServerLevel level) {
        int n = 0;
        for (Anomaly anomaly : ANOMALIES) {
            if (anomaly.dimension().equals(level.dimension())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Counts every non-permanent anomaly, anchored ones included, so anchors in the Rift dimension
     * use up part of the natural spawn cap.
     */
    private static int naturalCount(ServerLevel level) {
        int n = 0;
        for (Anomaly anomaly : ANOMALIES) {
            if (!anomaly.permanent() && anomaly.dimension().equals(level.dimension())) {
                n++;
            }
        }
        return n;
    }

    public static void tick(ServerLevel level) {
        long now = level.getGameTime();
        // Natural spawning runs only in the Rift dimension and only on game times that are
        // multiples of the check interval; an interval of 100 gives 0, 100, 200 and so on.
        if (RiftborneConfig.ANOMALY_ENABLED.get() && level.dimension().equals(RiftDimension.RIFT)
                && now % RiftborneConfig.ANOMALY_CHECK_INTERVAL.get() == 0L) {
            trySpawn(level, now);
        }
        MinecraftServer server = level.getServer();
        // Particles are sent only on even game times.
        boolean particleTick = now % 2L == 0L;
        double simBlocks = server.getPlayerList().getSimulationDistance() * 16.0;
        // The cull radius is the simulation distance in blocks plus 32, squared so it can be
        // compared with squared distances. A simulation distance of 10 chunks gives 160 + 32 =
        // 192, and 192 squared is 36864.
        double cullDistSq = (simBlocks + 32.0) * (simBlocks + 32.0);
        // Walking backwards lets remove(i) drop an entry without shifting an entry that has not
        // been visited yet.
        for (int i = ANOMALIES.size() - 1; i >= 0; i--) {
            Anomaly anomaly = ANOMALIES.get(i);
            if (!anomaly.dimension().equals(level.dimension())) {
                continue;
            }
            // Fading anomalies also vanish once no player is near enough to simulate them.
            if (!anomaly.permanent() && (now >= anomaly.expiryTick() || noPlayerWithin(level, anomaly, cullDistSq))) {
                ANOMALIES.remove(i);
            } else {
                if (particleTick) {
                    emitParticles(level, anomaly);
                }
                // Inert anomalies still reach this call; triggerEntities returns early for them.
                triggerEntities(level, server, anomaly);
            }
        }
        // The periodic full sync delivers the changes that do not sync on their own, such as
        // keepAlive moves and removals made by the culling loop above.
        if (now % 4L == 0L) {
            syncToPlayers(level);
        }
    }

    /**
     * Sends the level's whole current list, not a diff.
     */
    private static void syncToPlayers(ServerLevel level) {
        List<AnomalySyncPayload.Entry> entries = new ArrayList<>();
        for (Anomaly anomaly : ANOMALIES) {
            if (anomaly.dimension().equals(level.dimension())) {
                boolean anchored = anomaly.anchor() != null;
                // An anchored anomaly uses its anchor position as its id; any other uses its
                // floored centre, so a centre at (10.5, 64.0, -3.5) gives block (10, 64, -4). The
                // renderer seeds its beam layout from this id.
                long id = anchored ? anomaly.anchor().asLong()
                        : BlockPos.asLong(Mth.floor(anomaly.x()), Mth.floor(anomaly.y()), Mth.floor(anomaly.z()));
                entries.add(new AnomalySyncPayload.Entry(id, new Vec3(anomaly.x(), anomaly.y(), anomaly.z()),
                        anomaly.kind() == AnomalyKind.STABLE, anomaly.size(), anchored));
            }
        }
        // Nothing to show and nothing shown yet: skip sending an empty list.
        if (entries.isEmpty() && !CLIENTS_SHOWING.contains(level.dimension())) {
            return;
        }
        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) {
            return;
        }
        AnomalySyncPayload payload = new AnomalySyncPayload(level.dimension(), entries);
        for (ServerPlayer player : players) {
            PacketDistributor.sendToPlayer(player, payload);
        }
        // Once an empty list has been sent, the dimension leaves CLIENTS_SHOWING and later empty
        // syncs are skipped. When the level has no players the method returns before this point,
        // so the next sync tries again.
        if (entries.isEmpty()) {
            CLIENTS_SHOWING.remove(level.dimension());
        } else {
            CLIENTS_SHOWING.add(level.dimension());
        }
    }

    private static void trySpawn(ServerLevel level, long now) {
        // The cap is checked before the loop and again after each spawn, so a single pass never
        // pushes the fading count past it.
        if (naturalCount(level) >= RiftborneConfig.ANOMALY_MAX_ACTIVE.get()) {
            return;
        }
        RandomSource rng = level.random;
        double chance = RiftborneConfig.ANOMALY_SPAWN_CHANCE.get();
        double min = RiftborneConfig.ANOMALY_MIN_DISTANCE.get();
        double simBlocks = level.getServer().getPlayerList().getSimulationDistance() * 16.0;
        // The ring's outer radius stays 24 blocks inside simulation range but never drops below
        // min. With min 32, configured max 96 and simulation distance 4, the radius is min(96, 64
        // - 24) = 40, so spawns land 32 to 40 blocks out; at distance 10 the configured 96 wins.
        double max = Math.max(min, Math.min(RiftborneConfig.ANOMALY_MAX_DISTANCE.get(), simBlocks - 24.0));
        for (ServerPlayer player : level.players()) {
            // Each player rolls independently, so a chance of 0.1 gives each player a one-in-ten
            // try per check.
            if (rng.nextDouble() >= chance) {
                continue;
            }
            int size = RiftborneConfig.ANOMALY_SIZE.get();
            Vec3 spot = openSpot(level, player, rng, min, max, size);
            if (spot == null) {
                continue;
            }
            ANOMALIES.add(new Anomaly(level.dimension(), spot.x, spot.y, spot.z,
                    now + RiftborneConfig.ANOMALY_LIFETIME_SECONDS.get() * 20L, AnomalyKind.RIFT, size, false, null));
            level.playSound(null, BlockPos.containing(spot), SoundEvents.PORTAL_TRIGGER, SoundSource.AMBIENT, 0.7F,
                    0.7F);
            if (naturalCount(level) >= RiftborneConfig.ANOMALY_MAX_ACTIVE.get()) {
                return;
            }
        }
    }

    /** A random grid-snapped spot around the player whose box is loaded and free of blocks, or null. */
    @Nullable
    private static Vec3 openSpot(ServerLevel level, ServerPlayer player, RandomSource rng, double min, double max,
                                 int size) {
        // The checked box reaches half the size plus SPAWN_MARGIN on each side, so size 3 gives a
        // half-width of 3.5 and a 7-block cube.
        double half = size / 2.0 + SPAWN_MARGIN;
        for (int tries = 0; tries < SPAWN_TRIES; tries++) {
            double angle = rng.nextDouble() * Math.PI * 2.0;
            double dist = min + rng.nextDouble() * (max - min);
            double x = snapToGrid(player.getX() + Math.cos(angle) * dist, size);
            double z = snapToGrid(player.getZ() + Math.sin(angle) * dist, size);
            // The height offset is uniform in [-4, 8) around the player's feet, so spawns lean
            // upward.
            double y = snapToGrid(player.getY() + (rng.nextDouble() * 12.0 - 4.0), size);
            AABB box = new AABB(x - half, y - half, z - half, x + half, y + half, z + half);
            // A spot is accepted only if every chunk the box touches is loaded and countBlocks
            // finds nothing inside; otherwise the next try runs, and null comes back after
            // SPAWN_TRIES misses.
            if (loaded(level, box) && NavigationLogic.countBlocks(level, box, 1) == 0) {
                return new Vec3(x, y, z);
            }
        }
        return null;
    }

    private static boolean loaded(ServerLevel level, AABB box) {
        // Shifting floored block coordinates right by 4 gives chunk coordinates, so x from -3.5 to
        // 3.5 covers chunks -1 and 0.
        for (int cx = Mth.floor(box.minX) >> 4; cx <= Mth.floor(box.maxX) >> 4; cx++) {
            for (int cz = Mth.floor(box.minZ) >> 4; cz <= Mth.floor(box.maxZ) >> 4; cz++) {
                if (!level.getChunkSource().hasChunk(cx, cz)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Odd sizes centre on a block's middle, even sizes on a block corner. */
    private static double snapToGrid(double coordinate, int size) {
        double floor = Math.floor(coordinate);
        // For example, -2.3 floors to -3 and becomes -2.5 for size 5, or stays -3.0 for size 2.
        // Either way the anomaly's cube lines up with whole block boundaries.
        return (size & 1) == 1 ? floor + 0.5 : floor;
    }

    private static boolean noPlayerWithin(ServerLevel level, Anomaly anomaly, double distSq) {
        for (ServerPlayer player : level.players()) {
            double dx = player.getX() - anomaly.x();
            double dy = player.getY() - anomaly.y();
            double dz = player.getZ() - anomaly.z();
            // The distance check is inclusive. A level with no players returns true, so fading
            // anomalies there are culled on the level's next tick.
            if (dx * dx + dy * dy + dz * dz <= distSq) {
                return false;
            }
        }
        return true;
    }

    private static void emitParticles(ServerLevel level, Anomaly anomaly) {
        double half = anomaly.size() / 2.0;
        // Sends 16 particles spread up to half the size on each axis, with speed 0.6.
        level.sendParticles(RiftborneParticles.RIFT_PORTAL.get(), anomaly.x(), anomaly.y(), anomaly.z(), 16,
                half, half, half, 0.6);
    }

    private static void triggerEntities(ServerLevel level, MinecraftServer server, Anomaly anomaly) {
        if (anomaly.inert()) {
            return;
        }
        double half = anomaly.size() / 2.0;
        // The trigger box is exactly the anomaly's cube, with none of the spawn margin.
        AABB box = new AABB(anomaly.x() - half, anomaly.y() - half, anomaly.z() - half, anomaly.x() + half,
                anomaly.y() + half, anomaly.z() + half);
        boolean scale = RiftborneConfig.ANOMALY_SCALE_COORDINATES.get();
        for (ServerSubLevel ship : ShipPhysics.shipsInWorldBox(level, box)) {
            // Each ship and each player draws its own destination, so two entities in the same
            // anomaly can land in different dimensions.
            ServerLevel dest = pickTargetLevel(server, level.random);
            if (dest != null) {
                warpShip(level, dest, ship, scale);
            }
        }
        if (!RiftborneConfig.ANOMALY_TELEPORT_PLAYERS.get()) {
            return;
        }
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, box)) {
            // Players riding a ship travel with the ship instead.
            if (ShipPhysics.isTrackedToShip(player)) {
                continue;
            }
            ServerLevel dest = pickTargetLevel(server, level.random);
            if (dest != null) {
                teleportPlayer(level, dest, player, scale);
            }
        }
    }

    /**
     * In random mode any loaded level except the Rift can be picked, including the anomaly's own
     * dimension when that is not the Rift. The result is null if the overworld is not loaded, and
     * callers skip null.
     */
    private static ServerLevel pickTargetLevel(MinecraftServer server, RandomSource rng) {
        if (!RiftborneConfig.ANOMALY_RANDOM_DIMENSION.get()) {
            return server.getLevel(Level.OVERWORLD);
        }
        List<ServerLevel> candidates = new ArrayList<>();
        for (ServerLevel candidate : server.getAllLevels()) {
            if (!candidate.dimension().equals(RiftDimension.RIFT)) {
                candidates.add(candidate);
            }
        }
        if (candidates.isEmpty()) {
            return server.getLevel(Level.OVERWORLD);
        }
        return candidates.get(rng.nextInt(candidates.size()));
    }

    private static void teleportPlayer(ServerLevel source, ServerLevel dest, ServerPlayer player, boolean scale) {
        double sx = player.getX();
        double sy = player.getY();
        double sz = player.getZ();
        // Scaling multiplies the horizontal coordinates by 16, so x 100 lands at 1600. Y always
        // comes from the destination's ground, standing on it.
        double tx = scale ? sx * 16.0 : sx;
        double tz = scale ? sz * 16.0 : sz;
        double ty = groundAt(dest, Mth.floor(tx), Mth.floor(tz));
        source.sendParticles(RiftborneParticles.RIFT_PORTAL.get(), sx, sy + 1.0, sz, 40, 0.4, 0.8, 0.4, 0.3);
        source.playSound(null, BlockPos.containing(sx, sy, sz), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F,
                0.7F);
        // The empty relative set makes every coordinate absolute. Motion and fall distance are
        // cleared right after the move, so no momentum or fall damage carries across.
        player.teleportTo(dest, tx, ty, tz, Set.of(), player.getYRot(), player.getXRot());
        CreateRiftborne.LOGGER.info("Rift anomaly threw {} from {} to {} at {}", player.getGameProfile().getName(),
                source.dimension().location(), dest.dimension().location(), BlockPos.containing(tx, ty, tz));
        player.setDeltaMovement(0.0, 0.0, 0.0);
        player.fallDistance = 0.0F;
        // The advancement is given only when leaving the Rift dimension; anomalies placed
        // elsewhere still throw players but award nothing.
        if (source.dimension().equals(RiftDimension.RIFT)) {
            RiftborneAdvancements.award(player, "exit_strategy");
        }
        dest.sendParticles(RiftborneParticles.RIFT_PORTAL.get(), tx, ty + 1.0, tz, 40, 0.4, 0.8, 0.4, 0.3);
        dest.playSound(null, BlockPos.containing(tx, ty, tz), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F,
                0.7F);
    }

    private static void warpShip(ServerLevel source, ServerLevel dest, ServerSubLevel ship, boolean scale) {
        Vector3dc origin = ship.logicalPose().position();
        double tx = scale ? origin.x() * 16.0 : origin.x();
        double tz = scale ? origin.z() * 16.0 : origin.z();
        // The ship keeps its centre-to-bottom offset. Ground 64, clearance 5, centre 120 and
        // bottom 115 give a target of 74, which puts the bottom at 69.
        int ground = groundAt(dest, Mth.floor(tx), Mth.floor(tz));
        // Place the ship's bottom the configured clearance above the ground.
        double targetY = ground + RiftborneConfig.DIRECTIONAL_JUMP_CLEARANCE.get()
                + (origin.y() - ShipPhysics.shipBottomY(ship));
        // Passengers are collected before the warp, while the ship is still in the source level,
        // and only when that level is the Rift dimension.
        List<ServerPlayer> aboard = source.dimension().equals(RiftDimension.RIFT)
                ? ShipPhysics.playersAboard(source, ship) : List.of();
        if (ShipPhysics.warpShipToDimension(source, ship, dest, new Vec3(tx, targetY, tz))) {
            CreateRiftborne.LOGGER.info("Rift anomaly threw a ship from {} to {} at {}", source.dimension().location(),
                    dest.dimension().location(), BlockPos.containing(tx, targetY, tz));
        } else {
            CreateRiftborne.LOGGER.warn("Rift anomaly could not warp a ship from {} to {}, nothing was moved",
                    source.dimension().location(), dest.dimension().location());
            return;
        }
        for (ServerPlayer player : aboard) {
            RiftborneAdvancements.award(player, "exit_strategy");
        }
    }

    /** Y of a standable spot at the column; for ceiling dimensions, scans down for an air pocket above a floor. */
    private static int groundAt(ServerLevel level, int x, int z) {
        // Requesting the chunk makes it available before the block and heightmap reads below.
        level.getChunk(x >> 4, z >> 4);
        if (level.dimensionType().hasCeiling()) {
            // The scan starts two blocks below the logical top and stops above minBuildHeight + 2.
            // It returns the first y with air at feet and head and a non-air block beneath, and
            // falls back to the top when no such pocket exists.
            int top = level.getMinBuildHeight() + level.dimensionType().logicalHeight() - 2;
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int y = top; y > level.getMinBuildHeight() + 2; y--) {
                boolean feet = level.getBlockState(pos.set(x, y, z)).isAir();
                boolean head = level.getBlockState(pos.set(x, y + 1, z)).isAir();
                boolean floor = !level.getBlockState(pos.set(x, y - 1, z)).isAir();
                if (feet && head && floor) {
                    return y;
                }
            }
            return top;
        }
        // The MOTION_BLOCKING_NO_LEAVES height is the first y above the highest motion-blocking
        // block that is not leaves.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }
}
