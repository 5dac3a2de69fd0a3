/*
 * Handles a player's arrival in the rift dimension. When a server player enters the rift unmarked
 * with air directly under their feet, it builds a 5x5 floor one block below them, clears three
 * blocks of headroom above it, and recentres the player with their fall motion reset.
 * SHIP_ARRIVALS is the state shared between markShipArrival, clearShipArrival and
 * onChangedDimension. A mark has to be set before the dimension change event fires, and that event
 * uses it up.
 */
package com.syneza.create_riftborne.content.rift_dimension;

import com.syneza.create_riftborne.index.RiftborneBlocks;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The rift dimension's resource key, plus the arrival platform built under players who reach the
 * rift in mid-air.
 *
 * <p>Players marked with {@link #markShipArrival} skip that platform on their next arrival.
 */
public final class RiftDimension {
    public static final ResourceKey<Level> RIFT = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "rift"));

    private RiftDimension() {}

    /**
     * A concurrent key set, so adds and removes need no outside locking. An entry stays until the
     * player's next rift arrival or until clearShipArrival removes it.
     */
    private static final Set<UUID> SHIP_ARRIVALS = ConcurrentHashMap.newKeySet();

    /** Marks a player whose next arrival in the rift should not get the arrival platform. */
    public static void markShipArrival(UUID playerId) {
        // Marking the same player twice still leaves one entry, so a single arrival uses it up.
        SHIP_ARRIVALS.add(playerId);
    }

    /** Drops the marker set by {@link #markShipArrival}, e.g. when the teleport it was meant for
     *  did not happen, so the player's next ordinary arrival still gets the platform. */
    public static void clearShipArrival(UUID playerId) {
        SHIP_ARRIVALS.remove(playerId);
    }

    /** Builds a small nocturnal end stone platform under a player who arrives in the rift with
     *  nothing below their feet, so they aren't dropped into the void. */
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Non-server players and changes into any other dimension return here, and any mark is
        // left in place for a later rift arrival.
        if (!(event.getEntity() instanceof ServerPlayer player) || !event.getTo().equals(RIFT)) return;

        // Marked arrivals skip the platform; the marker is used up here.
        if (SHIP_ARRIVALS.remove(player.getUUID())) return;

        ServerLevel level = player.serverLevel();
        var feet = player.blockPosition();
        // Still floating? Then nothing has put them somewhere safe yet — build the platform here
        // instead of letting them fall out of the world.
        if (!level.getBlockState(feet.below()).isAir()) return;
        int y = feet.getY() - 1;
        // Example: feet at (10, 64, -3) put end stone on y=63 for x 8..12 and z -5..-1, and air on
        // y 64..66 over the same 25 columns, overwriting whatever was there.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            level.setBlockAndUpdate(new BlockPos(feet.getX() + dx, y, feet.getZ() + dz),
                    RiftborneBlocks.NOCTURNAL_END_STONE.get().defaultBlockState());
            for (int dy = 1; dy <= 3; dy++)
                level.setBlockAndUpdate(new BlockPos(feet.getX() + dx, y + dy, feet.getZ() + dz),
                        Blocks.AIR.defaultBlockState());
        }
        // The player moves to the centre of the column, standing on the new floor. The empty flag
        // set means absolute coordinates, and the current yaw and pitch are kept.
        player.teleportTo(level, feet.getX() + 0.5, y + 1.0, feet.getZ() + 0.5, Set.of(), player.getYRot(), player.getXRot());
        // Clearing velocity and fall distance stops leftover downward speed from carrying on, and
        // stops fall damage being counted on landing.
        player.setDeltaMovement(0, 0, 0);
        player.fallDistance = 0;
    }
}
