/*
 * Keeps one chunk-ticket controller and a single entry point that adds or removes a fully ticking
 * force-load ticket on a chunk, owned by a block position. When the world validates the
 * controller, it removes every block-owned ticket, so chunks forced by calls still pending at
 * shutdown are not left loaded.
 */
package com.syneza.create_riftborne.content.rift_engine.remote;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;

/**
 * Fully ticking chunk tickets backing {@link ShipCallManager}'s footprint force-loading,
 * owned by the ship's console position. Block tickets left over from a previous session
 * are dropped when the controller is validated.
 */
public final class ShipCallForceLoader {
	public static final TicketController CONTROLLER = new TicketController(
		ResourceLocation.fromNamespaceAndPath("create_riftborne", "ship_call"),
		(level, helper) -> new ArrayList<>(helper.getBlockTickets().keySet()).forEach(helper::removeAllTickets)
	);

	private ShipCallForceLoader() {}

	public static void onRegisterControllers(RegisterTicketControllersEvent event) {
		event.register(CONTROLLER);
	}

	public static void setForced(ServerLevel level, BlockPos ownerPos, ChunkPos chunk, boolean add) {
		// The final true asks for a ticking ticket; the same owner and chunk must be passed again
		// with add false to release it.
		CONTROLLER.forceChunk(level, ownerPos, chunk.x, chunk.z, add, true);
	}
}
