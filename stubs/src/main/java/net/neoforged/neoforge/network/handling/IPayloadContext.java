/* Stand-in for NeoForge's IPayloadContext: the receiving side's player and work queue for a payload. */
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /** Runs the work on the game thread; here payloads arrive on it already, so it runs at once (and what it throws reaches the sender). */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
