/*
 * Reads a gzip-compressed structure NBT file from the classpath and turns its palette and block
 * list into cells whose offsets are measured from the first anchor-block position, caching the
 * parsed result per resource path. Callers pick the rotation that maps the schematic's default
 * facing onto the controller's facing, rotate each offset about the Y axis, and add it to the
 * controller position. Each world block there is then tested against the cell's matcher.
 * missingCells collects the mismatches and isComplete reports whether there are none. A missing or
 * unreadable resource yields an empty Loaded, so its cell list is empty and isComplete returns
 * true for it.
 */
package com.syneza.create_riftborne.multiblock;

import com.syneza.create_riftborne.CreateRiftborne;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Loads and matches vanilla {@code .nbt} structure files as multiblock patterns.
 *
 * <p>Cells whose schematic block is the controller's anchor block are skipped (that block IS the
 * controller). Each cell carries its own matcher predicate.
 */
public final class SchematicMultiblock {

    /** One checked block: its offset from the anchor plus a state predicate. */
    public record Cell(BlockPos offset, BlockState state, Predicate<BlockState> matcher) {
        /**
         * Delegates to the matcher built in parse. That matcher compares only the block type, so
         * block properties such as facing or waterlogging do not affect the result.
         */
        public boolean matches(BlockState world) { return matcher.test(world); }
        public Block block() { return state.getBlock(); }
    }

    /** A parsed schematic: the checkable cells plus its bounds. */
    public record Loaded(List<Cell> cells, BlockPos centerOffset, BlockPos minOffset, BlockPos maxOffset) {
        /** First offset (in the schematic's own frame) holding {@code block}, or null if absent. */
        public BlockPos firstOffsetOf(Block block) {
            // This is a linear scan in the order parse added the cells, which follows the file's
            // block list. Air cells and anchor-block cells were dropped, so looking up those
            // blocks returns null.
            for (Cell c : cells) if (c.block() == block) return c.offset();
            return null;
        }
    }

    /**
     * Keyed by resource path alone. A later load of the same path with a different anchor block
     * gets the result parsed with the first anchor. The map is a plain HashMap, so every access
     * must go through the synchronized load.
     */
    private static final Map<String, Loaded> CACHE = new HashMap<>();

    private SchematicMultiblock() {}

    /**
     * Failures are cached as well, because parse returns an empty Loaded instead of throwing. A
     * schematic that is missing or broken is therefore not retried until the class is reloaded.
     */
    public static synchronized Loaded load(String resourcePath, Block anchorBlock) {
        return CACHE.computeIfAbsent(resourcePath, p -> parse(p, anchorBlock));
    }

    private static Loaded parse(String path, Block anchorBlock) {
        // Class.getResourceAsStream resolves a path without a leading slash relative to this
        // class's package, so callers normally pass an absolute path starting with a slash.
        try (InputStream in = SchematicMultiblock.class.getResourceAsStream(path)) {
            if (in == null) {
                CreateRiftborne.LOGGER.warn("Multiblock schematic not found on the classpath: {}", path);
                return new Loaded(List.of(), BlockPos.ZERO, BlockPos.ZERO, BlockPos.ZERO);
            }
            // unlimitedHeap turns off the NBT size limit, so the whole file is read however large
            // it is.
            CompoundTag root = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
            HolderLookup.RegistryLookup<Block> lookup = BuiltInRegistries.BLOCK.asLookup();

            // The palette index matches the integer "state" value in each block entry, so the
            // palette must be decoded before any block entry.
            ListTag paletteTag = root.getList("palette", Tag.TAG_COMPOUND);
            List<BlockState> palette = new ArrayList<>(paletteTag.size());
            for (int i = 0; i < paletteTag.size(); i++) {
                palette.add(NbtUtils.readBlockState(lookup, paletteTag.getCompound(i)));
            }

            ListTag blocksTag = root.getList("blocks", Tag.TAG_COMPOUND);
            List<BlockPos> positions = new ArrayList<>(blocksTag.size());
            List<BlockState> states = new ArrayList<>(blocksTag.size());
            BlockPos anchor = null;
            int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
            // The bounds take in every entry, including air and anchor blocks. They therefore span
            // the full schematic even though those cells are dropped later.
            for (int i = 0; i < blocksTag.size(); i++) {
                CompoundTag entry = blocksTag.getCompound(i);
                ListTag posTag = entry.getList("pos", Tag.TAG_INT);
                BlockPos pos = new BlockPos(posTag.getInt(0), posTag.getInt(1), posTag.getInt(2));
                // An out-of-range state index throws here. The outer catch handles it and the
                // schematic loads as empty.
                BlockState state = palette.get(entry.getInt("state"));
                // Only the first anchor in list order becomes the origin. Any later anchor blocks
                // are still skipped as cells below.
                if (anchor == null && state.is(anchorBlock)) anchor = pos;
                minX = Math.min(minX, pos.getX()); minY = Math.min(minY, pos.getY()); minZ = Math.min(minZ, pos.getZ());
                maxX = Math.max(maxX, pos.getX()); maxY = Math.max(maxY, pos.getY()); maxZ = Math.max(maxZ, pos.getZ());
                positions.add(pos);
                states.add(state);
            }
            // With no anchor block present, offsets stay in the file's own coordinates, measured
            // from its origin.
            if (anchor == null) {
                CreateRiftborne.LOGGER.warn("Schematic {} has no anchor block {}; using its origin", path, anchorBlock);
                anchor = BlockPos.ZERO;
            }

            List<Cell> cells = new ArrayList<>();
            for (int i = 0; i < positions.size(); i++) {
                BlockState state = states.get(i);
                // Air cells are skipped, so empty spaces in the schematic are not required to be
                // empty in the world. Every anchor-block cell is skipped, not just the chosen one.
                if (state.isAir() || state.is(anchorBlock)) continue;
                BlockPos offset = positions.get(i).subtract(anchor);
                Block block = state.getBlock();
                // The lambda captures the Block, so any state of that block matches regardless of
                // how it is rotated.
                cells.add(new Cell(offset, state, w -> w.is(block)));
            }
            // Integer division truncates: min 0 and max 3 give a center of 1. With the anchor at
            // (1,0,1), the stored center becomes (0,y,-1)-style offsets relative to that anchor.
            BlockPos center = new BlockPos((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2).subtract(anchor);
            return new Loaded(List.copyOf(cells), center,
                    new BlockPos(minX, minY, minZ).subtract(anchor),
                    new BlockPos(maxX, maxY, maxZ).subtract(anchor));
        } catch (Exception e) {
            // Catches any exception, including IO errors and malformed NBT, and falls back to the
            // same empty result as a missing file.
            CreateRiftborne.LOGGER.error("Failed to load multiblock schematic {}", path, e);
            return new Loaded(List.of(), BlockPos.ZERO, BlockPos.ZERO, BlockPos.ZERO);
        }
    }

    // ------------------------------------------------------------------
    // Rotation
    // ------------------------------------------------------------------

    /** The block rotation mapping {@code defaultFacing} onto {@code facing}. */
    public static Rotation rotationFor(Direction defaultFacing, Direction facing) {
        // Rotations are tried in enum order and the first match wins. For two horizontal
        // directions exactly one rotation matches: NORTH to EAST gives CLOCKWISE_90.
        for (Rotation r : Rotation.values()) {
            if (r.rotate(defaultFacing) == facing) return r;
        }
        // This is reached when no rotation maps one direction onto the other, for example a
        // horizontal default facing with a vertical facing. The offsets are then used unrotated.
        return Rotation.NONE;
    }

    /** Rotates a schematic-frame offset into world space. */
    public static BlockPos rotate(BlockPos off, Rotation rot) {
        // Rotates about the Y axis and keeps height. For example, CLOCKWISE_90 turns (0,0,-1), one
        // block north, into (1,0,0), one block east, which agrees with Rotation mapping NORTH to
        // EAST.
        return switch (rot) {
            case CLOCKWISE_90 -> new BlockPos(-off.getZ(), off.getY(), off.getX());
            case COUNTERCLOCKWISE_90 -> new BlockPos(off.getZ(), off.getY(), -off.getX());
            case CLOCKWISE_180 -> new BlockPos(-off.getX(), off.getY(), -off.getZ());
            default -> off;
        };
    }

    /** World position of a schematic {@code offset} for a controller at {@code base} facing {@code facing}. */
    public static BlockPos worldPos(BlockPos base, Direction defaultFacing, Direction facing, BlockPos offset) {
        // For example, with base (10,64,10), default NORTH, facing EAST and offset (0,0,-2), the
        // rotation is CLOCKWISE_90. The offset becomes (2,0,0), giving (12,64,10).
        return base.offset(rotate(offset, rotationFor(defaultFacing, facing)));
    }

    /** The cell's schematic state, rotated to match a controller facing {@code facing}. */
    public static BlockState buildState(Cell cell, Direction defaultFacing, Direction facing) {
        // Rotates direction-dependent properties too, so a placed block faces the same way
        // relative to the controller as it does in the schematic.
        return cell.state().rotate(rotationFor(defaultFacing, facing));
    }

    // ------------------------------------------------------------------
    // Completeness check
    // ------------------------------------------------------------------

    /** Cells whose world block does not match, for a controller at {@code base} facing {@code facing}. */
    public static List<Cell> missingCells(LevelReader level, BlockPos base, Direction defaultFacing,
                                          Direction facing, List<Cell> cells) {
        List<Cell> missing = new ArrayList<>();
        for (Cell cell : cells) {
            // The rotation is recomputed for every cell. The cell's offset must be in the
            // anchor-relative frame that parse produced.
            if (!cell.matches(level.getBlockState(worldPos(base, defaultFacing, facing, cell.offset())))) {
                missing.add(cell);
            }
        }
        return missing;
    }

    /**
     * Builds the full mismatch list just to test whether it is empty, so the cost is the same as
     * calling missingCells.
     */
    public static boolean isComplete(LevelReader level, BlockPos base, Direction defaultFacing,
                                     Direction facing, List<Cell> cells) {
        return missingCells(level, base, defaultFacing, facing, cells).isEmpty();
    }
}
