/*
 * Defines the Rift Engine wall as a list of `Cell` offsets loaded once from a schematic. It also
 * answers where each cell sits in the world and whether that position holds an acceptable block.
 * `cells()` builds and caches the list on first use. `worldPos` maps a cell to a position by
 * stepping its column along the facing's clockwise direction. `missingCells` and `isComplete` test
 * live block states against each cell's two predicates. Packaging and the orb particles rely on
 * these to decide what to dismantle and when the engine counts as complete.
 */
package com.syneza.create_riftborne.content.rift_engine;

import com.syneza.create_riftborne.CreateRiftborne;
import com.syneza.create_riftborne.content.rift_engine.console.RiftEngineConsoleBlock;
import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.multiblock.SchematicMultiblock;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.AbstractEncasedShaftBlock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * The Rift Engine's wall is captured in {@code rift_engine.nbt} and loaded
 * into cells through {@link SchematicMultiblock}.
 * Columns run along the clockwise-right axis of the engine facing; rows run
 * upward from the base at column 0, row 0. Most cells are read straight from
 * the schematic; the shaft, casing/tank and console cells get their own tests.
 */
public final class RiftEngineStructure {
    private static final String SCHEMATIC = "/riftborne_schematics/rift_engine.nbt";
    /**
     * A state without an `AXIS` property fails, so only axis blocks standing vertically pass.
     */
    private static final Predicate<BlockState> VERTICAL_AXIS = state -> state.hasProperty(BlockStateProperties.AXIS)
            && state.getValue(BlockStateProperties.AXIS) == Direction.Axis.Y;
    /**
     * Either a plain Create shaft or any encased shaft block is accepted in the shaft cells.
     */
    private static final Predicate<BlockState> IS_SHAFT = state -> state.is(AllBlocks.SHAFT.get())
            || state.getBlock() instanceof AbstractEncasedShaftBlock;
    private static final Predicate<BlockState> CASING_OR_TANK = state ->
            state.is(RiftborneBlocks.NOCTITE_CASING.get()) || state.is(RiftborneBlocks.PHASE_FLUID_TANK.get());

    /**
     * Null until the first call to `cells()`, which fills it with an unmodifiable list.
     */
    private static List<Cell> cells;

    private RiftEngineStructure() {
    }

    /**
     * `block` names the representative block. `blockMatch` decides which block types are
     * acceptable, and `stateCheck` adds property conditions; `matches` requires both.
     */
    public record Cell(int colOffset, int rowOffset, Supplier<? extends Block> block, Predicate<BlockState> blockMatch, Predicate<BlockState> stateCheck) {
        /**
         * Matches exactly the supplied block, with the supplier resolved each time the predicate
         * runs rather than at construction.
         */
        public Cell(int colOffset, int rowOffset, Supplier<? extends Block> block) {
            this(colOffset, rowOffset, block, state -> state.is(block.get()), state -> true);
        }

        public Cell(int colOffset, int rowOffset, Supplier<? extends Block> block, Predicate<BlockState> stateCheck) {
            this(colOffset, rowOffset, block, state -> state.is(block.get()), stateCheck);
        }

        public boolean matches(BlockState state) {
            return blockMatch.test(state) && stateCheck.test(state);
        }
    }

    /** The wall cells around the base block, highest row first. */
    public static synchronized List<Cell> cells() {
        // `synchronized` keeps concurrent first callers from building the list twice; later calls
        // return the same cached list.
        if (cells == null) {
            cells = buildCells();
        }
        return cells;
    }

    private static List<Cell> buildCells() {
        SchematicMultiblock.Loaded loaded = SchematicMultiblock.load(SCHEMATIC, RiftborneBlocks.RIFT_ENGINE_BASE.get());
        List<Cell> out = new ArrayList<>();
        for (SchematicMultiblock.Cell sc : loaded.cells()) {
            BlockPos off = sc.offset();
            // Cells should lie in the x = 0 plane; warn about any that don't.
            if (off.getX() != 0) {
                CreateRiftborne.LOGGER.warn("Rift Engine schematic has a cell off the wall plane (x={}): {}", off.getX(), off);
            }
            out.add(toCell(off.getZ(), off.getY(), sc.block()));
        }
        // Highest row first; ties go lowest column first.
        out.sort(Comparator.comparingInt(Cell::rowOffset).reversed().thenComparingInt(Cell::colOffset));
        return List.copyOf(out);
    }

    private static Cell toCell(int col, int row, Block schematicBlock) {
        // Column 0, rows 1 and 3, accept any shaft or encased shaft, but only one standing on the
        // Y axis, whatever block the schematic holds there.
        if (col == 0 && (row == 1 || row == 3)) {
            return new Cell(col, row, () -> AllBlocks.SHAFT.get(), IS_SHAFT, VERTICAL_AXIS);
        }
        // These are the same positions `isOptionalTankSlot` reports, and here either noctite
        // casing or a phase fluid tank is accepted.
        if (col == -2 && (row == 2 || row == 3)) {
            return new Cell(col, row, RiftborneBlocks.NOCTITE_CASING, CASING_OR_TANK, state -> true);
        }
        // Any `RiftEngineConsoleBlock` subclass is accepted at column 2, row 1.
        if (col == 2 && row == 1) {
            return new Cell(col, row, RiftborneBlocks.RIFT_ENGINE_CONSOLE, state -> state.getBlock() instanceof RiftEngineConsoleBlock, state -> true);
        }
        // All other cells require exactly the block the schematic placed there, with any block
        // state.
        return new Cell(col, row, () -> schematicBlock);
    }

    public static BlockPos worldPos(BlockPos basePos, Direction facing, Cell cell) {
        // For example, facing NORTH gives right = EAST, so column 2, row 1 is two blocks east of
        // the base and one up, while column −2 is two blocks west.
        Direction right = facing.getClockWise();
        return basePos.relative(right, cell.colOffset()).above(cell.rowOffset());
    }

    /** Whether the cell is one of the two optional phase-fluid tank slots. */
    public static boolean isOptionalTankSlot(Cell cell) {
        return cell.colOffset() == -2 && (cell.rowOffset() == 2 || cell.rowOffset() == 3);
    }

    /** The cells still un-built, in {@link #cells()} order. */
    public static List<Cell> missingCells(LevelReader level, BlockPos basePos, Direction facing) {
        List<Cell> missing = new ArrayList<>();
        for (Cell cell : cells()) {
            BlockPos pos = worldPos(basePos, facing, cell);
            // Each cell is tested against whatever state the level reports at its position. The
            // result keeps `cells()` order, and an empty result means every cell matched.
            if (!cell.matches(level.getBlockState(pos))) missing.add(cell);
        }
        return missing;
    }

    public static boolean isComplete(LevelReader level, BlockPos basePos, Direction facing) {
        // An empty cell list never counts as complete here, whereas an empty `missingCells` result
        // on its own would read as complete.
        return !cells().isEmpty() && missingCells(level, basePos, facing).isEmpty();
    }
}
