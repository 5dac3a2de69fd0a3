/*
 * Sends the server's current difficulty settings to clients whenever datapacks are synced, either
 * to one joining player or to everyone online after a reload.
 */
package com.syneza.create_riftborne.difficulty;

import com.syneza.create_riftborne.network.SyncRiftborneDifficultyPayload;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Pushes {@link RiftborneDifficulty} to clients on {@link OnDatapackSyncEvent}.
 * A {@code null} getPlayer() means the settings go to every player in the list.
 */
public final class RiftborneDifficultySync {

    private RiftborneDifficultySync() {
    }

    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // One payload is built from the snapshot read once and shared by all recipients, so every
        // player receives identical values.
        SyncRiftborneDifficultyPayload payload =
                new SyncRiftborneDifficultyPayload(RiftborneDifficulty.get());
        ServerPlayer onlyPlayer = event.getPlayer();

        // A non-null player means only that player is being synced, typically on login.
        if (onlyPlayer != null) {
            PacketDistributor.sendToPlayer(onlyPlayer, payload);
        } else {
            for (ServerPlayer player : event.getPlayerList().getPlayers()) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }
}
