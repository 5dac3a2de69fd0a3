/*
 * Keeps a sub-level camera view that would otherwise be lost when a warp recreates the client
 * player. Each client tick records the current view while the player rides a vehicle inside a
 * sub-level with a sub-level view active. The clone event copies that recording into a pending
 * restore, and later ticks apply it once the player is seated again. Within a tick the restore
 * runs before the capture, so the capture sees the view that was just restored. Logging out clears
 * both so nothing carries into another world.
 */
package com.syneza.create_riftborne.content.rift_engine.jump;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.mixinhelpers.camera.new_camera_types.SableCameraTypes;

import javax.annotation.Nullable;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Keeps a player's sub-level camera view across a rift warp that recreates the client player.
 *
 * <p>While the player sits on a ship in a sub-level view, that view is captured. When the client
 * player is cloned (a fresh {@link net.minecraft.client.player.LocalPlayer}), a restore is armed:
 * once the player is seated again and the camera has fallen back to first person, the captured
 * view is put back.
 */
@EventBusSubscriber(modid = "create_riftborne", value = Dist.CLIENT)
public final class ClientWarpCamera {
    private ClientWarpCamera() {}

    /** Ticks a captured view survives without being refreshed by a seated sub-level view. */
    private static final int SEATED_GRACE_TICKS = 20;

    /** Ticks to wait for the player to be seated again before abandoning a restore. */
    private static final int RESTORE_WINDOW_TICKS = 200;

    /** The view captured mid-ride, or {@code null} when not riding in a sub-level view. */
    @Nullable private static CameraType seatedView;
    /**
     * Counts ticks since the last capture; it only matters while seatedView is set and is reset to
     * 0 on every capture.
     */
    private static int ticksSinceSeated;

    /** A view awaiting restore after the player was cloned, or {@code null}. */
    @Nullable private static CameraType pendingView;
    /**
     * Ticks left for pendingView; decremented only on ticks when the player is not seated.
     */
    private static int restoreTicksLeft;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // With no player there is nothing to capture or restore, and both counters stay frozen.
        if (player == null) return;

        boolean seated = isSeatedOnShip(player);

        // Deferred restore: once seated again, put the captured view back if the camera was reset
        // to first person; give up when the window runs out.
        if (pendingView != null) {
            if (seated) {
                // Only a camera reset to first person is overwritten, so a view the player picked
                // after the clone is left alone; either way the pending view is used up.
                if (mc.options.getCameraType() == CameraType.FIRST_PERSON) {
                    mc.options.setCameraType(pendingView);
                }
                pendingView = null;
            } else if (--restoreTicksLeft <= 0) {
                pendingView = null; // never re-seated; don't fight anything later
            }
        }

        // Capture the view only while it is a sub-level ride. The grace period (counts up while
        // not capturing, resets on a capture) keeps the capture alive briefly after leaving the
        // seat so a following clone can still restore it.
        CameraType type = mc.options.getCameraType();
        if (seated && isSubLevelView(type)) {
            seatedView = type;
            ticksSinceSeated = 0;
        } else if (seatedView != null && ++ticksSinceSeated > SEATED_GRACE_TICKS) {
            seatedView = null;
        }
    }

    /**
     * A brand-new {@link net.minecraft.client.player.LocalPlayer} was created; arm a deferred
     * restore of the view captured during the ride.
     */
    @SubscribeEvent
    public static void onPlayerClone(ClientPlayerNetworkEvent.Clone event) {
        // Nothing is armed when no capture is alive, so a clone long after leaving the seat leaves
        // the camera untouched.
        if (seatedView != null) {
            pendingView = seatedView;
            restoreTicksLeft = RESTORE_WINDOW_TICKS;
        }
    }

    /** Leaving the world drops any captured or pending view. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        seatedView = null;
        pendingView = null;
    }

    /** Whether the player rides a vehicle that sits inside some sub-level. */
    private static boolean isSeatedOnShip(LocalPlayer player) {
        Entity vehicle = player.getVehicle();
        // The vehicle's position, not the player's, decides whether it counts as inside a
        // sub-level; a non-null result from getContaining counts as inside.
        return vehicle != null
                && Sable.HELPER.getContaining(player.level(), vehicle.position()) != null;
    }

    private static boolean isSubLevelView(CameraType type) {
        return type == SableCameraTypes.SUB_LEVEL_VIEW
                || type == SableCameraTypes.SUB_LEVEL_VIEW_UNLOCKED;
    }
}
