/*
 * Reads each tier's Apex schematic once, splits its cells into the structural hull and the tank
 * column above the burner, and answers placement and completeness questions for a stand at a base
 * position and facing. Every world position is found by rotating a schematic offset from the
 * east-facing layout to the stand's facing with rotationFor and rotate, then adding the base.
 * get(tier) caches the parsed Schematic in a synchronized static map, so later queries don't
 * reread the resource. missingCells and isComplete check the hull block by block, and
 * isColumnFilled checks the column on its own, accepting either tanks or apex glass.
 */
package com.syneza.create_riftborne.content.apex;

import com.syneza.create_riftborne.content.rift_engine.tank.PhaseFluidTankBlock;
import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.multiblock.SchematicMultiblock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Apex stage body as one unit — a {@link SchematicMultiblock} schematic
 * ({@code apex_tier_<n>.nbt}) plus its interpretation:
 *
 * <ul>
 *   <li>the structural cells (everything but the tank column above the burner);</li>
 *   <li>the burner and tap positions, if the schematic has them;</li>
 *   <li>the column height — from the burner up to below the schematic's top.</li>
 * </ul>
 *
 * Cells are rotated from the east-facing schematic to the stand's facing
 * (quarter turns only).
 */
public final class ApexStructure {

    /** One cell: offset from the schematic base, and the state placed (and compared) there. */
    public record Cell(BlockPos offset, BlockState state) {
        /**
         * Compares only the block, not its properties, so a differently rotated or configured
         * block of the right type still matches.
         */
        public boolean matches(BlockState world) { return world.is(state.getBlock()); }
    }

    /** A loaded schematic: its cells plus the markers derived from them. */
    public record Schematic(List<Cell> cells, List<Cell> structuralCells, BlockPos centerOffset,
                            BlockPos burnerOffset, BlockPos tapOffset, int columnHeight) {}

    /**
     * Keyed by tier; an empty result for a tier is cached as well.
     */
    private static final Map<Integer, Schematic> CACHE = new HashMap<>();

    private ApexStructure() {}

    /** The parsed schematic for {@code tier}, cached after first read. */
    public static synchronized Schematic get(int tier) {
        // The lock guards the plain HashMap, and load never returns null, so each tier is parsed
        // once and then reused.
        return CACHE.computeIfAbsent(tier, ApexStructure::load);
    }

    /** Every cell of the schematic (at offset-from-base). */
    public static List<Cell> cells(int tier) { return get(tier).cells(); }

    /** Just the structural cells — the ones checked for completeness. */
    public static List<Cell> structuralCells(int tier) { return get(tier).structuralCells(); }

    /** Height of the tank column above the burner. */
    public static int columnHeight(int tier) { return get(tier).columnHeight(); }

    /** The burner column as the cells it occupies, each holding a tank. */
    public static List<Cell> columnCells(int tier) {
        Schematic s = get(tier);
        List<Cell> out = new ArrayList<>();
        // Without a burner there is no column, so the list is empty.
        if (s.burnerOffset() == null) return out;
        BlockState tank = RiftborneBlocks.PHASE_FLUID_TANK.get().defaultBlockState();
        // Offsets start one block above the burner; a burner at (2, 1, 0) with height 3 gives (2,
        // 2, 0), (2, 3, 0) and (2, 4, 0), all holding the tank's default state.
        for (int i = 1; i <= s.columnHeight(); i++) out.add(new Cell(s.burnerOffset().above(i), tank));
        return out;
    }

    /** The apex glass default state. */
    public static BlockState apexGlass() { return RiftborneBlocks.APEX_GLASS.get().defaultBlockState(); }

    /** Where the burner sits for a stand at {@code basePos} facing {@code facing}, to {@code tier}; null if absent. */
    public static BlockPos burnerPos(BlockPos basePos, Direction facing, int tier) {
        BlockPos off = get(tier).burnerOffset();
        // Rotates the stored offset before adding it to the base, and returns null when the
        // schematic had no burner.
        return off == null ? null : basePos.offset(rotate(off, rotationFor(facing)));
    }

    /** Where the tap sits for a stand at {@code basePos} facing {@code facing}, to {@code tier}; null if absent. */
    public static BlockPos tapPos(BlockPos basePos, Direction facing, int tier) {
        BlockPos off = get(tier).tapOffset();
        return off == null ? null : basePos.offset(rotate(off, rotationFor(facing)));
    }

    /** The schematic's centre offset, rotated to the stand's facing. */
    public static BlockPos centerOffset(Direction facing, int tier) {
        // The result stays relative to the base and is not added to a position.
        return rotate(get(tier).centerOffset(), rotationFor(facing));
    }

    /** The facing the schematic is authored in. */
    public static final Direction DEFAULT_FACING = Direction.EAST;

    /** The rotation taking the authored facing to {@code facing}; none if no quarter turn matches. */
    public static Rotation rotationFor(Direction facing) {
        // Tries the quarter turns in enum order and returns the first that maps EAST onto facing;
        // for example, SOUTH gives CLOCKWISE_90, and UP or DOWN match nothing and fall through to
        // NONE.
        for (Rotation r : Rotation.values()) if (r.rotate(DEFAULT_FACING) == facing) return r;
        return Rotation.NONE;
    }

    /** Rotate an offset by quarter turns about the vertical. */
    private static BlockPos rotate(BlockPos off, Rotation rot) {
        return switch (rot) {
            case NONE -> off;
            // (x, y, z) becomes (−z, y, x), so an east offset (1, 0, 0) becomes (0, 0, 1), one
            // block south, which agrees with CLOCKWISE_90 taking EAST to SOUTH.
            case CLOCKWISE_90 -> new BlockPos(-off.getZ(), off.getY(), off.getX());
            case CLOCKWISE_180 -> new BlockPos(-off.getX(), off.getY(), -off.getZ());
            case COUNTERCLOCKWISE_90 -> new BlockPos(off.getZ(), off.getY(), -off.getX());
        };
    }

    /** World position of {@code cell} for a stand at {@code basePos} facing {@code facing}. */
    public static BlockPos worldPos(BlockPos basePos, Direction facing, Cell cell) {
        return basePos.offset(rotate(cell.offset(), rotationFor(facing)));
    }

    /** {@code cell}'s state rotated to {@code facing}. */
    public static BlockState buildState(Cell cell, Direction facing) {
        // Rotates directional properties with the same Rotation used for the cell's position, so a
        // block's orientation stays aligned with where it is placed.
        return cell.state().rotate(rotationFor(facing));
    }

    /** The structural cells that don't match the world for a stand at {@code basePos}/{@code facing}, to {@code tier}. */
    public static List<Cell> missingCells(LevelReader level, BlockPos basePos, Direction facing, int tier) {
        List<Cell> missing = new ArrayList<>();
        for (Cell cell : structuralCells(tier))
            if (!cell.matches(level.getBlockState(worldPos(basePos, facing, cell)))) missing.add(cell);
        return missing;
    }

    /** {@code true} when the structural hull is complete — nothing missing or wrong-blocked. */
    public static boolean isComplete(LevelReader level, BlockPos basePos, Direction facing, int tier) {
        // An empty structural list counts as incomplete, so a tier whose schematic loaded no cells
        // never reads as built.
        return !structuralCells(tier).isEmpty() && missingCells(level, basePos, facing, tier).isEmpty();
    }

    /** {@code true} when every burner-column cell holds a {@link PhaseFluidTankBlock} or apex glass. */
    public static boolean isColumnFilled(LevelReader level, BlockPos basePos, Direction facing, int tier) {
        // With no burner or a zero height there are no cells to check, so the column counts as
        // filled.
        for (Cell cell : columnCells(tier)) {
            BlockState world = level.getBlockState(worldPos(basePos, facing, cell));
            if (!world.is(RiftborneBlocks.PHASE_FLUID_TANK.get())
                    && !world.is(RiftborneBlocks.APEX_GLASS.get()))
                return false;
        }
        return true;
    }

    private static Schematic load(int tier) {
        String path = "/riftborne_schematics/apex_tier_" + tier + ".nbt";
        SchematicMultiblock.Loaded loaded = SchematicMultiblock.load(path, RiftborneBlocks.APEX_BASE.get());
        // A schematic with no cells becomes an empty placeholder with a zero centre, no burner or
        // tap, and a column height of 0.
        if (loaded.cells().isEmpty()) return new Schematic(List.of(), List.of(), BlockPos.ZERO, null, null, 0);

        BlockPos centerOffset = loaded.centerOffset();
        // The null checks below rely on these being null when the schematic has no such block.
        BlockPos burnerOffset = loaded.firstOffsetOf(RiftborneBlocks.SHULKER_BURNER.get());
        BlockPos tapOffset = loaded.firstOffsetOf(RiftborneBlocks.APEX_TAP.get());
        // The column runs from just above the burner to one layer below the schematic's top; a top
        // Y of 10 with the burner at Y 2 gives 7 cells, from Y 3 to Y 9.
        int columnHeight = burnerOffset != null
                ? Math.max(0, loaded.maxOffset().getY() - burnerOffset.getY() - 1) : 0;

        List<Cell> cells = new ArrayList<>();
        List<Cell> structural = new ArrayList<>();
        // The full list keeps the authored column blocks; only the structural list leaves them
        // out.
        for (SchematicMultiblock.Cell sc : loaded.cells()) {
            Cell cell = new Cell(sc.offset(), sc.state());
            cells.add(cell);
            // Structural = every authored cell except the tank column above the burner.
            if (!inColumn(cell.offset(), burnerOffset, columnHeight)) structural.add(cell);
        }
        // The lists are copied into unmodifiable ones, so the cached schematic cannot be changed
        // through what get returns.
        return new Schematic(List.copyOf(cells), List.copyOf(structural), centerOffset,
                burnerOffset, tapOffset, columnHeight);
    }

    /** Whether an offset lies in the tank column above the burner. */
    private static boolean inColumn(BlockPos off, BlockPos burnerOffset, int columnHeight) {
        // Matches only the vertical line above the burner up to columnHeight inclusive; the burner
        // cell itself stays structural.
        return burnerOffset != null && off.getX() == burnerOffset.getX() && off.getZ() == burnerOffset.getZ()
                && off.getY() > burnerOffset.getY() && off.getY() <= burnerOffset.getY() + columnHeight;
    }
}
