/*
 * The player-made ties that keep a ship from jumping, each answered for the assembly under a block:
 * a tether winch aboard with a player on its rope, a Physics Staff lock, an engaged Phase Sticker,
 * a Docking Connector locked to the fixed world, and a Create Sticker holding on to something.
 * Every check resolves the server ship at the position, walks the parts that move with it through
 * ShipPhysics.assemblyParts and asks PhysicsLock, DockingCheck, StickerCheck or the block entities
 * in each part's loaded plot chunks. Off a ship every check answers false.
 */
package com.syneza.create_riftborne.compat;

import com.syneza.create_riftborne.content.phase_sticker.PhaseStickerBlockEntity;
import com.syneza.create_riftborne.content.tether_winch.TetherWinchBlockEntity;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/** Predicates for what ties the ship under a block to something that cannot come along. */
public final class ShipJumpGuards {

    private ShipJumpGuards() {}

    /** A tether winch on the assembly currently holds a player on its rope. */
    public static boolean hasRopeAttached(Level level, BlockPos pos) {
        List<SubLevel> parts = parts(level, pos);
        if (parts.isEmpty()) return false;
        for (TetherWinchBlockEntity winch : TetherWinchBlockEntity.serverWinches()) {
            if (winch.getLevel() != level || winch.isRemoved() || winch.getTetheredPlayer() == null) continue;
            if (parts.contains(ShipPhysics.subLevelAt(level, winch.getBlockPos()))) return true;
        }
        return false;
    }

    /** A Physics Staff has locked some part of the assembly. */
    public static boolean isAssemblyLocked(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) return false;
        for (SubLevel part : parts(level, pos)) {
            if (PhysicsLock.isLocked(server, part)) return true;
        }
        return false;
    }

    /** An engaged Phase Sticker sits somewhere on the assembly. */
    public static boolean hasActivePhaseSticker(Level level, BlockPos pos) {
        return anyBlockEntity(level, pos, be -> be instanceof PhaseStickerBlockEntity sticker && sticker.isEngaged());
    }

    /** A Docking Connector on the assembly is locked to one in the fixed world. */
    public static boolean isDockedToWorld(Level level, BlockPos pos) {
        return anyBlockEntity(level, pos, DockingCheck::isLockedToWorld);
    }

    /** A Create Sticker on the assembly is holding on to something. */
    public static boolean hasStuckSticker(Level level, BlockPos pos) {
        return anyBlockEntity(level, pos, StickerCheck::isStuck);
    }

    /** The parts moving with the server ship under {@code pos}; empty off a ship. */
    private static List<SubLevel> parts(Level level, BlockPos pos) {
        ServerSubLevel ship = ShipPhysics.serverSubLevelAt(level, pos);
        return ship == null ? List.of() : ShipPhysics.assemblyParts(level, ship);
    }

    private static boolean anyBlockEntity(Level level, BlockPos pos, Predicate<BlockEntity> test) {
        for (SubLevel part : parts(level, pos)) {
            if (!(part instanceof ServerSubLevel ship)) continue;
            // Only loaded plot chunks are scanned, as for the sticker count in ShipPhysics.
            for (PlotChunkHolder holder : ship.getPlot().getLoadedChunks()) {
                LevelChunk chunk = holder.getChunk();
                if (chunk == null) continue;
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (test.test(be)) return true;
                }
            }
        }
        return false;
    }
}
