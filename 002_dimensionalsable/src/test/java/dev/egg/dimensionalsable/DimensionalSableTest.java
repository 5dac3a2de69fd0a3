/*
 * The jobs of dimensional_sable, run in the stand-in game with the mod loaded and its mixins
 * applied: warping a connected group, the operator command, plot slots shared across dimensions,
 * the shared occupancy file, and what a plot keeps on arrival.
 */
package dev.egg.dimensionalsable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.egg.dimensionalsable.utils.ServerSubLevelOccupancy;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.BitSet;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.StandInGame;

import org.joml.Quaterniond;
import org.joml.Vector2i;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts a fresh StandInGame in its own JUnit temporary folder, while the registrations
 * in the static block below are made once per class load and shared by all the tests.
 */
class DimensionalSableTest {
    /** A block entity that keeps whatever data it is given and may tie other sub-levels to its own. */
    static class Recorder extends BlockEntity implements BlockEntitySubLevelActor {
        /**
         * Starts empty and is replaced as a whole on load, so tests can put arbitrary tags in it
         * and read them back after a warp.
         */
        CompoundTag data = new CompoundTag();
        /**
         * Stays null unless a test assigns it, and then sable$getConnectionDependencies returns
         * null as well.
         */
        List<SubLevel> dependencies;

        Recorder(BlockPos pos, BlockState state) {
            super(RECORDER_TYPE, pos, state);
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            // CompoundTag.getCompound gives an empty compound when the key is missing, so a tag
            // saved without "data" loads as empty data rather than failing.
            data = tag.getCompound("data");
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            // The key has to match the one loadAdditional reads, so that the data survives a save
            // and load; the arrival test relies on this to see which values the warp rewrote.
            tag.put("data", data);
        }

        @Override
        public Iterable<SubLevel> sable$getConnectionDependencies() {
            return dependencies;
        }
    }

    /**
     * Every state of this block gets a Recorder as its block entity, which is how the tests place
     * one on a deck with setBlock.
     */
    static class RecorderBlock extends Block implements EntityBlock {
        RecorderBlock() {
            super(BlockBehaviour.Properties.of());
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new Recorder(pos, state);
        }
    }

    static class Thing extends Entity {
        Thing(EntityType<?> type, Level level) {
            super(type, level);
        }
    }

    static final Block RECORDER = new RecorderBlock();
    /**
     * The type accepts RECORDER as its only block, and Recorder passes this type to its super
     * constructor, so the type and the block must exist before any Recorder is made.
     */
    static final BlockEntityType<Recorder> RECORDER_TYPE = new BlockEntityType<>(Recorder::new, java.util.Set.of(RECORDER));
    static final EntityType<Thing> THING = new EntityType<>(Thing::new, 0.5f, 0.5f);

    static {
        // Blocks must be bootstrapped before anything is registered; the same id can be used twice
        // because blocks and block entity types are separate registries.
        Blocks.bootstrap();
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("dimensional_sable_test", "recorder");
        Registry.register(BuiltInRegistries.BLOCK, id, RECORDER);
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id, RECORDER_TYPE);
    }

    /** A 3x1x3 stone deck at plot height y, centred on the pose position, on the first free plot. */
    static ServerSubLevel ship(ServerLevel level, double x, double y, double z, int plotY) {
        // The plot comes from the level's own container, so each deck gets a slot that is free at
        // the time of the call.
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        Vector2i plot = container.getFirstEmptyPlot();
        // The sub-level starts with a default Pose3d; the position and rotation point are set
        // after the blocks are placed.
        ServerSubLevel ship = (ServerSubLevel) container.allocateSubLevel(UUID.randomUUID(), plot.x, plot.y, new Pose3d());
        BlockPos center = at(ship, plotY);
        // Flag 3 is the usual update-and-notify setBlock flag; the nine stone blocks lie in the
        // plot's block space at the plot centre column, at height plotY.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) level.setBlock(center.offset(dx, 0, dz), Blocks.STONE.defaultBlockState(), 3);
        // The rotation point is the centre of the middle block, so the pose position below puts
        // that centre at (x, y, z); for example ship(overworld, 10.5, 80.5, 10.5, 64) gives a deck
        // spanning world x 9 to 12 at y 80 to 81.
        ship.logicalPose().rotationPoint().set(center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5);
        ship.logicalPose().position().set(x, y, z);
        return ship;
    }

    /**
     * Uses the plot centre's x and z with a chosen y, so it names the same plot column in any
     * level and at any height.
     */
    static BlockPos at(ServerSubLevel ship, int y) {
        BlockPos center = ship.getPlot().center();
        return new BlockPos(center.getX(), y, center.getZ());
    }

    static Thing thing(ServerLevel level, double x, double y, double z) {
        Thing thing = new Thing(THING, level);
        thing.setPos(x, y, z);
        // Adding the entity to the level is what lets the warp find it as a passenger of the deck.
        level.addFreshEntity(thing);
        return thing;
    }

    @Test
    void warpMovesTheConnectedGroupTurnedWithItsEntities(@TempDir Path dir) {
        StandInGame game = StandInGame.start(dir);
        ServerLevel overworld = game.server.overworld(), nether = game.server.getLevel(Level.NETHER);
        ServerSubLevel target = ship(overworld, 10.5, 80.5, 10.5, 64);
        ServerSubLevel overlapping = ship(overworld, 12.5, 80.5, 10.5, 64);
        ServerSubLevel tied = ship(overworld, 40.5, 80.5, 40.5, 64);
        ServerSubLevel apart = ship(overworld, 100.5, 80.5, 100.5, 64);
        BlockPos actorPos = at(target, 65);
        overworld.setBlock(actorPos, RECORDER.defaultBlockState(), 3);
        ((Recorder) overworld.getBlockEntity(actorPos)).dependencies = List.of(tied);
        SubLevelPhysicsSystem.get(overworld).getPhysicsHandle(target).setLinearVelocity(new Vector3d(1, 0, 0));
        Thing vehicle = thing(overworld, 10.5, 81, 10.5), rider = thing(overworld, 10.5, 81.5, 10.5);
        rider.startRiding(vehicle);

        // Turning by 90 degrees about Y maps (x, 0, z) to (z, 0, -x), which is where the expected
        // offsets and velocity below come from.
        int moved = SubLevelWarper.warpConnectedSubLevels(target, nether, new Vector3d(0, 90, 0), new Quaterniond().rotateY(Math.toRadians(90)));

        // target, overlapping and tied move; apart does not.
        assertEquals(3, moved);
        assertEquals(List.of(apart), List.copyOf(SubLevelContainer.getContainer(overworld).getAllSubLevels()));
        ServerSubLevel arrived = (ServerSubLevel) SubLevelContainer.getContainer(nether).getSubLevel(target.getUniqueId());
        ServerSubLevel neighbour = (ServerSubLevel) SubLevelContainer.getContainer(nether).getSubLevel(overlapping.getUniqueId());
        assertTrue(arrived.logicalPose().position().equals(new Vector3d(0, 90, 0), 1e-9));
        // The neighbour sat 2 east of the target; turned, that offset (2, 0, 0) becomes (0, 0, -2)
        // from the new position (0, 90, 0).
        assertTrue(neighbour.logicalPose().position().equals(new Vector3d(0, 90, -2), 1e-9));
        // The velocity (1, 0, 0) given before the warp is turned the same way, to (0, 0, -1).
        assertTrue(SubLevelPhysicsSystem.get(nether).getPhysicsHandle(arrived).getLinearVelocity(new Vector3d()).equals(new Vector3d(0, 0, -1), 1e-9));
        assertTrue(SubLevelContainer.getContainer(nether).getSubLevel(tied.getUniqueId()) != null);
        // Both entities stood on the target's top face at y 81, so they travel with it, and the
        // riding link survives the move.
        assertSame(nether, vehicle.level());
        assertSame(vehicle, rider.getVehicle());
        // Warping into the dimension the sub-level already occupies moves nothing and reports 0.
        assertEquals(0, SubLevelWarper.warpConnectedSubLevels(apart, overworld, new Vector3d(0, 90, 0)));
    }

    @Test
    void commandWarpsTheSubLevelUnderThePlayerAndFailsWhenNothingMoves(@TempDir Path dir) {
        StandInGame game = StandInGame.start(dir);
        // No deck exists yet, so neither lookup in the command finds a sub-level under the player.
        assertEquals(List.of("No sub-level here to warp"), game.run("/dimensional_sable warp minecraft:the_nether 5 70 5"));
        ship(game.server.overworld(), 0.5, 63.5, 0.5, 64);
        // The deck is found but is already in the overworld, so nothing moves and the command
        // fails.
        assertEquals(List.of("Nothing warped to minecraft:overworld"), game.run("dimensional_sable warp minecraft:overworld 5 70 5"));
        assertEquals(List.of("Warped 1 sub-level(s) to minecraft:the_nether"), game.run("dimensional_sable warp minecraft:the_nether 5 70 5"));
        // The player now stands on the deck in the nether, so it is found again, but a
        // nether-to-nether warp moves nothing.
        assertEquals(List.of("Nothing warped to minecraft:the_nether"), game.run("dimensional_sable warp minecraft:the_nether 5 70 5"), "the player standing on it came along");
        // This message comes from parsing the dimension argument, before the command's own code
        // runs.
        assertEquals(List.of("Unknown dimension 'minecraft:nowhere'"), game.run("dimensional_sable warp minecraft:nowhere 5 70 5"));
    }

    @Test
    void plotSlotsAreSharedAcrossDimensionsUntilAnOrdinaryRemoval(@TempDir Path dir) {
        StandInGame game = StandInGame.start(dir);
        SubLevelContainer overworld = SubLevelContainer.getContainer(game.server.overworld());
        SubLevelContainer nether = SubLevelContainer.getContainer(game.server.getLevel(Level.NETHER));
        Vector2i slot = overworld.getFirstEmptyPlot();
        SubLevel ship = overworld.allocateSubLevel(UUID.randomUUID(), slot.x, slot.y, new Pose3d());
        // The slot taken in the overworld also counts as taken when the nether looks for a free
        // plot.
        assertNotEquals(slot, nether.getFirstEmptyPlot());
        overworld.removeSubLevel(ship, SubLevelRemovalReason.REMOVED);
        // An ordinary removal frees the slot in every dimension.
        assertEquals(slot, nether.getFirstEmptyPlot());

        ship = overworld.allocateSubLevel(UUID.randomUUID(), slot.x, slot.y, new Pose3d());
        ((ServerSubLevelOccupancy) ship).dimensionalsable$markDimensionalRemove();
        overworld.removeSubLevel(ship, SubLevelRemovalReason.REMOVED);
        assertNotEquals(slot, nether.getFirstEmptyPlot());
    }

    @Test
    void sharedOccupancyIsSavedAndReadBackFromTheBackupWhenTheFileIsUnreadable(@TempDir Path dir) throws Exception {
        // The shared set is one static instance that outlives each game in this JVM, so it is
        // cleared before the test so earlier tests don't leak into it.
        BitSet shared = SharedOccupancyContainer.INSTANCE.getOccupancy();
        shared.clear();
        StandInGame first = StandInGame.start(dir);
        SubLevelContainer overworld = SubLevelContainer.getContainer(first.server.overworld());
        Vector2i a = overworld.getFirstEmptyPlot();
        overworld.allocateSubLevel(UUID.randomUUID(), a.x, a.y, new Pose3d());
        // The first save records only a; the second save, after b is added, records a and b, and
        // the save before it is expected in the backup file.
        first.server.overworld().save();
        Vector2i b = overworld.getFirstEmptyPlot();
        overworld.allocateSubLevel(UUID.randomUUID(), b.x, b.y, new Pose3d());
        first.server.overworld().save();

        Path folder = dir.resolve("saves/world/shared_containers");
        // Overwriting the main file with text that is not NBT makes it unreadable, so loading has
        // to fall back to the backup.
        Files.writeString(folder.resolve("shared_sublevel_container.dat"), "not nbt");
        // Clearing again ensures that whatever is set after the second start came from the files.
        shared.clear();
        StandInGame second = StandInGame.start(dir);

        // The indices come from the first game's container; they depend only on the plot
        // coordinates.
        assertTrue(shared.get(overworld.getIndex(a.x, a.y)), "read from the .dat_old copy");
        // b only reached the main file, which is now unreadable, so it is missing from the
        // backup's occupancy.
        assertFalse(shared.get(overworld.getIndex(b.x, b.y)));
        try (var files = Files.list(folder)) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("shared_sublevel_container_corrupted_")));
        }
        SubLevelContainer.getContainer(second.server.overworld());
        // Loading the level's own container adds its saved occupancy, which does include b, to the
        // shared set.
        assertTrue(shared.get(overworld.getIndex(b.x, b.y)), "the level's own occupancy joins the shared set as it loads");
    }

    @Test
    void arrivalRewritesBlockEntityWorldPositionsAndKeepsAbsoluteHeight(@TempDir Path dir) {
        StandInGame game = StandInGame.start(dir);
        ServerLevel overworld = game.server.overworld(), nether = game.server.getLevel(Level.NETHER);
        // The deck's middle block is at plot height 70 and its centre sits at (50, 75, 50) in the
        // world; the Recorder goes one block above it.
        ServerSubLevel ship = ship(overworld, 50, 75, 50, 70);
        BlockPos pos = at(ship, 71);
        overworld.setBlock(pos, RECORDER.defaultBlockState(), 3);
        Recorder recorder = (Recorder) overworld.getBlockEntity(pos);
        // A world point 2 east and 1 above the deck's centre; with no turn, the warp to (0, 100,
        // 0) should give (52, 76, 50) - (50, 75, 50) + (0, 100, 0) = (2, 101, 0).
        recorder.data.put("world", doubles(52, 76, 50));
        // A position in plot coordinates, which the warp is expected to leave as it is.
        recorder.data.put("plot", doubles(pos.getX(), pos.getY(), pos.getZ()));

        SubLevelWarper.warpConnectedSubLevels(ship, nether, new Vector3d(0, 100, 0));

        // The stone is found at the same plot position and the same height 70 in the nether, so
        // the plot's block space is carried over unchanged.
        assertSame(Blocks.STONE, nether.getBlockState(at(ship, 70)).getBlock());
        CompoundTag data = ((Recorder) nether.getBlockEntity(pos)).data;
        assertEquals(doubles(2, 101, 0), data.getList("world", Tag.TAG_DOUBLE));
        assertEquals(doubles(pos.getX(), pos.getY(), pos.getZ()), data.getList("plot", Tag.TAG_DOUBLE));
    }

    @Test
    void shipsDockedByConnectorsWarpTogetherAndAloneOnceUndocked(@TempDir Path dir) {
        StandInGame game = StandInGame.start(dir);
        game.run("fill 0 70 0 2 70 2 minecraft:stone");
        game.run("setblock 3 70 1 simulated:docking_connector[facing=east]");
        game.run("fill 6 70 0 8 70 2 minecraft:stone");
        game.run("setblock 5 70 1 simulated:docking_connector[facing=west]");
        // Each connector sits in its plot off the plot block at its box's middle (1 70 1 and 6 70 1).
        String a = assemble(game, "0 70 0 3 70 2", 2), b = assemble(game, "5 70 0 8 70 2", -1);
        // Puts the player on the first deck, so the warp commands below pick that deck.
        game.run("tp @s 1.5 71 1.5");
        game.run("!use " + a);
        game.run("!use " + b);
        // Two ticks let the docking take effect before the warp.
        game.run("tick step 2");
        // The docked ships count as one connected group and warp together.
        assertEquals(List.of("Warped 2 sub-level(s) to minecraft:the_nether"), game.run("dimensional_sable warp minecraft:the_nether 0 90 0"));
        assertEquals(List.of("[action bar] Docking connector retracted"), game.run("!use " + a));
        // Once undocked, only the deck the player stands on moves.
        assertEquals(List.of("Warped 1 sub-level(s) to minecraft:overworld"), game.run("dimensional_sable warp minecraft:overworld 0 90 0"));
    }

    /** Assembles the box into a ship, locks it, and answers the plot position dx east of its plot block. */
    static String assemble(StandInGame game, String box, int dx) {
        // Captures the sub-level id and the plot block's x, y and z from the first line of the
        // assemble answer.
        Matcher m = Pattern.compile("sub-level (\\d+) .*plot block (\\d+) (\\d+) (\\d+)").matcher(game.run("sable assemble " + box).getFirst());
        assertTrue(m.find());
        game.run("simulated lock " + m.group(1));
        // For example, a plot block "1000 70 2000" with dx 2 gives "1002 70 2000".
        return (Integer.parseInt(m.group(2)) + dx) + " " + m.group(3) + " " + m.group(4);
    }

    /**
     * Builds the same ListTag of DoubleTags that the Recorder stores, so whole lists can be
     * compared with assertEquals.
     */
    static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }
}
