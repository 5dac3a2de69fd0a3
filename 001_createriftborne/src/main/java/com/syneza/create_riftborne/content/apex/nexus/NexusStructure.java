/*
 * Lazily loads the Apex Nexus schematic once and checks the world around a Nexus block against it.
 * Every check goes through cells(), so the file is parsed on first use, and all positions are
 * resolved with the one fixed east orientation.
 */
package com.syneza.create_riftborne.content.apex.nexus;

import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.multiblock.SchematicMultiblock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;

/**
 * Resolves and checks the Apex Nexus schematic multiblock.
 */
public final class NexusStructure {

    private static final String SCHEMATIC = "/riftborne_schematics/apex_nexus.nbt";
    /** Fixed orientation the schematic is resolved in. */
    private static final Direction FACING = Direction.EAST;

    /**
     * Cached parsed shape, null until the first cells() call and never cleared afterwards.
     */
    private static List<SchematicMultiblock.Cell> cells;

    private NexusStructure() {}

    /** The target shape (controller at the local origin), parsed once. */
    public static synchronized List<SchematicMultiblock.Cell> cells() {
        // This check runs under the method's lock, so concurrent first calls parse the schematic
        // only once.
        if (cells == null) {
            cells = SchematicMultiblock.load(SCHEMATIC, RiftborneBlocks.APEX_NEXUS.get()).cells();
        }
        return cells;
    }

    /** World position of a schematic cell for this Nexus. */
    public static BlockPos worldPos(BlockPos nexusPos, SchematicMultiblock.Cell cell) {
        // The same FACING is passed for both direction arguments, so every Nexus resolves its
        // cells with one orientation.
        return SchematicMultiblock.worldPos(nexusPos, FACING, FACING, cell.offset());
    }

    /** Schematic cells missing (or wrong) around this Nexus. */
    public static List<SchematicMultiblock.Cell> missingCells(LevelReader level, BlockPos nexusPos) {
        return SchematicMultiblock.missingCells(level, nexusPos, FACING, FACING, cells());
    }

    /** Whether every schematic cell is present — an empty schematic never counts as complete. */
    public static boolean isComplete(LevelReader level, BlockPos nexusPos) {
        return !cells().isEmpty() && missingCells(level, nexusPos).isEmpty();
    }
}
