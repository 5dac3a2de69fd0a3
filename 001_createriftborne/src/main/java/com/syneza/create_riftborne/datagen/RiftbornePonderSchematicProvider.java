/*
 * Generates gzipped NBT structure files for the Ponder scenes as a data provider. run writes every
 * scene in a fixed order on one background task. Each builder returns a CompoundTag with size,
 * palette, blocks and entities lists, and write hashes it and hands it to the cache. Most builders
 * fill a Structure, which shares one palette entry per distinct block state and records one entry
 * per placed block. The rift ship variants each start from a fresh riftShip Structure and edit it
 * before converting, while the APEX scenes load a stored schematic from the classpath and edit its
 * raw palette and block lists in place.
 */
package com.syneza.create_riftborne.datagen;

import com.google.common.hash.Hashing;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.SharedConstants;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;

/**
 * Builds the schematics the Ponder scenes place.
 */
public class RiftbornePonderSchematicProvider implements DataProvider {
    /**
     * Root that write resolves every file path against; it is the only instance state, so the
     * builders stay static.
     */
    private final PackOutput output;

    public RiftbornePonderSchematicProvider(PackOutput output) {
        this.output = output;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        // runAsync runs the whole body as one task on the common pool. The returned future
        // completes once every file is written, or completes exceptionally as soon as one builder
        // or write fails.
        return CompletableFuture.runAsync(() -> {
            try {
                // riftShip returns a Structure rather than NBT, so it is converted here. The two
                // variants below call riftShip again to get their own copy to edit.
                write(cache, "rift_engine_ship", riftShip().toNbt());
                write(cache, "rift_engine_ship_automate", riftEngineShipAutomate());
                write(cache, "rift_engine_ship_remote", riftEngineShipRemote());
                write(cache, "rift_anchor", riftAnchor());

                write(cache, "stasis_core", stasisCore());
                write(cache, "stasis_field", stasisField());
                write(cache, "repulsor_field", repulsorField());
                write(cache, "tether_winch", tetherWinch());
                write(cache, "pulse_drive", pulseDrive());

                write(cache, "phase_sticker", phaseSticker());

                write(cache, "item_slipgate", itemSlipgate());
                write(cache, "fluid_slipgate", fluidSlipgate());

                write(cache, "phase_jelly", phaseJelly());
                write(cache, "phase_jelly_ships", phaseJellyShips());
                write(cache, "corrupted_shard", corruptedShard());

                write(cache, "hauler", hauler());
                write(cache, "empty_shulker_burner", emptyShulkerBurner());
                write(cache, "shulker_burner", shulkerBurner());

                // Only the two APEX builders read from the classpath, so these calls are where a
                // missing resource or a missing marker block raises IOException.
                write(cache, "apex_base", apexUnit());
                write(cache, "apex_base_tier2", apexUnitTier2());

                // The two flags select press and nixie. The three files cover neither, press only
                // and nixie only; both together is never written.
                write(cache, "nexus_build", nexusPonder(false, false));
                write(cache, "nexus_genesis", nexusPonder(true, false));
                write(cache, "nexus_ascension", nexusPonder(false, true));
            } catch (IOException e) {
                // The lambda is a Runnable and cannot throw a checked exception, so it is wrapped
                // here. Files after the failing one in the sequence are not written.
                throw new RuntimeException("Failed to write ponder schematics", e);
            }
        });
    }

    /** A block to place: id plus an already string typed properties map. */
    private record ShipBlock(String id, Map<String, String> props) {
    }

    /**
     * Parses block entity data written as SNBT. Null yields a plain block.
     */
    @Nullable
    private static CompoundTag blockData(@Nullable String snbt) {
        // Most cells have no entry in the block entity map, so the lookup yields null here and the
        // block is stored without an nbt tag.
        if (snbt == null) return null;
        try {
            // Parsing happens once per placed block, so a malformed string fails generation with
            // the offending text in the message instead of producing a broken schematic.
            return TagParser.parseTag(snbt);
        } catch (CommandSyntaxException e) {
            throw new IllegalStateException("Bad block entity data in a Ponder schematic: " + snbt, e);
        }
    }

    /**
     * The rift ship, drawn layer by layer from the bottom up; each string is one row along z and
     * each character one block along x, looked up in the palette below.
     */
    private static Structure riftShip() {
        // The box is larger than the drawn hull (15 wide, 12 layers, 12 rows) so the clouds placed
        // afterwards, out to x=23 and y=13, still lie inside it. put never checks coordinates
        // against these sizes.
        Structure s = new Structure(26, 16, 12);
        // The layer index is y, the row index is z and the character index is x. For example,
        // layers[1][4] is "..#tqt###tqt#..", and its character 3 is 't'. That puts a plain fluid
        // tank at 3,1,4, the cell that the block entity map gives tank data.
        String[][] layers = {
                {"...#z##a##z#...", "...#z##a##z#...", "...#z#####z#...", "...#########...", "...#########...",
                        "...#########...", "...#########...", "...#########...", "...#z#####z#...", "...#z##a##z#...",
                        "...#z##a##z#...", "..............."},
                {"..#.........#..", "..#.........#..", "..#.._____..#..", "..#cccDDD#cc#..", "..#tqt###tqt#..",
                        "..Eqtq###qtq#..", "..#tqt###tqt#..", "..#cccDDDccc#..", "..#.._____..#..", "..#.........#..",
                        "..#.........#..", "..............."},
                {".............#.", ".#...........#.", ".#..........g#.", ".#......H#...#.", ".#..........p#.",
                        ".#p..........#.", ".#..........p#.", ".#...........#.", ".#...........#.", ".#...........#.",
                        ".#...........#.", "..............."},
                {".............#.", ".............#.", ".#..........b##", ".#......H#...##", "##.......sssp##",
                        "##pV..NBN..s.##", "##.........sp##", "##ssssssssss.##", "##...........##", ".#...........#.",
                        ".#...........#.", "..............."},
                {".............#.", ".............#.", ".............|.", ".#...........|.", ".#..........p##",
                        ".|rvuT.!.C...|.", "##..........p##", ".|...........|.", ".|...........|.", ".#...........#.",
                        ".#...........#.", "..............."},
                {".............a.", ".............a.", ".............|.", ".............|.", ".a..........pa.",
                        ".|...N.O.N...|.", ".a..........pa.", ".|...........|.", ".|...........|.", ".a...........a.",
                        ".a...........a.", "..............."},
                {".............#.", ".............#.", ".............|.", ".............|.", ".#..........p##",
                        ".|s..N.!.N...|.", "##s.........p##", ".|s..........|.", ".|ssss.......|.", ".#ssss.......#.",
                        ".#ssss.......#.", "..nwwx........."},
                {".............#.", ".............#.", "............j#.", ".............##", ".#..........P##",
                        "##d...NSN....##", "##..........P##", "##...........##", ".#...f.......#.", ".#...h.......#.",
                        ".#eedf.......#.", "..............."},
                {".............#.", ".............#.", "............g#.", ".............#.", ".#..........p#.",
                        ".#....g!g....#.", ".#..........p#.", ".#...........#.", ".#...........#.", ".#...g.......#.",
                        ".#...........#.", "..............."},
                {"............#y.", "............#y.", "............#y.", "............#y.", ".i#===...===#y.",
                        "./#kkkl!lkkk#m.", "..#.........#..", "./#.........#m.", ".i#.........#y.", ".i#..g......#y.",
                        ".i#.........#y.", "..............."},
                {"...........#A..", "..........##A..", ".........###A..", "........####A..", "..A#########A..",
                        "../#L##X##L#m..", "...#########...", "../#########m..", "..A#########A..", "..A#########A..",
                        "..A#########A..", "..............."},
                {"...............", "...............", "...............", "..........K....", "....K..K..K....",
                        "....o..o..o....", "....~..~..~....", "....~..~..~....", "....~..~..~....", "....~..~..~....",
                        "....~.....~....", "..............."},
        };
        // Map.ofEntries throws on a duplicate key, so every palette character must be distinct.
        // Any character not listed, such as '.', places nothing and leaves that cell as air.
        Map<Character, ShipBlock> palette = Map.ofEntries(
                Map.entry('N', new ShipBlock("create_riftborne:noctite_casing", Map.of("active", "false", "reinforced", "false"))),
                Map.entry('T', new ShipBlock("create_riftborne:phase_fluid_tank", Map.of("active", "false", "bottom", "true", "reinforced", "false", "top", "true"))),
                Map.entry('B', new ShipBlock("create_riftborne:rift_engine_base", Map.of("active", "false", "facing", "north"))),
                Map.entry('C', new ShipBlock("create_riftborne:rift_engine_console", Map.of("active", "false", "facing", "north", "powered", "false", "remote", "false"))),
                Map.entry('O', new ShipBlock("create_riftborne:rift_engine_core", Map.of())),
                Map.entry('S', new ShipBlock("create_riftborne:rift_engine_stabilizer", Map.of("active", "false", "facing", "north"))),
                Map.entry('a', new ShipBlock("create:andesite_alloy_block", Map.of())),
                Map.entry('|', new ShipBlock("create:andesite_bars", Map.of("east", "false", "north", "true", "south", "true", "waterlogged", "false", "west", "false"))),
                Map.entry('d', new ShipBlock("create:andesite_bars", Map.of("east", "false", "north", "false", "south", "false", "waterlogged", "false", "west", "true"))),
                Map.entry('e', new ShipBlock("create:andesite_bars", Map.of("east", "true", "north", "false", "south", "false", "waterlogged", "false", "west", "true"))),
                Map.entry('H', new ShipBlock("create:andesite_ladder", Map.of("facing", "west", "waterlogged", "false"))),
                Map.entry('=', new ShipBlock("create:andesite_scaffolding", Map.of("bottom", "true", "distance", "7", "waterlogged", "false"))),
                Map.entry('c', new ShipBlock("create:copper_casing", Map.of())),
                Map.entry('s', new ShipBlock("create:copper_scaffolding", Map.of("bottom", "true", "distance", "7", "waterlogged", "false"))),
                Map.entry('K', new ShipBlock("create:copycat_panel", Map.of("facing", "up", "waterlogged", "false"))),
                Map.entry('X', new ShipBlock("create:encased_chain_drive", Map.of("axis", "y", "axis_along_first", "true", "part", "none"))),
                Map.entry('E', new ShipBlock("create:encased_fluid_pipe", Map.of("down", "true", "east", "false", "north", "false", "south", "false", "up", "true", "west", "false"))),
                Map.entry('p', new ShipBlock("create:fluid_pipe", Map.of("down", "true", "east", "false", "north", "false", "south", "false", "up", "true", "waterlogged", "false", "west", "false"))),
                Map.entry('r', new ShipBlock("create:fluid_pipe", Map.of("down", "true", "east", "true", "north", "false", "south", "false", "up", "false", "waterlogged", "false", "west", "false"))),
                Map.entry('u', new ShipBlock("create:fluid_pipe", Map.of("down", "false", "east", "true", "north", "false", "south", "false", "up", "false", "waterlogged", "false", "west", "true"))),
                Map.entry('q', new ShipBlock("create:fluid_tank", Map.of("bottom", "true", "shape", "window", "top", "true"))),
                Map.entry('t', new ShipBlock("create:fluid_tank", Map.of("bottom", "true", "shape", "plain", "top", "true"))),
                Map.entry('v', new ShipBlock("create:fluid_valve", Map.of("axis_along_first", "false", "enabled", "false", "facing", "north", "waterlogged", "false"))),
                Map.entry('#', new ShipBlock("create:industrial_iron_block", Map.of())),
                Map.entry('b', new ShipBlock("create:metal_girder", Map.of("axis", "x", "bottom", "true", "top", "false", "waterlogged", "false", "x", "true", "z", "false"))),
                Map.entry('f', new ShipBlock("create:metal_girder", Map.of("axis", "y", "bottom", "true", "top", "true", "waterlogged", "false", "x", "false", "z", "true"))),
                Map.entry('g', new ShipBlock("create:metal_girder", Map.of("axis", "y", "bottom", "true", "top", "true", "waterlogged", "false", "x", "false", "z", "false"))),
                Map.entry('h', new ShipBlock("create:metal_girder", Map.of("axis", "z", "bottom", "false", "top", "true", "waterlogged", "false", "x", "false", "z", "true"))),
                Map.entry('j', new ShipBlock("create:metal_girder", Map.of("axis", "x", "bottom", "false", "top", "true", "waterlogged", "false", "x", "true", "z", "false"))),
                Map.entry('k', new ShipBlock("create:metal_girder", Map.of("axis", "x", "bottom", "false", "top", "false", "waterlogged", "false", "x", "true", "z", "false"))),
                Map.entry('l', new ShipBlock("create:metal_girder", Map.of("axis", "y", "bottom", "true", "top", "true", "waterlogged", "false", "x", "true", "z", "false"))),
                Map.entry('D', new ShipBlock("create:polished_cut_deepslate", Map.of())),
                Map.entry('_', new ShipBlock("create:polished_cut_deepslate_slab", Map.of("type", "bottom", "waterlogged", "false"))),
                Map.entry('/', new ShipBlock("create:polished_cut_deepslate_stairs", Map.of("facing", "east", "half", "bottom", "shape", "straight", "waterlogged", "false"))),
                Map.entry('m', new ShipBlock("create:polished_cut_deepslate_stairs", Map.of("facing", "west", "half", "bottom", "shape", "straight", "waterlogged", "false"))),
                Map.entry('o', new ShipBlock("create:polished_cut_deepslate_stairs", Map.of("facing", "south", "half", "bottom", "shape", "straight", "waterlogged", "false"))),
                Map.entry('V', new ShipBlock("create:red_valve_handle", Map.of("facing", "down", "waterlogged", "false"))),
                Map.entry('L', new ShipBlock("create:rose_quartz_lamp", Map.of("activate", "false", "powered", "false", "powering", "true"))),
                Map.entry('!', new ShipBlock("create:shaft", Map.of("axis", "y", "waterlogged", "false"))),
                Map.entry('P', new ShipBlock("create:smart_fluid_pipe", Map.of("face", "wall", "facing", "west", "waterlogged", "false"))),
                Map.entry('z', new ShipBlock("create:zinc_block", Map.of())),
                Map.entry('~', new ShipBlock("simulated:gray_symmetric_sail", Map.of("axis", "x"))),
                Map.entry('A', new ShipBlock("simulated:iron_handle", Map.of("axis_along_first", "false", "facing", "up"))),
                Map.entry('i', new ShipBlock("simulated:iron_handle", Map.of("axis_along_first", "false", "facing", "west"))),
                Map.entry('y', new ShipBlock("simulated:iron_handle", Map.of("axis_along_first", "false", "facing", "east"))),
                Map.entry('n', new ShipBlock("simulated:white_nameplate", Map.of("facing", "south", "position", "left"))),
                Map.entry('w', new ShipBlock("simulated:white_nameplate", Map.of("facing", "south", "position", "middle"))),
                Map.entry('x', new ShipBlock("simulated:white_nameplate", Map.of("facing", "south", "position", "right")))
        );
        // Block entity data, keyed by "x,y,z".
        Map<String, String> BE = Map.ofEntries(
                Map.entry("3,1,4", "{Boiler:{ActiveHeat:0,Whistles:0,Supply:0f,PassiveHeat:0b,Update:1b,SimVents:0,Engines:0},Window:1b,LastKnownPos:[I;3,1,4],Size:3,Luminosity:0,Height:1,id:'create:fluid_tank',TankContent:{}}"),
                Map.entry("3,1,5", "{Boiler:{ActiveHeat:0,Whistles:0,Supply:0f,PassiveHeat:0b,Update:1b,SimVents:0,Engines:0},LastKnownPos:[I;3,1,5],Luminosity:0,id:'create:fluid_tank',Controller:[I;3,1,4]}"),
                Map.entry("3,1,6", "{Boiler:{ActiveHeat:0,Whistles:0,Supply:0f,PassiveHeat:0b,Update:0b,SimVents:0,Engines:0},LastKnownPos:[I;3,1,6],Luminosity:0,id:'create:fluid_tank',Controller:[I;3,1,4]}"),
                Map.entry("4,1,4", "{Boiler:{ActiveHeat:0,Whistles:0,Supply:0f,PassiveHeat:0b,Update:1b,SimVents:0,Engines:0},LastKnownPos:[I;4,1,4],Luminosity:0,id:'create:fluid_tank',Controller:[I;3,1,4]}"),
                Map.entry("4,1,5", "{Boiler:{ActiveHeat:0,Whistles:0,Supply:0f,PassiveHeat:0b,Update:1b,SimVents:0,Engines:0},LastKnownPos:[I;4,1,5],Luminosity:0,id:'create:fluid_tank',Controller:[I;3,1,4]}"),
                Map.entry("4,1,6", "{Boiler:{ActiveHeat:0,Whistles:0,Supply:0f,PassiveHeat:0b,Update:0b,SimVents:0,Engines:0},LastKnownPos:[I;4,1,6],Luminosity:0,id:'create:fluid_tank',Controller:[I;3,1,4]}"),
                Map.entry("5,1,4", "{Boiler:{ActiveHeat:0,Whistles:0,Supply:0f,PassiveHeat:0b,Update:0b,SimVents:0,Engines:0},LastKnownPos:[I;5,1,4],Luminosity:0,id:'create:fluid_tank',Controller:[I;3,1,4]}"),
                Map.entry("5,1,5", "{Boiler:{ActiveHeat:0,Whistles:0,Supply:0f,PassiveHeat:0b,Update:0b,SimVents:0,Engines:0},LastKnownPos:[I;5,1,5],Luminosity:0,id:'create:fluid_tank',Controller:[I;3,1,4]}"),
                Map.entry("5,1,6", "{Boiler:{ActiveHeat:0,Whistles:0,Supply:0f,PassiveHeat:0b,Update:0b,SimVents:0,Engines:0},LastKnownPos:[I;5,1,6],Luminosity:0,id:'create:fluid_tank',Controller:[I;3,1,4]}"),
                Map.entry("9,1,4", "{Boiler:{ActiveHeat:0,Whistles:0,Supply:0f,PassiveHeat:0b,Update:1b,SimVents:0,Engines:0},Window:1b,LastKnownPos:[I;9,1,4],Size:3,Luminosity:0,Height:1,id:'create:fluid_tank',TankContent:{}}"),
                Map.entry("9,1,5", "{Boiler:{ActiveHeat:0,Whistles:0,Supply:0f,PassiveHeat:0b,Update:0b,SimVents:0,Engines:0},LastKnownPos:[I;9,1,5],Luminosity:0,id:'create:fluid_tank',Controller:[I;9,1,4]}"),
                Map.entry("9,1,6", "{Boiler:{ActiveHeat:0,Whistles:0,Supply:0f,PassiveHeat:0b,Update:0b,SimVents:0,Engines:0},LastKnownPos:[I;9,1,6],Luminosity:0,id:'create:fluid_tank',Controller:[I;9,1,4]}"),
                Map.entry("10,1,4", "{Boiler:{ActiveHeat:0,Whistles:0,Supply:0f,PassiveHeat:0b,Update:1b,SimVents:0,Engines:0},LastKnownPos:[I;10,1,4],Luminosity:0,id:'create:fluid_tank',Controller:[I;9,1,4]}"),
                Map.entry("10,1,5", "{Boiler:{ActiveHeat:0,Whistles:0,Supply:0f,PassiveHeat:0b,Update:0b,SimVents:0,Engines:0},LastKnownPos:[I;10,1,5],Luminosity:0,id:'create:fluid_tank',Controller:[I;9,1,4]}"),
                Map.entry("10,1,6", "{Boiler:{ActiveHeat:0,Whistles:0,Supply:0f,PassiveHeat:0b,Update:0b,SimVents:0,Engines:0},LastKnownPos:[I;10,1,6],Luminosity:0,id:'create:fluid_tank',Controller:[I;9,1,4]}"),
                Map.entry("11,1,4", "{Boiler:{ActiveHeat:0,Whistles:0,Supply:0f,PassiveHeat:0b,Update:0b,SimVents:0,Engines:0},LastKnownPos:[I;11,1,4],Luminosity:0,id:'create:fluid_tank',Controller:[I;9,1,4]}"),
                Map.entry("11,1,5", "{Boiler:{ActiveHeat:0,Whistles:0,Supply:0f,PassiveHeat:0b,Update:0b,SimVents:0,Engines:0},LastKnownPos:[I;11,1,5],Luminosity:0,id:'create:fluid_tank',Controller:[I;9,1,4]}"),
                Map.entry("11,1,6", "{Boiler:{ActiveHeat:0,Whistles:0,Supply:0f,PassiveHeat:0b,Update:0b,SimVents:0,Engines:0},LastKnownPos:[I;11,1,6],Luminosity:0,id:'create:fluid_tank',Controller:[I;9,1,4]}"),
                // The nameplate: the left cell is the controller, the rest point back at it.
                Map.entry("2,6,11", "{Waxed:0b,TextColor:15,id:'simulated:nameplate',Glow:0b,Width:4,Name:''}"),
                Map.entry("3,6,11", "{ControllerPos:[I;2,6,11],Waxed:0b,TextColor:15,id:'simulated:nameplate',Glow:0b,Name:''}"),
                Map.entry("4,6,11", "{ControllerPos:[I;2,6,11],Waxed:0b,TextColor:15,id:'simulated:nameplate',Glow:0b,Name:''}"),
                Map.entry("5,6,11", "{ControllerPos:[I;2,6,11],Waxed:0b,TextColor:15,id:'simulated:nameplate',Glow:0b,Name:''}"),
                // Copycat panel materials.
                Map.entry("4,11,4", "{Item:{count:1,id:'create:zinc_block'},EnableCT:1b,Material:{Name:'create:zinc_block'},id:'create:copycat'}"),
                Map.entry("7,11,4", "{Item:{count:1,id:'create:andesite_alloy_block'},EnableCT:1b,Material:{Name:'create:andesite_alloy_block'},id:'create:copycat'}"),
                Map.entry("10,11,3", "{Item:{count:1,id:'create:zinc_block'},EnableCT:1b,Material:{Name:'create:zinc_block'},id:'create:copycat'}"),
                Map.entry("10,11,4", "{Item:{count:1,id:'create:zinc_block'},EnableCT:1b,Material:{Name:'create:zinc_block'},id:'create:copycat'}"));
        // Walks every character of every row of every layer. The block entity key is built in the
        // same "x,y,z" format as the map. For example, layer 6, row 11 is "..nwwx...", so its 'n'
        // at x=2 matches key "2,6,11".
        for (int y = 0; y < layers.length; y++) {
            for (int z = 0; z < layers[y].length; z++) {
                String row = layers[y][z];
                for (int x = 0; x < row.length(); x++) {
                    // A character without a palette entry yields null and the cell is skipped.
                    ShipBlock b = palette.get(row.charAt(x));
                    if (b != null) {
                        // A key in the block entity map only takes effect if its cell holds a
                        // palette character; a key on a '.' cell would be silently ignored.
                        s.put(x, y, z, b.id(), b.props(), blockData(BE.get(x + "," + y + "," + z)));
                    }
                }
            }
        }
        // White wool clouds beside the ship.
        for (int[] c : new int[][]{{16, 12, 0}, {17, 12, 0}, {18, 12, 0}, {16, 12, 1}, {17, 12, 1},
                {18, 12, 1}, {19, 12, 1}, {17, 13, 0}, {17, 13, 1}, {18, 13, 1}, {21, 12, 0}, {22, 12, 0},
                {21, 12, 1}, {22, 12, 1}, {23, 12, 1}, {22, 13, 1}, {16, 12, 4}, {17, 12, 4}, {16, 12, 5},
                {17, 12, 5}, {16, 13, 4}}) {
            // The clouds start at x=16, beyond the 15-character rows, so none of them share a cell
            // with the hull.
            s.put(c[0], c[1], c[2], "minecraft:white_wool", Map.of());
        }
        // Returned unconverted so that callers can still place or remove blocks before calling
        // toNbt.
        return s;
    }

    /**
     * The rift ship with a second Rift Engine Console.
     */
    private static CompoundTag riftEngineShipRemote() {
        // Rebuilds the ship from scratch, so this extra console never appears in the plain
        // rift_engine_ship file.
        Structure s = riftShip();
        // Cell 7,2,3 is '.' in layer 2, row 3, so nothing needs removing before this put.
        s.put(7, 2, 3, "create_riftborne:rift_engine_console", Map.of("facing", "north", "active", "false"));
        return s.toNbt();
    }

    /** The rift ship with its upper shaft replaced by a chain drive, a gearshift and a redstone torch. */
    private static CompoundTag riftEngineShipAutomate() {
        // This is a fresh build as well, so these edits touch neither the plain ship nor the
        // remote variant.
        Structure s = riftShip();
        // put never replaces an existing entry, so the shafts drawn at 7,8,5 and 7,9,5 ('!' in
        // layers 8 and 9, row 5) are removed first. Without this, each of those cells would hold
        // two blocks.
        s.remove(7, 8, 5);
        s.remove(7, 9, 5);
        // The chain drive start takes the lower shaft's old cell. The gearshift at z=6 beside it
        // is tagged as the end part, so together the two form one start-to-end pair.
        s.put(7, 8, 5, "create:encased_chain_drive",
                Map.of("axis", "y", "part", "start", "axis_along_first", "false"));
        s.put(7, 8, 6, "create:adjustable_chain_gearshift",
                Map.of("axis", "y", "part", "end", "axis_along_first", "false", "powered", "false"));
        // The upper shaft moves over to z=6, above the gearshift; layer 9, row 6 is empty at x=7.
        s.put(7, 9, 6, "create:shaft", Map.of("axis", "y"));
        // The torch goes one layer below the gearshift, in a cell that is '.' in layer 7, row 6.
        s.put(7, 7, 6, "minecraft:redstone_wall_torch", Map.of("facing", "south", "lit", "true"));
        return s.toNbt();
    }

    private static CompoundTag riftAnchor() {
        // basePlate must run before the other puts only for readability. Order has no effect on
        // the result, because put appends entries and never checks for overlap.
        Structure s = new Structure(5, 3, 5);
        s.basePlate();
        s.put(2, 1, 2, "create_riftborne:rift_anchor", Map.of("facing", "north"));
        s.put(2, 1, 3, "create:cogwheel", Map.of("axis", "y"));
        return s.toNbt();
    }

    private static CompoundTag stasisCore() {
        // Only the 9x9 corner with x and z below 9 gets grass. The rest of the 13x13 footprint
        // holds clouds alone, two of which sit on the ground layer at 9,0,0 and 10,0,0.
        Structure s = new Structure(13, 6, 13);
        // Grass ground with a few plants.
        for (int x = 0; x < 9; x++) {
            for (int z = 0; z < 9; z++) {
                s.put(x, 0, z, "minecraft:grass_block", Map.of());
            }
        }
        // Each pair is x,z on layer 1, directly above a grass block.
        for (int[] p : new int[][]{{0, 0}, {8, 1}, {0, 5}, {8, 6}, {3, 8}, {5, 0}}) {
            s.put(p[0], 1, p[1], "minecraft:short_grass", Map.of());
        }
        for (int[] p : new int[][]{{2, 0}, {8, 8}, {0, 3}}) {
            s.put(p[0], 1, p[1], "minecraft:dandelion", Map.of());
        }
        for (int[] p : new int[][]{{8, 3}, {1, 8}, {6, 8}}) {
            s.put(p[0], 1, p[1], "minecraft:poppy", Map.of());
        }

        String iron = "create:industrial_iron_block";
        String sail = "simulated:gray_symmetric_sail";
        String stairs = "minecraft:polished_blackstone_stairs";
        // Three top-half stairs and a bar enclose the downward-facing pulse drive at 4,1,4 on the
        // underside of the hull.
        s.put(4, 1, 3, stairs, Map.of("facing", "south", "half", "top", "shape", "straight"));
        s.put(4, 1, 5, stairs, Map.of("facing", "north", "half", "top", "shape", "straight"));
        s.put(2, 1, 4, stairs, Map.of("facing", "east", "half", "top", "shape", "straight"));
        s.put(3, 1, 4, "create:andesite_bars", Map.of("east", "true", "west", "true"));
        s.put(4, 1, 4, "create_riftborne:pulse_drive", Map.of("facing", "down"));

        s.put(5, 1, 4, sail, Map.of("axis", "z"));
        s.put(6, 1, 4, sail, Map.of("axis", "z"));
        // Rows z=2 and z=6 mirror each other about the centre line z=4. Each carries an
        // east-facing pulse drive at the stern (x=7), then iron, girder, iron and two sails
        // running west.
        for (int z : new int[]{2, 6}) {
            s.put(7, 2, z, "create_riftborne:pulse_drive", Map.of("facing", "east"));
            s.put(6, 2, z, iron, Map.of());
            s.put(5, 2, z, "create:metal_girder", Map.of("x", "true", "z", "false"));
            s.put(4, 2, z, iron, Map.of());
            s.put(3, 2, z, sail, Map.of("axis", "y"));
            s.put(2, 2, z, sail, Map.of("axis", "y"));
        }
        for (int z : new int[]{3, 5}) {
            s.put(6, 2, z, iron, Map.of());
            s.put(4, 2, z, "create:metal_girder", Map.of("x", "false", "z", "true"));
            s.put(3, 2, z, iron, Map.of());
            s.put(2, 2, z, iron, Map.of());
            s.put(1, 2, z, sail, Map.of("axis", "y"));
        }
        // The keel runs along z=4 from x=1 to 6, and a sail caps it at x=7.
        for (int x = 1; x <= 6; x++) {
            s.put(x, 2, 4, iron, Map.of());
        }
        s.put(7, 2, 4, sail, Map.of("axis", "z"));

        // Pilot's chair on the prow.
        s.put(1, 3, 4, "create:polished_cut_deepslate_slab", Map.of("type", "bottom"));
        s.put(2, 3, 4, "create:gray_seat", Map.of());
        s.put(3, 3, 4, "create:andesite_bars", Map.of("east", "true", "west", "true"));
        // A z-axis shaft at 4,3,5 sits between this core and the portable engine at 4,3,6.
        s.put(4, 3, 4, "create_riftborne:stasis_core", Map.of("facing", "north", "active", "false", "input", "back"));
        s.put(4, 3, 5, "create:shaft", Map.of("axis", "z"));
        s.put(4, 3, 6, "simulated:gray_portable_engine", Map.of("facing", "north", "lit", "true"));
        // The pump and tank continue the z=4 line east of the core, at x=5 and 6.
        s.put(5, 3, 4, "create:mechanical_pump", Map.of("facing", "west"));
        s.put(6, 3, 4, "create:fluid_tank", Map.of());

        s.put(7, 3, 4, sail, Map.of("axis", "z"));

        // White wool clouds.
        int[][] clouds = {{10, 3, 3}, {11, 3, 3}, {12, 3, 3}, {10, 3, 4}, {11, 3, 4}, {12, 3, 4},
                {11, 3, 5}, {12, 3, 5}, {11, 4, 4}, {12, 4, 4}, {3, 2, 10}, {4, 2, 10}, {4, 2, 11},
                {5, 2, 10}, {4, 3, 10}, {5, 2, 11}, {10, 5, 9}, {11, 5, 9}, {11, 5, 10}, {10, 4, 9},
                {12, 5, 10}, {0, 4, 10}, {1, 4, 10}, {0, 4, 11}, {1, 5, 10}, {9, 0, 0}, {10, 0, 0}};
        // The same cloud list appears in phaseSticker and pulseDrive, so the three scenes share
        // one backdrop.
        for (int[] c : clouds) s.put(c[0], c[1], c[2], "minecraft:white_wool", Map.of());
        return s.toNbt();
    }

    /**
     * A hauler driven through a chain drive, fed by an item vault below and a pump and tank above.
     */
    private static CompoundTag hauler() {
        // Eight wide and eight deep: x=7 is the last column, which holds the chain drive line and
        // the shaft column.
        Structure s = new Structure(8, 6, 8);
        for (int x = 0; x < 8; x++) {
            for (int z = 0; z < 8; z++) {
                // Leave room for the chain drives.
                if (x == 7 && z >= 2 && z <= 4) continue;
                // The parity of x+z alternates the floor, with 0,0 being white concrete.
                s.put(x, 0, z, (x + z) % 2 == 0 ? "minecraft:white_concrete" : "minecraft:snow_block", Map.of());
            }
        }
        // The three chain parts fill the gap the floor loop left at x=7, z=2..4. The middle part
        // at z=3 lies under the shaft column.
        s.put(7, 0, 2, "create:encased_chain_drive", Map.of("axis", "y", "part", "start", "axis_along_first", "false"));
        s.put(7, 0, 3, "create:encased_chain_drive", Map.of("axis", "y", "part", "middle", "axis_along_first", "false"));
        s.put(7, 0, 4, "create:encased_chain_drive", Map.of("axis", "y", "part", "end", "axis_along_first", "false"));
        s.put(7, 1, 3, "create:shaft", Map.of("axis", "y"));
        s.put(7, 2, 3, "create:shaft", Map.of("axis", "y"));
        // The vertical shaft column rising from the middle chain part ends in this gearbox at y=3.
        // From there an x-axis shaft at x=6 leads west to the hauler at x=5.
        s.put(7, 3, 3, "create:gearbox", Map.of("axis", "z"));
        s.put(6, 3, 3, "create:shaft", Map.of("axis", "x"));

        s.put(5, 3, 3, "create_riftborne:hauler", Map.of("facing", "east", "active", "false"));
        // The chute, the vault below it, the pump above the hauler and the tank on top form one
        // column at 5,*,3 from y=1 to y=5, which is why sizeY is 6.
        s.put(5, 2, 3, "create:chute", Map.of("facing", "down", "shape", "window", "waterlogged", "false"));
        s.put(5, 1, 3, "create:item_vault", Map.of("axis", "x", "large", "false"));
        s.put(5, 4, 3, "create:mechanical_pump", Map.of("facing", "down"));
        s.put(5, 5, 3, "create:fluid_tank", Map.of());
        // A glass wall.
        for (int y = 1; y <= 4; y++) {
            // The glass wall at x=3 spans z=2..4 and y=1..4, two cells west of the hauler column.
            for (int z = 2; z <= 4; z++) s.put(3, y, z, "minecraft:glass", Map.of());
        }
        return s.toNbt();
    }

    private static CompoundTag stasisField() {
        // Differs from repulsorField only in the field block's id. Ground, field and ship are
        // placed at the same coordinates in both.
        Structure s = new Structure(5, 6, 5);
        fieldGround(s);
        s.put(2, 1, 2, "create_riftborne:stasis_field", Map.of("facing", "up"));
        s.put(3, 1, 2, "create:mechanical_pump", Map.of("facing", "west"));
        s.put(4, 1, 2, "create:fluid_tank", Map.of());
        fieldShip(s);
        return s.toNbt();
    }

    private static CompoundTag repulsorField() {
        Structure s = new Structure(5, 6, 5);
        fieldGround(s);
        s.put(2, 1, 2, "create_riftborne:repulsor_field", Map.of("facing", "up"));
        s.put(3, 1, 2, "create:mechanical_pump", Map.of("facing", "west"));
        s.put(4, 1, 2, "create:fluid_tank", Map.of());
        fieldShip(s);
        return s.toNbt();
    }

    /**
     * Leaves x=1..3 of row z=2 open for the chain drive. Here an even x+z gives snow, the opposite
     * of the hauler and slipgate floors.
     */
    private static void fieldGround(Structure s) {
        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 5; z++) {
                if (z == 2 && x >= 1 && x <= 3) continue;
                s.put(x, 0, z, (x + z) % 2 == 0 ? "minecraft:snow_block" : "minecraft:white_concrete", Map.of());
            }
        }
        // The start, middle and end parts run west to east. The field block at 2,1,2 sits on the
        // middle part.
        s.put(1, 0, 2, "create:encased_chain_drive", Map.of("axis", "y", "part", "start", "axis_along_first", "true"));
        s.put(2, 0, 2, "create:encased_chain_drive", Map.of("axis", "y", "part", "middle", "axis_along_first", "true"));
        s.put(3, 0, 2, "create:encased_chain_drive", Map.of("axis", "y", "part", "end", "axis_along_first", "true"));
    }

    /**
     * The ship floats at y=4 and y=5, inside the height of 6 that both field scenes declare.
     */
    private static void fieldShip(Structure s) {
        // A small ship floating above the field.
        s.put(1, 4, 2, "create:industrial_iron_block", Map.of());
        s.put(2, 4, 2, "create:industrial_iron_block", Map.of());
        s.put(3, 4, 2, "create:industrial_iron_block", Map.of());
        s.put(2, 5, 2, "simulated:gray_symmetric_sail", Map.of("axis", "z"));
    }

    private static CompoundTag tetherWinch() {
        // A full floor with no gap. The winch is at the centre, with its shaft to the east and the
        // pump and tank to the west along z=2.
        Structure s = new Structure(5, 5, 5);
        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 5; z++) {
                s.put(x, 0, z, (x + z) % 2 == 0 ? "minecraft:snow_block" : "minecraft:white_concrete", Map.of());
            }
        }
        s.put(2, 1, 2, "create_riftborne:tether_winch", Map.of("facing", "west", "base", "down"));
        s.put(3, 1, 2, "create:shaft", Map.of("axis", "x"));
        s.put(1, 1, 2, "create:mechanical_pump", Map.of("facing", "east"));
        s.put(0, 1, 2, "create:fluid_tank", Map.of());
        return s.toNbt();
    }

    /** Checkered ground with a chain drive line under both slipgates. */
    private static void slipgateGround(Structure s) {
        // Row z=2 is left open from x=2 to 4 for the chain line. x=0 and 1 keep floor under the
        // tank and pump.
        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 5; z++) {
                if (z == 2 && x >= 2) continue;
                s.put(x, 0, z, (x + z) % 2 == 0 ? "minecraft:white_concrete" : "minecraft:snow_block", Map.of());
            }
        }
        s.put(2, 0, 2, "create:encased_chain_drive", Map.of("axis", "y", "part", "start", "axis_along_first", "true"));
        s.put(3, 0, 2, "create:encased_chain_drive", Map.of("axis", "y", "part", "middle", "axis_along_first", "true"));
        s.put(4, 0, 2, "create:encased_chain_drive", Map.of("axis", "y", "part", "end", "axis_along_first", "true"));
    }

    /**
     * The tank at x=0 and the east-facing pump at x=1 lead into the first slipgate at x=2. The
     * second slipgate stands at x=4, over the chain's end part, and x=3 at y=1 stays empty.
     */
    private static CompoundTag itemSlipgate() {
        Structure s = new Structure(5, 3, 5);
        slipgateGround(s);
        s.put(0, 1, 2, "create:fluid_tank", Map.of());
        s.put(1, 1, 2, "create:mechanical_pump", Map.of("facing", "east"));
        s.put(2, 1, 2, "create_riftborne:item_slipgate", Map.of("facing", "north", "receiver", "false"));
        s.put(4, 1, 2, "create_riftborne:item_slipgate", Map.of("facing", "north", "receiver", "false"));
        return s.toNbt();
    }

    private static CompoundTag fluidSlipgate() {
        Structure s = new Structure(5, 3, 5);
        slipgateGround(s);
        s.put(0, 1, 2, "create:fluid_tank", Map.of());
        s.put(1, 1, 2, "create:mechanical_pump", Map.of("facing", "east"));
        s.put(2, 1, 2, "create_riftborne:fluid_slipgate", Map.of("facing", "north", "receiver", "false"));
        s.put(4, 1, 2, "create_riftborne:fluid_slipgate", Map.of("facing", "north", "receiver", "false"));
        // The fluid version adds a pump above each slipgate on layer 2, facing down at x=2 and up
        // at x=4.
        s.put(2, 2, 2, "create:mechanical_pump", Map.of("facing", "down"));
        s.put(4, 2, 2, "create:mechanical_pump", Map.of("facing", "up"));
        return s.toNbt();
    }

    /**
     * A small ship carrying two phase stickers, each with a button beside it.
     */
    private static CompoundTag phaseSticker() {
        // Builds the same hull as stasisCore but without ground or plants. In the stern rows,
        // stasisCore's iron and girder are swapped for a pump, a glass pipe and a tank.
        Structure s = new Structure(13, 6, 13);
        String iron = "create:industrial_iron_block";
        String sail = "simulated:gray_symmetric_sail";
        String stairs = "minecraft:polished_blackstone_stairs";
        s.put(4, 1, 3, stairs, Map.of("facing", "south", "half", "top", "shape", "straight"));
        s.put(4, 1, 5, stairs, Map.of("facing", "north", "half", "top", "shape", "straight"));
        s.put(2, 1, 4, stairs, Map.of("facing", "east", "half", "top", "shape", "straight"));
        s.put(3, 1, 4, "create:andesite_bars", Map.of("east", "true", "west", "true"));
        s.put(4, 1, 4, "create_riftborne:pulse_drive", Map.of("facing", "down"));
        s.put(5, 1, 4, sail, Map.of("axis", "z"));
        s.put(6, 1, 4, sail, Map.of("axis", "z"));
        for (int z : new int[]{2, 6}) {
            s.put(7, 2, z, "create_riftborne:pulse_drive", Map.of("facing", "east"));
            s.put(6, 2, z, "create:mechanical_pump", Map.of("facing", "east"));
            s.put(5, 2, z, "create:glass_fluid_pipe", Map.of("axis", "x", "alt", "false"));
            s.put(4, 2, z, "create:fluid_tank", Map.of());
            s.put(3, 2, z, sail, Map.of("axis", "y"));
            s.put(2, 2, z, sail, Map.of("axis", "y"));
        }
        for (int z : new int[]{3, 5}) {
            s.put(6, 2, z, iron, Map.of());
            s.put(4, 2, z, "create:metal_girder", Map.of("x", "false", "z", "true"));
            s.put(3, 2, z, iron, Map.of());
            s.put(2, 2, z, iron, Map.of());
            s.put(1, 2, z, sail, Map.of("axis", "y"));
        }
        for (int x = 1; x <= 6; x++) {
            s.put(x, 2, 4, iron, Map.of());
        }
        s.put(7, 2, 4, sail, Map.of("axis", "z"));

        // Pilot's chair on the prow.
        s.put(1, 3, 4, "create:polished_cut_deepslate_slab", Map.of("type", "bottom"));
        s.put(2, 3, 4, "create:gray_seat", Map.of());
        // A floor button beside the seat at z=3, and a wall button at 3,3,4 between the seat and
        // the first sticker.
        s.put(2, 3, 3, "minecraft:polished_blackstone_button",
                Map.of("face", "floor", "facing", "east", "powered", "false"));
        s.put(3, 3, 4, "minecraft:polished_blackstone_button",
                Map.of("face", "wall", "facing", "west", "powered", "false"));
        // Two stickers, at 4,3,4 and 3,3,5, both facing up and retracted.
        s.put(4, 3, 4, "create_riftborne:phase_sticker", Map.of("facing", "up", "extended", "false"));
        s.put(5, 3, 4, sail, Map.of("axis", "z"));
        s.put(6, 3, 4, sail, Map.of("axis", "z"));
        s.put(7, 3, 4, sail, Map.of("axis", "z"));
        s.put(3, 3, 5, "create_riftborne:phase_sticker", Map.of("facing", "up", "extended", "false"));
        // Anvils at z=3 and iron at z=5 flank the sails that run along z=4 on layer 3.
        s.put(5, 3, 3, "minecraft:anvil", Map.of("facing", "east"));
        s.put(6, 3, 3, "minecraft:anvil", Map.of("facing", "east"));
        s.put(5, 3, 5, iron, Map.of());
        s.put(6, 3, 5, iron, Map.of());

        // White wool clouds.
        int[][] clouds = {{10, 3, 3}, {11, 3, 3}, {12, 3, 3}, {10, 3, 4}, {11, 3, 4}, {12, 3, 4},
                {11, 3, 5}, {12, 3, 5}, {11, 4, 4}, {12, 4, 4}, {3, 2, 10}, {4, 2, 10}, {4, 2, 11},
                {5, 2, 10}, {4, 3, 10}, {5, 2, 11}, {10, 5, 9}, {11, 5, 9}, {11, 5, 10}, {10, 4, 9},
                {12, 5, 10}, {0, 4, 10}, {1, 4, 10}, {0, 4, 11}, {1, 5, 10}, {9, 0, 0}, {10, 0, 0}};
        for (int[] c : clouds) s.put(c[0], c[1], c[2], "minecraft:white_wool", Map.of());
        return s.toNbt();
    }

    /** A small ship driven by Pulse Drives fed from pumps and tanks. */
    private static CompoundTag pulseDrive() {
        // Matches phaseSticker through layer 2. On layer 3 the stickers and wall button are
        // replaced by iron at 4,3,4 between two bottom stairs, with a bar at 3,3,4.
        Structure s = new Structure(13, 6, 13);
        String iron = "create:industrial_iron_block";
        String sail = "simulated:gray_symmetric_sail";
        String stairs = "minecraft:polished_blackstone_stairs";
        s.put(4, 1, 3, stairs, Map.of("facing", "south", "half", "top", "shape", "straight"));
        s.put(4, 1, 5, stairs, Map.of("facing", "north", "half", "top", "shape", "straight"));
        s.put(2, 1, 4, stairs, Map.of("facing", "east", "half", "top", "shape", "straight"));
        s.put(3, 1, 4, "create:andesite_bars", Map.of("east", "true", "west", "true"));
        s.put(4, 1, 4, "create_riftborne:pulse_drive", Map.of("facing", "down"));
        s.put(5, 1, 4, sail, Map.of("axis", "z"));
        s.put(6, 1, 4, sail, Map.of("axis", "z"));
        for (int z : new int[]{2, 6}) {
            s.put(7, 2, z, "create_riftborne:pulse_drive", Map.of("facing", "east"));
            s.put(6, 2, z, "create:mechanical_pump", Map.of("facing", "east"));
            s.put(5, 2, z, "create:glass_fluid_pipe", Map.of("axis", "x", "alt", "false"));
            s.put(4, 2, z, "create:fluid_tank", Map.of());
            s.put(3, 2, z, sail, Map.of("axis", "y"));
            s.put(2, 2, z, sail, Map.of("axis", "y"));
        }
        for (int z : new int[]{3, 5}) {
            s.put(6, 2, z, iron, Map.of());
            s.put(4, 2, z, "create:metal_girder", Map.of("x", "false", "z", "true"));
            s.put(3, 2, z, iron, Map.of());
            s.put(2, 2, z, iron, Map.of());
            s.put(1, 2, z, sail, Map.of("axis", "y"));
        }
        for (int x = 1; x <= 6; x++) {
            s.put(x, 2, 4, iron, Map.of());
        }
        s.put(7, 2, 4, sail, Map.of("axis", "z"));

        // Pilot's chair on the prow.
        s.put(1, 3, 4, "create:polished_cut_deepslate_slab", Map.of("type", "bottom"));
        s.put(2, 3, 4, "create:gray_seat", Map.of());
        s.put(2, 3, 3, "minecraft:polished_blackstone_button",
                Map.of("face", "floor", "facing", "east", "powered", "false"));
        s.put(3, 3, 4, "create:andesite_bars", Map.of("east", "true", "west", "true"));
        s.put(4, 3, 3, stairs, Map.of("facing", "south", "half", "bottom", "shape", "straight"));
        s.put(4, 3, 4, iron, Map.of());
        s.put(4, 3, 5, stairs, Map.of("facing", "north", "half", "bottom", "shape", "straight"));
        s.put(5, 3, 4, sail, Map.of("axis", "z"));
        s.put(6, 3, 4, sail, Map.of("axis", "z"));
        s.put(7, 3, 4, sail, Map.of("axis", "z"));
        s.put(5, 3, 3, "minecraft:anvil", Map.of("facing", "east"));
        s.put(6, 3, 3, "minecraft:anvil", Map.of("facing", "east"));
        s.put(5, 3, 5, iron, Map.of());
        s.put(6, 3, 5, iron, Map.of());

        // White wool clouds.
        int[][] clouds = {{10, 3, 3}, {11, 3, 3}, {12, 3, 3}, {10, 3, 4}, {11, 3, 4}, {12, 3, 4},
                {11, 3, 5}, {12, 3, 5}, {11, 4, 4}, {12, 4, 4}, {3, 2, 10}, {4, 2, 10}, {4, 2, 11},
                {5, 2, 10}, {4, 3, 10}, {5, 2, 11}, {10, 5, 9}, {11, 5, 9}, {11, 5, 10}, {10, 4, 9},
                {12, 5, 10}, {0, 4, 10}, {1, 4, 10}, {0, 4, 11}, {1, 5, 10}, {9, 0, 0}, {10, 0, 0}};
        for (int[] c : clouds) s.put(c[0], c[1], c[2], "minecraft:white_wool", Map.of());
        return s.toNbt();
    }

    /** Three pools of stabilized phase fluid beside a magma block, a fire and a torch. */
    private static CompoundTag phaseJelly() {
        // The pools at x=0, 2 and 4 along z=2 each sit beside one heat or light source at z=3:
        // magma, fire and torch respectively.
        Structure s = new Structure(5, 3, 5);
        s.basePlate();
        String fluid = "create_riftborne:stabilized_phase_fluid";
        s.put(2, 1, 2, fluid, Map.of("level", "0"));
        s.put(0, 1, 2, fluid, Map.of("level", "0"));
        s.put(4, 1, 2, fluid, Map.of("level", "0"));
        s.put(0, 1, 3, "minecraft:magma_block", Map.of());
        s.put(2, 1, 3, "minecraft:fire", Map.of("age", "0"));
        s.put(4, 1, 3, "minecraft:torch", Map.of());
        return s.toNbt();
    }

    /** Two small ships, one above a phase jelly pad and one above a slime pad. */
    private static CompoundTag phaseJellyShips() {
        Structure s = new Structure(7, 6, 7);
        for (int x = 0; x < 7; x++) {
            for (int z = 0; z < 7; z++) {
                // For example, x=1, z=3 gives phase jelly, x=5, z=3 gives slime, and x=3 is never
                // a pad, which leaves a grass strip between the two pads.
                boolean pad = z >= 2 && z <= 4 && x != 3;
                String ground = !pad ? "minecraft:grass_block"
                        : x < 3 ? "create_riftborne:phase_jelly" : "minecraft:slime_block";
                s.put(x, 0, z, ground, Map.of());
            }
        }
        for (int[] p : new int[][]{{0, 0}, {6, 1}, {3, 6}, {0, 6}}) {
            s.put(p[0], 1, p[1], "minecraft:short_grass", Map.of());
        }
        s.put(5, 1, 0, "minecraft:dandelion", Map.of());
        s.put(1, 1, 6, "minecraft:poppy", Map.of());
        // Ships start at x0=0 and x0=4. Each is three iron blocks at y=4 along z=3 with a sail on
        // the middle block at y=5, so the first hangs over the jelly pad and the second over the
        // slime pad.
        for (int x0 : new int[]{0, 4}) {
            for (int x = x0; x < x0 + 3; x++) {
                s.put(x, 4, 3, "create:industrial_iron_block", Map.of());
            }
            s.put(x0 + 1, 5, 3, "simulated:gray_symmetric_sail", Map.of("axis", "z"));
        }
        // Phase jelly under the second ship's hull.
        for (int x = 4; x < 7; x++) {
            // Placed at y=3, directly under the three iron blocks of the x0=4 ship.
            s.put(x, 3, 3, "create_riftborne:phase_jelly", Map.of());
        }
        return s.toNbt();
    }

    /** End stone with nocturnal and diurnal end stone at either end of a row, and a corrupted cluster. */
    private static CompoundTag corruptedShard() {
        // Row z=2 is skipped in the loop and refilled one cell at a time, so that its two ends can
        // differ; the cluster sits on the diurnal stone at x=0.
        Structure s = new Structure(5, 2, 5);
        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 5; z++) {
                if (z == 2) continue;
                s.put(x, 0, z, "minecraft:end_stone", Map.of());
            }
        }
        s.put(4, 0, 2, "create_riftborne:nocturnal_end_stone", Map.of());
        s.put(3, 0, 2, "minecraft:end_stone", Map.of());
        s.put(2, 0, 2, "minecraft:end_stone", Map.of());
        s.put(1, 0, 2, "minecraft:end_stone", Map.of());
        s.put(0, 0, 2, "create_riftborne:diurnal_end_stone", Map.of());
        s.put(0, 1, 2, "create_riftborne:corrupted_cluster", Map.of());
        return s.toNbt();
    }

    private static CompoundTag emptyShulkerBurner() {
        // An unlit burner on its own.
        Structure s = new Structure(5, 3, 5);
        // A 5x5 checkerboard with the burner alone at its centre, unlit and facing south.
        s.basePlate();
        s.put(2, 1, 2, "create_riftborne:shulker_burner", Map.of("lit", "false", "super", "false", "facing", "south"));
        return s.toNbt();
    }

    /**
     * A burner under a phase fluid tank, with a deployer beside it driven by a chain drive.
     */
    private static CompoundTag shulkerBurner() {
        // A height of 4 leaves room for the burner at y=1 and the tank above it at y=2.
        Structure s = new Structure(5, 4, 5);
        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 5; z++) {
                // Leave room for the chain drive.
                if (x == 4 && z == 2) continue;
                s.put(x, 0, z, (x + z) % 2 == 0 ? "minecraft:white_concrete" : "minecraft:snow_block", Map.of());
            }
        }
        // A single chain drive part with part none, placed under the deployer at 4,1,2, which
        // faces west toward the burner two cells away.
        s.put(4, 0, 2, "create:encased_chain_drive", Map.of("axis", "y", "part", "none", "axis_along_first", "false"));
        s.put(2, 1, 2, "create_riftborne:shulker_burner", Map.of("lit", "false", "super", "false", "facing", "south"));
        s.put(2, 2, 2, "create_riftborne:phase_fluid_tank", Map.of());
        s.put(4, 1, 2, "create:deployer", Map.of("facing", "west", "axis_along_first", "true"));
        return s.toNbt();
    }

    /**
     * The Nexus scenes: an apex nexus on a noctite casing ring around a netherite block, optionally
     * with a press over a depot or a nixie tube beside the nexus.
     */
    private static CompoundTag nexusPonder(boolean press, boolean nixie) {
        // On 9x9, tilePlate's offset is (9-1)/2-1 = 3, so x=4 and z=4 both give an offset of 1.
        // That makes the nexus column a tile centre.
        Structure s = new Structure(9, 9, 9);
        s.tilePlate();
        // A noctite casing ring around a netherite block.
        for (int x = 3; x <= 5; x++) {
            for (int z = 3; z <= 5; z++) {
                // Of the 3x3 block at y=1, only the centre 4,4 is netherite; the other eight cells
                // are casings.
                if (x == 4 && z == 4) {
                    s.put(x, 1, z, "minecraft:netherite_block", Map.of());
                } else {
                    s.put(x, 1, z, "create_riftborne:noctite_casing", Map.of("active", "false"));
                }
            }
        }
        // The nexus stands on top of the netherite block.
        s.put(4, 2, 4, "create_riftborne:apex_nexus", Map.of());
        if (press) {
            // The press sits two cells above the depot at y=3. Two x-axis shafts run from it west
            // to the edge of the box at x=0.
            s.put(2, 1, 7, "create:depot", Map.of());
            s.put(2, 3, 7, "create:mechanical_press", Map.of("facing", "west"));
            s.put(1, 3, 7, "create:shaft", Map.of("axis", "x"));
            s.put(0, 3, 7, "create:shaft", Map.of("axis", "x"));
        }
        if (nixie) {
            // The nixie tube sits on the nexus layer, one cell north of it at z=3.
            s.put(4, 2, 3, "create:nixie_tube", Map.of("double_face", "floor", "facing", "west", "waterlogged", "false"));
        }
        return s.toNbt();
    }

    /** The tier 1 APEX unit. */
    private static CompoundTag apexUnit() throws IOException {
        // Tier 1 takes the shaft-and-speedometer branch in apexPonderBox and gets no manipulator.
        return apexPonderBox(1, false);
    }

    /** The tier 2 APEX unit, with the anomaly manipulator. */
    private static CompoundTag apexUnitTier2() throws IOException {
        // Tier 2 takes the funnel branch in apexPonderBox and adds the manipulator.
        return apexPonderBox(2, true);
    }

    /**
     * Loads an APEX unit schematic from the classpath, turns it a quarter turn counter-clockwise,
     * raises it onto a snow and white concrete floor with a four block border, and adds the fuel line
     * to the shulker burner plus the parts for the given tier.
     */
    private static CompoundTag apexPonderBox(int tier, boolean withManipulator) throws IOException {
        // The leading slash resolves from the classpath root. The file name is built from the
        // tier, so tier 2 reads apex_tier_2.nbt.
        String path = "/riftborne_schematics/apex_tier_" + tier + ".nbt";
        try (InputStream in = RiftbornePonderSchematicProvider.class.getResourceAsStream(path)) {
            // getResourceAsStream returns null rather than throwing when the file is absent, so
            // the null case is turned into an IOException here.
            if (in == null) throw new IOException("APEX ponder schematic source not found on the classpath: " + path);
            // The source must be gzipped NBT; unlimitedHeap removes the read size limit.
            CompoundTag root = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
            // The size list holds the source box's x, y and z extents.
            ListTag size = root.getList("size", Tag.TAG_INT);
            int sx = size.getInt(0);
            int sy = size.getInt(1);
            int sz = size.getInt(2);
            // maxX mirrors the old x axis into the new z axis during the quarter turn.
            int maxX = sx - 1;
            int border = 4;
            // Rotate every block and lift it one layer above the floor, inside the border.
            ListTag blocks = root.getList("blocks", Tag.TAG_COMPOUND);
            for (int i = 0; i < blocks.size(); i++) {
                CompoundTag block = blocks.getCompound(i);
                ListTag pos = block.getList("pos", Tag.TAG_INT);
                int x = pos.getInt(0);
                int y = pos.getInt(1);
                int z = pos.getInt(2);
                ListTag moved = new ListTag();
                // The new x is the old z, and the new z is the mirrored old x, both shifted by the
                // border. With sx=5, a block at 0,0,0 goes to 4,1,8, and one at 4,0,0 goes to
                // 4,1,4.
                moved.add(IntTag.valueOf(z + border));
                // Every block rises one layer so that layer 0 is free for the tiled floor.
                moved.add(IntTag.valueOf(y + 1));
                moved.add(IntTag.valueOf(maxX - x + border));
                block.put("pos", moved);
            }
            ListTag palette = root.getList("palette", Tag.TAG_COMPOUND);
            // Facings are turned with the same quarter turn so that directional blocks still face
            // the way they did relative to the structure.
            for (int i = 0; i < palette.size(); i++) {
                CompoundTag entry = palette.getCompound(i);
                // Rotate facings to match; the base is always disabled and facing north.
                boolean isBase = "create_riftborne:apex_base".equals(entry.getString("Name"));
                CompoundTag props = entry.contains("Properties") ? entry.getCompound("Properties") : new CompoundTag();
                if (props.contains("facing")) {
                    props.putString("facing", rotateFacingCcw(props.getString("facing")));
                }
                // Applied after the rotation, so the base ends up enabled=false and facing north
                // whatever the source stored.
                if (isBase) {
                    props.putString("enabled", "false");
                    props.putString("facing", "north");
                }
                // Written back only when non-empty, so an entry that had no properties still has
                // no Properties tag.
                if (!props.isEmpty()) entry.put("Properties", props);
            }
            // Adds a border on both sides of x and z, and one extra layer for the floor.
            int newX = sz + 2 * border;
            int newY = sy + 1;
            int newZ = sx + 2 * border;
            // Tiled floor under the whole box.
            int whiteIdx = palette.size();
            palette.add(paletteEntry("minecraft:white_concrete"));
            int snowIdx = palette.size();
            palette.add(paletteEntry("minecraft:snow_block"));
            // Computed as in tilePlate, so the middle cell is a tile centre. For example, newX=13
            // gives 5, and px=6 becomes x=1.
            int tileX = (newX - 1) / 2 - 1;
            int tileZ = (newZ - 1) / 2 - 1;
            for (int px = 0; px < newX; px++) {
                for (int pz = 0; pz < newZ; pz++) {
                    // The floor covers every column of the enlarged box at y=0, including under
                    // the border.
                    blocks.add(blockEntry(px, 0, pz, tileState(px - tileX, pz - tileZ, whiteIdx, snowIdx)));
                }
            }
            // A tank, pump and pipe run feeding the shulker burner from three blocks to its west.
            int[] burner = positionOf(blocks, palette, "create_riftborne:shulker_burner", path);
            int bx = burner[0];
            int bz = burner[2];
            int tankIdx = palette.size();
            palette.add(paletteEntry("create:fluid_tank"));
            int pumpIdx = palette.size();
            palette.add(paletteEntry("create:mechanical_pump", Map.of("facing", "up")));
            int bendIdx = palette.size();
            palette.add(paletteEntry("create:fluid_pipe", Map.of("down", "true", "east", "true", "north", "false",
                    "south", "false", "up", "false", "west", "false")));
            int glassIdx = palette.size();
            palette.add(paletteEntry("create:glass_fluid_pipe", Map.of("axis", "x")));
            // The tank at y=1 is three cells west of the burner, with the pump above it. The bend
            // at y=3 has down and east connections, joining the pump below to the two glass pipes
            // that reach x=bx-1.
            blocks.add(blockEntry(bx - 3, 1, bz, tankIdx));
            blocks.add(blockEntry(bx - 3, 2, bz, pumpIdx));
            blocks.add(blockEntry(bx - 3, 3, bz, bendIdx));
            blocks.add(blockEntry(bx - 2, 3, bz, glassIdx));
            blocks.add(blockEntry(bx - 1, 3, bz, glassIdx));
            // Any tier other than 1 takes the funnel branch.
            if (tier == 1) {
                // A shaft and speedometer stacked on the tap; the box grows tall enough to hold them.
                int[] tap = positionOf(blocks, palette, "create_riftborne:apex_tap", path);
                int shaftIdx = palette.size();
                palette.add(paletteEntry("create:shaft", Map.of("axis", "y")));
                int gaugeIdx = palette.size();
                palette.add(paletteEntry("create:speedometer", Map.of("facing", "north", "axis_along_first", "false")));
                blocks.add(blockEntry(tap[0], tap[1] + 1, tap[2], shaftIdx));
                blocks.add(blockEntry(tap[0], tap[1] + 2, tap[2], gaugeIdx));
                // For example, a tap at y=5 puts the speedometer at y=7, so the height must be at
                // least 8; max keeps a larger box height unchanged.
                newY = Math.max(newY, tap[1] + 3);
            } else {
                // An extracting funnel on the north side of the base.
                int[] base = positionOf(blocks, palette, "create_riftborne:apex_base", path);
                int funnelIdx = palette.size();
                palette.add(paletteEntry("create:andesite_funnel",
                        Map.of("facing", "north", "extracting", "true", "powered", "false")));
                // The funnel goes one cell toward negative z, the north side of the base, on the
                // base's own layer.
                blocks.add(blockEntry(base[0], base[1], base[2] - 1, funnelIdx));
            }
            if (withManipulator) {
                int manIdx = palette.size();
                palette.add(paletteEntry("create_riftborne:anomaly_manipulator"));
                // The manipulator is centred on the turned footprint plus the border, at y=2.
                // For example, sx=sz=5 gives 6,2,6.
                blocks.add(blockEntry(border + (sz - 1) / 2, 2, border + (sx - 1) / 2, manIdx));
            }
            // The old size list is replaced. Other tags of the loaded root pass through unchanged.
            ListTag newSize = new ListTag();
            newSize.add(IntTag.valueOf(newX));
            newSize.add(IntTag.valueOf(newY));
            newSize.add(IntTag.valueOf(newZ));
            root.put("size", newSize);
            return root;
        }
    }

    /** Position of the first block whose palette entry has the given name. */
    private static int[] positionOf(ListTag blocks, ListTag palette, String name, String source) throws IOException {
        // Scans in list order, so the first matching block wins.
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.getCompound(i);
            // The block's state is an index into the palette, whose Name is compared with the
            // requested id.
            if (name.equals(palette.getCompound(block.getInt("state")).getString("Name"))) {
                ListTag pos = block.getList("pos", Tag.TAG_INT);
                return new int[]{pos.getInt(0), pos.getInt(1), pos.getInt(2)};
            }
        }
        // Checked so that a source missing its marker block aborts the APEX builder; run then
        // wraps the failure.
        throw new IOException("APEX ponder schematic has no " + name + ": " + source);
    }

    /**
     * Unlike Structure.put, this does not look for an existing equal entry; callers append the
     * result and take its index themselves.
     */
    private static CompoundTag paletteEntry(String name) {
        CompoundTag entry = new CompoundTag();
        entry.putString("Name", name);
        return entry;
    }

    /**
     * Every given property is stored as a string, since block state properties are written as
     * strings in structure files.
     */
    private static CompoundTag paletteEntry(String name, Map<String, String> properties) {
        CompoundTag entry = paletteEntry(name);
        CompoundTag props = new CompoundTag();
        properties.forEach(props::putString);
        entry.put("Properties", props);
        return entry;
    }

    /**
     * The result has no nbt tag, so blocks added this way carry no block entity data.
     */
    private static CompoundTag blockEntry(int x, int y, int z, int state) {
        CompoundTag block = new CompoundTag();
        ListTag pos = new ListTag();
        pos.add(IntTag.valueOf(x));
        pos.add(IntTag.valueOf(y));
        pos.add(IntTag.valueOf(z));
        block.put("pos", pos);
        block.putInt("state", state);
        return block;
    }

    /** 3x3 snow/white checker tiles, with the centre of each tile in the other colour. */
    private static int tileState(int x, int z, int whiteIdx, int snowIdx) {
        // For example, x=4, z=1: floorDiv gives 1+0=1, which is odd, so the base is white.
        // floorMod gives 1 and 1, a centre, so the cell becomes snow.
        int base = Math.floorMod(Math.floorDiv(x, 3) + Math.floorDiv(z, 3), 2) == 0 ? snowIdx : whiteIdx;
        if (Math.floorMod(x, 3) == 1 && Math.floorMod(z, 3) == 1) return base == snowIdx ? whiteIdx : snowIdx;
        return base;
    }

    /** Turns a horizontal facing a quarter turn counter-clockwise; other values are kept. */
    private static String rotateFacingCcw(String facing) {
        // For example, east becomes north and north becomes west. Up, down and any other value
        // fall to default and are kept.
        return switch (facing) {
            case "east" -> "north";
            case "north" -> "west";
            case "west" -> "south";
            case "south" -> "east";
            default -> facing;
        };
    }

    private void write(CachedOutput cache, String name, CompoundTag tag) throws IOException {
        // Each scene is written under the output folder at
        // assets/create_riftborne/ponder/<name>.nbt, where the Ponder scenes load it.
        Path path = output.getOutputFolder().resolve("assets/create_riftborne/ponder/" + name + ".nbt");
        // Gzipped NBT, hashed so the cache only rewrites changed files.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        NbtIo.writeCompressed(tag, bytes);
        byte[] data = bytes.toByteArray();
        // The SHA-1 of the gzipped bytes lets the cache skip writing a file whose content is
        // unchanged.
        cache.writeIfNeeded(path, data, Hashing.sha1().hashBytes(data));
    }

    @Override
    public String getName() {
        // The label the data generator shows for this provider.
        return "Riftborne Ponder Schematics";
    }

    /**
     * Accumulates a palette and a block list for one structure and emits them as a structure tag.
     * Blocks are appended in placement order, and a cell may hold more than one entry unless
     * remove is called first.
     */
    private static final class Structure {
        private final int sizeX;
        private final int sizeY;
        private final int sizeZ;
        /**
         * Maps a block id plus its sorted property text, such as "create:shaft{axis=y}", to its
         * index in the palette. It is used only for lookup, so the insertion order does not
         * matter.
         */
        private final Map<String, Integer> paletteIndex = new LinkedHashMap<>();
        private final ListTag palette = new ListTag();
        /**
         * One compound per placed block, with pos, state and optional nbt. put and remove are the
         * only writers.
         */
        private final ListTag blocks = new ListTag();

        Structure(int sizeX, int sizeY, int sizeZ) {
            this.sizeX = sizeX;
            this.sizeY = sizeY;
            this.sizeZ = sizeZ;
        }

        /** Fills the ground layer with andesite casing. */
        void plate() {
            plate("create:andesite_casing");
        }

        /**
         * Covers every column of the box at y=0 with one block and no properties.
         */
        void plate(String groundBlock) {
            for (int x = 0; x < sizeX; x++) {
                for (int z = 0; z < sizeZ; z++) {
                    put(x, 0, z, groundBlock, Map.of());
                }
            }
        }

        /** Snow/white 3x3 tiling of the ground layer, each tile's centre in the other colour. */
        void tilePlate() {
            // For sizeX=9 this gives 3, so the middle column x=4 has an offset of 1 and falls on a
            // tile centre.
            int tileX = (sizeX - 1) / 2 - 1;
            int tileZ = (sizeZ - 1) / 2 - 1;
            for (int x = 0; x < sizeX; x++) {
                for (int z = 0; z < sizeZ; z++) {
                    int tx = x - tileX;
                    int tz = z - tileZ;
                    // floorDiv and floorMod keep tiles three wide for negative offsets. With
                    // tileX=3, x=0..2 give offsets -3..-1, which all land in tile -1. Plain
                    // division would wrongly group -1 and -2 with tile 0.
                    boolean snow = Math.floorMod(Math.floorDiv(tx, 3) + Math.floorDiv(tz, 3), 2) == 0;
                    if (Math.floorMod(tx, 3) == 1 && Math.floorMod(tz, 3) == 1) snow = !snow;
                    put(x, 0, z, snow ? "minecraft:snow_block" : "minecraft:white_concrete", Map.of());
                }
            }
        }

        /** A white concrete/snow checkerboard on the ground layer. */
        void basePlate() {
            for (int x = 0; x < sizeX; x++) {
                for (int z = 0; z < sizeZ; z++) {
                    // Even x+z gives white concrete, so the corner 0,0 is white.
                    put(x, 0, z, (x + z) % 2 == 0 ? "minecraft:white_concrete" : "minecraft:snow_block", Map.of());
                }
            }
        }

        /**
         * Places a block with no block entity data.
         */
        void put(int x, int y, int z, String blockId, Map<String, String> properties) {
            put(x, y, z, blockId, properties, null);
        }

        /** Places a block, with optional block entity data. */
        void put(int x, int y, int z, String blockId, Map<String, String> properties, @Nullable CompoundTag data) {
            // Sorting by key means two property maps with the same pairs always give the same
            // palette key, even though Map.of iteration order is unspecified. This keeps palette
            // sharing and the output bytes stable across runs.
            Map<String, String> sorted = new TreeMap<>(properties);
            String key = blockId + sorted;
            Integer index = paletteIndex.get(key);
            if (index == null) {
                CompoundTag entry = new CompoundTag();
                entry.putString("Name", blockId);
                // An empty property map writes no Properties tag at all.
                if (!sorted.isEmpty()) {
                    CompoundTag props = new CompoundTag();
                    sorted.forEach(props::putString);
                    entry.put("Properties", props);
                }
                // The palette size before the add is the index the new entry receives.
                index = palette.size();
                palette.add(entry);
                paletteIndex.put(key, index);
            }
            CompoundTag block = new CompoundTag();
            ListTag pos = new ListTag();
            pos.add(IntTag.valueOf(x));
            pos.add(IntTag.valueOf(y));
            pos.add(IntTag.valueOf(z));
            block.put("pos", pos);
            block.putInt("state", index);
            // The nbt tag is attached only when block entity data was given.
            if (data != null) block.put("nbt", data);
            blocks.add(block);
        }

        /** Removes every block placed at a cell. */
        void remove(int x, int y, int z) {
            // Removes every entry at the cell, however many were placed. Palette entries stay
            // behind even if nothing uses them any longer.
            blocks.removeIf(b -> {
                // Elements of a ListTag are typed as Tag, so each is cast to read its pos.
                ListTag pos = ((CompoundTag) b).getList("pos", Tag.TAG_INT);
                return pos.getInt(0) == x && pos.getInt(1) == y && pos.getInt(2) == z;
            });
        }

        CompoundTag toNbt() {
            CompoundTag tag = new CompoundTag();
            ListTag size = new ListTag();
            size.add(IntTag.valueOf(sizeX));
            size.add(IntTag.valueOf(sizeY));
            size.add(IntTag.valueOf(sizeZ));
            tag.put("size", size);
            tag.put("entities", new ListTag());
            tag.put("blocks", blocks);
            tag.put("palette", palette);
            // The DataVersion is taken from the running game, so the files match the version the
            // data generator runs on.
            tag.putInt("DataVersion", SharedConstants.getCurrentVersion().getDataVersion().getVersion());
            return tag;
        }
    }
}
