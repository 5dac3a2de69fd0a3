/*
 * Chunk force-loading for slipgates through one NeoForge ticket controller, registered during
 * ticket controller registration. setForced adds or removes a ticket owned by the gate's block
 * position, with ticking requested.
 */
package com.syneza.create_riftborne.content.slipgate;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;

public final class SlipgateForceLoader {

    /**
     * When tickets load, the callback removes every block-owned ticket, so forced chunks are never
     * restored from save and gates have to force them again.
     */
    public static final TicketController CONTROLLER = new TicketController(
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "slipgate"),
        (level, helper) -> new ArrayList<>(helper.getBlockTickets().keySet()).forEach(helper::removeAllTickets)
    );

    private SlipgateForceLoader() {
    }

    public static void onRegisterControllers(RegisterTicketControllersEvent event) {
        event.register(CONTROLLER);
    }

    public static void setForced(ServerLevel level, BlockPos ownerPos, ChunkPos chunk, boolean add) {
        CONTROLLER.forceChunk(level, ownerPos, chunk.x, chunk.z, add, true);
    }
}
