/*
 * The rift engine's jobs, run in the stand-in game as the start joins the mods: blocks placed, used
 * and broken as the player does it, time let pass, the result read back.
 */
package com.syneza.create_riftborne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syneza.create_riftborne.content.rift_engine.core.RiftEngineCoreBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.jump.NavigationLogic;
import com.syneza.create_riftborne.content.rift_engine.core.ClientActiveCoreOrbs;
import com.syneza.create_riftborne.content.rift_engine.jump.ClientJumpSnap;
import com.syneza.create_riftborne.content.rift_engine.jump.RiftWarpEffectHandler;
import com.syneza.create_riftborne.content.rift_engine.remote.RiftEngineRemoteItem;
import foundry.veil.api.client.render.VeilRenderSystem;
import java.util.UUID;
import java.util.function.Consumer;
import com.syneza.create_riftborne.difficulty.RiftborneDifficulty;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.common.NeoForge;

import com.syneza.create_riftborne.content.rift_engine.NoctiteCasingBlock;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.console.RiftEngineConsoleBlock;
import com.syneza.create_riftborne.content.rift_engine.anchor.ClientAnchorPreview;
import com.syneza.create_riftborne.content.rift_engine.stabilizer.RiftEngineStabilizerBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.tank.PhaseFluidTankBlockEntity;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.index.RiftborneFluids;
import com.syneza.create_riftborne.index.RiftborneSpriteShifts;
import com.simibubi.create.foundation.block.connected.CTModel;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInGame;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RiftEngineTest {
    /**
     * Shared across all tests and set once in start.
     */
    static StandInGame game;
    /**
     * The server's overworld; plot positions of assembled ships are looked up here.
     */
    static ServerLevel level;
    /** The plot position of the base of the shared engine: a ship with a 256 RPM motor under the base and a spare console. */
    static BlockPos base;
    /** The number of the sub-level that `ship` assembled last. */
    static int lastShip;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = StandInGame.start(dir);
        level = game.server.overworld();
        // The motor at (10, 64, 10) sits under the base at (10, 65, 10). The spare console at (8,
        // 65, 10) lies inside the assembled box x 8 to 12, so it rides on the ship and is used in
        // job 23 as base.west(2).
        base = ship(10, 10, "setblock 10 64 10 create:creative_motor[facing=up]{ScrollValue:256}",
                "setblock 8 65 10 create_riftborne:rift_engine_console[facing=north]");
    }

    /** The wall's lines with the base at (x, 65, z) facing north, its columns running east. */
    static List<String> wall(int x, int z) {
        // Suffix that finishes a line after its y coordinate. For wall(10, 14), "setblock 9 65" +
        // c reads "setblock 9 65 14 create_riftborne:noctite_casing".
        String c = " " + z + " create_riftborne:noctite_casing";
        // From the layout, with the base at b: core b.above(2), stabilizer b.above(4), tank
        // b.offset(-2, 1, 0), console b.offset(2, 1, 0). The casings are two at row 65, two at row
        // 69, and two each in columns x-2 and x+2 at rows 67 and 68, eight in all. The tests reach
        // every part through these offsets.
        return List.of("setblock " + x + " 65 " + z + " create_riftborne:rift_engine_base[facing=north]",
                "setblock " + (x - 1) + " 65" + c, "setblock " + (x + 1) + " 65" + c,
                "setblock " + (x - 2) + " 66 " + z + " create_riftborne:phase_fluid_tank",
                "setblock " + x + " 66 " + z + " create:shaft[axis=y]",
                "setblock " + (x + 2) + " 66 " + z + " create_riftborne:rift_engine_console[facing=north]",
                "fill " + (x - 2) + " 67 " + z + " " + (x - 2) + " 68" + c, "fill " + (x + 2) + " 67 " + z + " " + (x + 2) + " 68" + c,
                "setblock " + x + " 67 " + z + " create_riftborne:rift_engine_core",
                "setblock " + x + " 68 " + z + " create:shaft[axis=y]",
                "setblock " + (x - 1) + " 69" + c, "setblock " + (x + 1) + " 69" + c,
                "setblock " + x + " 69 " + z + " create_riftborne:rift_engine_stabilizer");
    }

    /** Builds the wall on a stone floor (plus the extra lines), assembles the box from z0 to z into a ship, lets it validate and returns the base's plot position. */
    static BlockPos ship(int x, int z, int z0, String... extra) {
        // The floor spans x-2 to x+2 and z0 to z, matching the box assembled below.
        game.run("fill " + (x - 2) + " 64 " + z0 + " " + (x + 2) + " 64 " + z + " minecraft:stone");
        wall(x, z).forEach(game::run);
        // Extra lines run after the wall, so they can replace wall blocks, as remoteShip does with
        // the tank and stabilizer.
        for (String line : extra) game.run(line);
        // The box spans y 64 to 69: the floor plus the wall's five rows.
        String answer = String.join("\n", game.run("sable assemble " + (x - 2) + " 64 " + z0 + " " + (x + 2) + " 69 " + z));
        // The coordinates may be negative, hence the optional minus sign.
        Matcher m = Pattern.compile("plot block (-?\\d+) (-?\\d+) (-?\\d+)").matcher(answer);
        assertTrue(m.find(), answer);
        Matcher n = Pattern.compile("sub-level (\\d+)").matcher(answer);
        // lastShip becomes -1 when the answer names no sub-level, so a later "sable disassemble"
        // would name no real ship.
        lastShip = n.find() ? Integer.parseInt(n.group(1)) : -1;
        // The plot block named is the box's middle block (lowest of two); the base sits at its offset from it.
        BlockPos middle = new BlockPos(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        // The y offset is 65 - 133/2 = -1. The z offset is z minus the integer mean of z0 and z.
        // For ship(10, 24, 22) that is 24 - 23 = 1. The base is at the box's middle x, so x needs
        // no offset.
        return middle.offset(0, 65 - (64 + 69) / 2, z - (z0 + z) / 2);
    }

    /**
     * A box one block deep: the floor and the wall share the same z.
     */
    static BlockPos ship(int x, int z, String... extra) {
        return ship(x, z, z, extra);
    }

    /** Empties the inventory, gives the item and holds it in the first slot. */
    static void hold(String give) {
        // Clearing first puts the given item in slot 0, which "!hold 0" then selects. With an
        // empty string the hand stays empty.
        game.player.getInventory().clearContent();
        if (!give.isEmpty()) game.run("give @s " + give);
        game.run("!hold 0");
    }

    static RiftEngineBaseBlockEntity engine(BlockPos basePos) {
        // Cast without a check: the tests only pass positions where a base stands.
        return (RiftEngineBaseBlockEntity) level.getBlockEntity(basePos);
    }

    static String plot(BlockPos pos) {
        // Gives "x y z" for commands; the data-get checks replace the spaces with ", " to match
        // the game's answer format.
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    static List<String> tooltip(BlockPos basePos) {
        List<Component> lines = new ArrayList<>();
        // The tooltip is rendered to plain strings so tests can search for lang keys and words.
        engine(basePos).addToGoggleTooltip(lines, false);
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void coreTakesTheShardUpgradeAndOneOfEachResourceAndDropsThemWhenBroken() {
        ServerLevel level = game.server.overworld();
        BlockPos pos = new BlockPos(2, 64, 2);
        // Clearing the inventory lets the netherrack land in slot 0, which becomes the held slot.
        hold("");
        game.run("setblock 2 64 2 create_riftborne:rift_engine_core");
        game.run("give @s minecraft:netherrack 2");
        game.run("!use 2 64 2 north");
        RiftEngineCoreBlockEntity core = (RiftEngineCoreBlockEntity) level.getBlockEntity(pos);
        assertFalse(core.hasLoadedResources(), "a core without the upgrade takes nothing");
        // Slot 0 still holds netherrack, so the shard goes to slot 1, which is selected next.
        game.run("give @s create_riftborne:corrupted_shard");
        game.run("!hold 1");
        game.run("!use 2 64 2 north");
        assertTrue(core.isInterdimensional());
        assertTrue(game.player.getMainHandItem().isEmpty(), "the shard is used");
        game.run("!hold 0");
        // After the upgrade, the first use loads one netherrack and the second finds it already
        // loaded. That leaves 1 of the 2 in hand and one loaded resource.
        game.run("!use 2 64 2 north");
        game.run("!use 2 64 2 north");
        assertEquals(1, core.getLoadedResources().size());
        assertEquals(1, game.player.getMainHandItem().getCount(), "a duplicate stays in the hand");
        assertTrue(level.getBlockState(pos.north()).isAir(), "and is not placed against the core");

        // A cooldown is started before the break, and the burst asserted below follows a break
        // with that cooldown running.
        core.startCooldown(30);
        game.run("setblock 3 64 2 minecraft:stone");
        game.run("summon minecraft:sheep 2.5 64 4.5");
        // The sheep stands at (2.5, 64, 4.5), two blocks south of the core, inside the search box
        // grown by 3.
        net.minecraft.world.entity.Entity sheep = level.getEntities((net.minecraft.world.entity.Entity) null, new AABB(pos).inflate(3)).stream()
                .filter(e -> e.getType() == net.minecraft.world.entity.EntityType.SHEEP).findFirst().orElseThrow();
        game.run("!break 2 64 2");
        assertFalse(sheep.isAlive(), "the burst kills a sheep two blocks away");
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3)).stream()
                .anyMatch(e -> e.getItem().is(Items.NETHERRACK)), "the loaded netherrack drops");
        assertTrue(level.getBlockState(pos.east()).is(net.minecraft.world.level.block.Blocks.STONE), "the burst breaks no block");
    }

    @Test
    void anchorTurnsOnFromACogwheelBesideItAtThirtyTwoRpm() {
        // The anchor at (6, 64, 2) has the cogwheel beside it at (6, 64, 3), driven by the motor
        // below. A start of 16 RPM stays under the threshold; the scroll to 64 passes it.
        game.run("setblock 6 64 2 create_riftborne:rift_anchor");
        game.run("setblock 6 63 3 create:creative_motor[facing=up]{ScrollValue:16}");
        game.run("setblock 6 64 3 create:cogwheel[axis=y]");
        // A few ticks let the speed spread and the anchor update its Active flag before it is
        // read.
        game.run("tick step 3");
        assertEquals(List.of("6, 64, 2 has the following block data: 0b"), game.run("data get block 6 64 2 Active"));
        game.run("!scroll 6 63 3 64");
        game.run("tick step 3");
        assertEquals(List.of("6, 64, 2 has the following block data: 1b"), game.run("data get block 6 64 2 Active"));
    }

    @Test
    void crossDimensionPreloadLoadsTheTargetDimension() {
        ServerLevel overworld = game.server.overworld();
        ServerLevel nether = game.server.getLevel(Level.NETHER);
        GlobalPos target = GlobalPos.of(Level.NETHER, new BlockPos(8000, 70, 8000));
        assertFalse(NavigationLogic.isDestinationLoaded(overworld, BlockPos.ZERO, target));
        // Block 8000.5 lies in chunk 8000 >> 4 = 500, which is why chunk (500, 500) is checked in
        // both dimensions.
        NavigationLogic.preloadDestinationChunks(overworld, BlockPos.ZERO, Level.NETHER, 8000.5, 8000.5);
        assertTrue(nether.getChunkSource().hasChunk(500, 500));
        // Only the target dimension is loaded, not the same coordinates in the source dimension.
        assertFalse(overworld.getChunkSource().hasChunk(500, 500));
        assertTrue(NavigationLogic.isDestinationLoaded(overworld, BlockPos.ZERO, target));
    }

    @Test
    @Order(1)
    void job1EngineAssemblesOnAShipAndClaimsIt() {
        // This wall is built and assembled directly, not through ship(), so no plot position is
        // kept for it.
        game.run("fill 8 64 14 12 64 14 minecraft:stone");
        wall(10, 14).forEach(game::run);
        game.run("sable assemble 8 64 14 12 69 14");
        // The 20 ticks also let the shared engine from start validate. The claim and Assembled
        // checks below are on that engine.
        assertTrue(game.run("tick step 20").contains("[action bar] message.create_riftborne.engine.assembled"));
        assertEquals(engine(base), RiftEngineBaseBlockEntity.findShipEngine(level, base), "the ship is claimed");
        assertEquals(List.of(plot(base).replace(" ", ", ") + " has the following block data: 1b"), game.run("data get block " + plot(base) + " Assembled"));
    }

    @Test
    @Order(2)
    void job2BreakingACellUnbuildsTheEngine() {
        // A fresh ship, so unbuilding it leaves the shared engine assembled.
        BlockPos b = ship(10, 18);
        game.run("tick step 20");
        assertTrue(engine(b).isAssembled());
        // base.above(4) is the stabilizer, one of the wall's cells.
        game.run("!break " + plot(b.above(4)));
        game.run("tick step 10");
        assertFalse(engine(b).isAssembled());
        assertFalse(level.getBlockState(b.east()).getValue(NoctiteCasingBlock.ACTIVE), "the casings go dark");
        assertEquals(null, RiftEngineBaseBlockEntity.findShipEngine(level, b), "the ship's claim is released");
    }

    @Test
    @Order(3)
    void job3WrenchTurnsTheForwardHeading() {
        hold("create:wrench");
        // The wrench turns the heading one step clockwise; the answer names the new direction.
        var before = engine(base).getForward();
        assertEquals(List.of("[action bar] message.create_riftborne.base.forward_set " + before.getClockWise().getName()),
                game.run("!use " + plot(base) + " north"));
        assertEquals(before.getClockWise(), engine(base).getForward());
    }

    @Test
    @Order(4)
    void job4SneakWrenchAutoBuildsFromTheInventory() {
        // A lone base off any ship, so the build happens in the world.
        game.run("setblock 24 65 -8 create_riftborne:rift_engine_base[facing=north]");
        hold("create:wrench");
        game.run("!sneak on");
        try {
            assertEquals(List.of("[action bar] message.create_riftborne.base.autobuild_missing"), game.run("!use 24 65 -8 north"));
            // The gifts match the wall exactly: eight casings, two shafts, and one each of tank,
            // console, core and stabilizer.
            game.run("give @s create_riftborne:noctite_casing 8");
            game.run("give @s create:shaft 2");
            for (String part : List.of("phase_fluid_tank", "rift_engine_console", "rift_engine_core", "rift_engine_stabilizer"))
                game.run("give @s create_riftborne:" + part);
            game.run("!use 24 65 -8 north");
            // The build is given 80 ticks to finish placing.
            game.run("tick step 80");
            assertTrue(com.syneza.create_riftborne.content.rift_engine.RiftEngineStructure.isComplete(level, new BlockPos(24, 65, -8), net.minecraft.core.Direction.NORTH));
            // No casing left shows all eight given were placed, one per cell.
            assertEquals(0, game.player.getInventory().countItem(com.syneza.create_riftborne.index.RiftborneBlocks.NOCTITE_CASING.get().asItem()), "one casing paid per cell");
        } finally {
            // Sneaking is turned off even on failure, so later tests don't act sneaking.
            game.run("!sneak off");
        }
    }

    @Test
    @Order(5)
    void job5SneakCardboardPacksTheEngine() {
        game.run("setblock 18 65 -14 create_riftborne:rift_engine_base[facing=north]");
        hold("create:cardboard");
        game.run("!sneak on");
        try {
            // First try: only the base stands, so the cardboard must leave it in place.
            game.run("!use 18 65 -14 north");
            assertTrue(level.getBlockState(new BlockPos(18, 65, -14)).is(com.syneza.create_riftborne.index.RiftborneBlocks.RIFT_ENGINE_BASE.get()),
                    "a base with no cell is left alone");
            // The core goes two above the base, its place in the wall; after this the cardboard
            // packs the blocks.
            game.run("setblock 18 67 -14 create_riftborne:rift_engine_core");
            game.run("!use 18 65 -14 north");
        } finally {
            game.run("!sneak off");
        }
        assertTrue(level.getBlockState(new BlockPos(18, 65, -14)).isAir());
        assertTrue(level.getBlockState(new BlockPos(18, 67, -14)).isAir());
        assertTrue(game.player.getInventory().items.stream().anyMatch(s -> s.getItem() instanceof com.simibubi.create.content.logistics.box.PackageItem));
    }

    @Test
    @Order(6)
    void job6StatusOnTheGogglesAtTheShipsWorldPlaceAndLamp() {
        hold("create:goggles");
        // Used with no block targeted.
        game.run("!use");
        // The player stands at the ship's world place, south of where the base was built. The
        // ship's blocks live at plot positions, yet the HUD still reports the base.
        game.run("tp @s 10 64 7");
        game.run("!look 10 65 10");
        // The HUD is read before hold("") and the teleport reset the player for later tests.
        List<String> hud = game.run("!hud");
        hold("");
        game.run("tp @s 0.5 64 0.5");
        assertTrue(hud.stream().anyMatch(l -> l.endsWith("goggle.create_riftborne.base.status goggle.create_riftborne.base.assembled")), String.valueOf(hud));
        assertFalse(engine(base).lampSignal() == RiftEngineBaseBlockEntity.LampSignal.OFF);
        // A lone base, off any ship, read through the tooltip helper after it has had ticks to
        // check itself.
        game.run("setblock -10 65 -10 create_riftborne:rift_engine_base[facing=north]");
        game.run("tick step 10");
        assertTrue(tooltip(new BlockPos(-10, 65, -10)).stream().anyMatch(l -> l.contains("incomplete")), "a lone base reads incomplete");
    }

    @Test
    @Order(7)
    void job7ANewShipIdKeepsTheShipsNameAndAnAlias() {
        BlockPos b = ship(10, 28);
        // Opens the console (b.offset(2, 1, 0)), clicks the title field, types the name, clicks
        // elsewhere and closes, as in job 17.
        for (String line : List.of("!use " + plot(b.offset(2, 1, 0)) + " north", "!click 213 0", "!type Ark", "!click 200 150", "!close")) game.run(line);
        game.run("tick step 60");
        java.util.UUID old = com.syneza.create_riftborne.compat.ShipPhysics.shipUuidAt(level, b);
        // lastShip still holds the sub-level number from ship(10, 28) above.
        game.run("sable disassemble " + lastShip);
        // The first answer line of assembly carries the new ship's UUID in parentheses before "
        // at".
        Matcher m = Pattern.compile("\\((.+)\\) at").matcher(game.run("sable assemble 8 64 28 12 69 28").getFirst());
        assertTrue(m.find());
        java.util.UUID now = java.util.UUID.fromString(m.group(1));
        game.run("tick step 60");
        assertFalse(old.equals(now));
        // The alias data maps the old UUID to the new one, and the name is stored under the new
        // UUID.
        assertEquals(now, com.syneza.create_riftborne.content.rift_engine.jump.ShipUuidAliasSavedData.get(game.server).resolve(old));
        assertEquals("Ark", com.syneza.create_riftborne.content.rift_engine.jump.ShipNameSavedData.get(game.server).get(now));
    }

    @Test
    @Order(8)
    void job8NetheriteScrapReinforcesAFrameCasingAndTheWrenchStripsIt() {
        // Only one scrap is given, so the second use on the west casing has none to spend.
        hold("minecraft:netherite_scrap");
        game.run("!use " + plot(base.east()) + " north");
        assertTrue(level.getBlockState(base.east()).getValue(NoctiteCasingBlock.REINFORCED));
        game.run("tick step 10");
        // After 10 ticks the base counts one reinforced casing.
        assertEquals(List.of(plot(base).replace(" ", ", ") + " has the following block data: 1"), game.run("data get block " + plot(base) + " Reinforced"));
        game.run("!use " + plot(base.west()) + " north");
        assertFalse(level.getBlockState(base.west()).getValue(NoctiteCasingBlock.REINFORCED), "no scrap left: nothing happens");
        hold("create:wrench");
        game.run("!use " + plot(base.east()) + " north");
        assertFalse(level.getBlockState(base.east()).getValue(NoctiteCasingBlock.REINFORCED));
        // The stripped scrap drops as an item near the casing, not back into the hand.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(base.east()).inflate(2)).stream()
                .anyMatch(e -> e.getItem().is(Items.NETHERITE_SCRAP)), "stripping refunds the scrap");
    }

    @Test
    @Order(9)
    void job9AssemblyLightsTheConnectedCasings() {
        // Four casings of the shared engine: both sides of the base, the one east of the
        // stabilizer, and the east column at row 68. All must be lit while assembled, despite the
        // reinforcing and stripping in job 8.
        for (BlockPos casing : List.of(base.east(), base.west(), base.above(4).east(), base.offset(2, 3, 0)))
            assertTrue(level.getBlockState(casing).getValue(NoctiteCasingBlock.ACTIVE), casing.toString());
    }

    @Test
    void casingModelIsTheConnectedTextureModelPickingItsSpritesByState() {
        // Four states, bare or lit, each with or without reinforcement, each mapped to the sprite
        // shift its model must pick.
        BlockState bare = RiftborneBlocks.NOCTITE_CASING.get().defaultBlockState(), lit = bare.setValue(NoctiteCasingBlock.ACTIVE, true);
        Map.of(bare, RiftborneSpriteShifts.CASING_CT, lit, RiftborneSpriteShifts.CASING_ACTIVE_CT,
                bare.setValue(NoctiteCasingBlock.REINFORCED, true), RiftborneSpriteShifts.REINFORCED_CASING_CT,
                lit.setValue(NoctiteCasingBlock.REINFORCED, true), RiftborneSpriteShifts.REINFORCED_CASING_ACTIVE_CT).forEach((state, shift) ->
                assertSame(shift, assertInstanceOf(CTModel.class, Minecraft.getInstance().getBlockRenderer().getBlockModel(state))
                        .getBehaviour().getShift(state, Direction.UP, null), state.toString()));
    }

    @Test
    @Order(10)
    void job10BucketOfStabilizedFluidFuelsTheTankAndOtherFluidIsRefused() {
        // The tank is at base.offset(-2, 1, 0), but the amount is read through the base, so the
        // tank must be linked to it.
        int before = engine(base).getTankAmount();
        hold("minecraft:lava_bucket");
        game.run("!use " + plot(base.offset(-2, 1, 0)) + " north");
        assertEquals(before, engine(base).getTankAmount(), "lava is refused");
        hold("create_riftborne:stabilized_phase_fluid_bucket");
        game.run("!use " + plot(base.offset(-2, 1, 0)) + " north");
        // One bucket adds 1000 to the tank.
        assertEquals(before + 1000, engine(base).getTankAmount());
    }

    @Test
    @Order(11)
    void job11StabilizerChargesFromTheMotorThroughTheShaftColumn() {
        // base.above(4) is the stabilizer, driven by the motor under the base through the wall's
        // shafts.
        RiftEngineStabilizerBlockEntity stab = (RiftEngineStabilizerBlockEntity) level.getBlockEntity(base.above(4));
        float before = stab.getCharge();
        game.run("tick step 40");
        // The sign of the speed depends on the direction of rotation, so only its size is checked.
        assertEquals(256f, Math.abs(stab.getSpeed()));
        // At 1/1200 a tick, 40 ticks add about 40/1200 ≈ 0.033, above the 0.02 asked for.
        assertTrue(stab.getCharge() > before + 0.02f, "about 1/1200 a tick at full speed");
    }

    @Test
    @Order(12)
    void job12WrenchTogglesTheOverchargeWarning() {
        hold("create:wrench");
        // Two uses toggle the warning on and then off, so later jobs start with it off.
        assertEquals(List.of("[action bar] message.create_riftborne.stabilizer.warning_on"), game.run("!use " + plot(base.above(4)) + " north"));
        assertEquals(List.of("[action bar] message.create_riftborne.stabilizer.warning_off"), game.run("!use " + plot(base.above(4)) + " north"));
    }

    @Test
    @Order(13)
    void job13AFanBlowingAtTheCoreSpeedsUpItsCooldown() {
        // The box runs z 22 to 24 with the wall at z 24. The fan at z 23 faces south onto the core
        // at (10, 67, 24), and the motor at z 22 drives it. The base is at z 24, so b is offset
        // one from the box's middle.
        BlockPos b = ship(10, 24, 22, "setblock 10 67 23 create:encased_fan[facing=south]",
                "setblock 10 67 22 create:creative_motor[facing=south]{ScrollValue:256}");
        game.run("tick step 20");
        RiftEngineCoreBlockEntity core = (RiftEngineCoreBlockEntity) level.getBlockEntity(b.above(2));
        core.startCooldown(60);
        game.run("tick step 20");
        // At 20 ticks, one second passes. A normal count would stand at 59, as the blocked-fan
        // test asserts, so less than 58 proves the faster count.
        assertTrue(core.getCooldownSecondsLeft() < 58, "a cooled core counts down faster: " + core.getCooldownSecondsLeft());
    }

    @Test
    @Order(15)
    void job15ConsoleOpensItsScreen() {
        hold("");
        // With an empty hand, using the console opens its screen.
        assertTrue(game.run("!use " + plot(base.offset(2, 1, 0)) + " north").contains("[screen] screen.create_riftborne.navigation_console"));
        game.run("!close");
        // A console with no engine nearby answers with a message instead of opening a screen.
        game.run("setblock -12 65 -12 create_riftborne:rift_engine_console[facing=north]");
        assertEquals(List.of("[action bar] message.create_riftborne.console.not_connected"), game.run("!use -12 65 -12 north"));
    }

    /** Opens the console and runs the lines on its screen (points in GUI pixels of the 427x240 window); returns the answers. */
    static List<String> console(String... lines) {
        // Always opens the shared engine's console at base.offset(2, 1, 0). The returned answers
        // hold the use's answer first, then each line's answers in order.
        List<String> answers = new ArrayList<>(game.run("!use " + plot(base.offset(2, 1, 0)) + " north"));
        for (String line : lines) answers.addAll(game.run(line));
        return answers;
    }

    @Test
    @Order(16)
    void job16DestinationChoiceIsSavedAndClamped() {
        // Directional tab, wheel over the distance field (a notch below the least is refused), Confirm.
        console("!click 260 10", "!click 200 208", "!scroll -1", "!scroll 1", "!click 308 236");
        assertTrue(engine(base).isDirectionalSelected());
        // The notch down from the least distance is refused and the notch up adds one step, so the
        // saved distance is the least plus one step.
        assertEquals(RiftborneConfig.DIRECTIONAL_JUMP_MIN.get() + RiftborneConfig.DIRECTIONAL_JUMP_STEP.get(), engine(base).getSelectedJumpDistance());
        // A creative anchor whose position is typed into the search box below.
        game.run("setblock 3 64 3 create_riftborne:creative_rift_anchor");
        game.run("tick step 2");
        // Anchors tab, search box, first card, Confirm.
        assertTrue(console("!click 150 10", "!click 200 28", "!type 3, 64, 3", "!click 200 50", "!click 308 236").contains("[screen] closed"));
        assertEquals(GlobalPos.of(Level.OVERWORLD, new BlockPos(3, 64, 3)), engine(base).getLastSelectedAnchor());
    }

    @Test
    @Order(17)
    void job17TypingTheTitleNamesTheShip() {
        console("!click 213 0", "!type Ark", "!click 200 150", "!close");
        assertEquals("Ark", engine(base).getShipName());
    }

    @Test
    @Order(18)
    void job18ForceSwitchAllowsObstructedArrivals() {
        // The click toggles the switch, and close saves it; the result is read from the base's
        // AllowBlockedJumps data.
        console("!click 220 236", "!close");
        assertEquals(List.of(plot(base).replace(" ", ", ") + " has the following block data: 1b"), game.run("data get block " + plot(base) + " AllowBlockedJumps"));
    }

    @Test
    @Order(19)
    void job19SyncButtonSharesTheCrewsAnchors() {
        game.run("!use " + plot(base.offset(2, 1, 0)) + " north");
        // The button is found by its label while sync is off; pressing it turns sync on for this
        // player.
        game.run("!press screen.create_riftborne.sync.off");
        game.run("!close");
        assertTrue(engine(base).isSynced(game.player.getUUID()));
    }

    @Test
    @Order(20)
    void job20ScanPaysChargeAndFuel() {
        game.run("!use " + plot(base.offset(2, 1, 0)) + " north");
        // The fuel from job 10 and the charge from job 11 let the scan go through.
        int fuel = engine(base).getTankAmount();
        game.run("!press I_SCAN");
        game.run("!close");
        // A scan takes 200 fuel.
        assertEquals(fuel - 200, engine(base).getTankAmount());
    }

    @Test
    @Order(21)
    void job21PublicAnchorAddedByCode() {
        // A second creative anchor, named Dock here and found by that name in job 22.
        game.run("setblock 4 64 -4 create_riftborne:creative_rift_anchor");
        game.run("tick step 2");
        for (String line : List.of("!use 4 64 -4", "!type Dock", "!press screen.create_riftborne.anchor_naming.private", "!press I_CONFIRM")) game.run(line);
        // Keeps only the quoted digits from the data-get answer line.
        String code = game.run("data get block 4 64 -4 Code").getFirst().replaceAll(".*: \"(\\d+)\"", "$1");
        // The wrong code is any six-digit string different from the real one.
        String wrong = "000000".equals(code) ? "000001" : "000000";
        // An unknown code stays in the box (it shakes); the right one is taken.
        assertTrue(console("!click 220 209", "!type " + wrong, "!click 280 209", "!click 220 209", "!close").contains("[click] box: " + wrong));
        console("!click 220 209", "!type " + code, "!click 280 209", "!close");
        // Only the right code is added to the engine's discovered set.
        assertTrue(engine(base).hasDiscovered(code));
        assertFalse(engine(base).hasDiscovered(wrong));
    }

    @Test
    @Order(22)
    void job22MinimapPreviewOfTheTarget() {
        // Searches the Dock anchor from job 21, picks its card and gives 2 ticks for the preview
        // to come back.
        console("!click 200 28", "!type Dock", "!click 200 50", "tick step 2", "!close");
        assertEquals(GlobalPos.of(Level.OVERWORLD, new BlockPos(4, 64, -4)), ClientAnchorPreview.target());
        // The preview is a 64 by 64 grid, 4096 colours.
        assertEquals(64 * 64, ClientAnchorPreview.colors().length);
    }

    @Test
    @Order(22)
    void job22DirectionalPreviewShowsOnceTheDistanceRests() {
        // The preview is asked for only after 1.5 s of real time without a distance change; the map then draws its compass.
        String compass = "[hud] screen.create_riftborne.console.map_n";
        assertFalse(console("!click 260 10", "!click 200 208", "!scroll 1", "!hud").contains(compass));
        // Waits past the 1.5 s rest the preview needs.
        game.run("!wait 1.6");
        assertTrue(game.run("!hud").contains(compass));
        game.run("!close");
    }

    @Test
    @Order(23)
    void job23RemoteConsoleFindsTheShipsEngine() {
        hold("");
        game.run("!sneak on");
        try {
            // Sneaking with an empty hand on the engine's own console is refused.
            assertEquals(List.of("[action bar] message.create_riftborne.console.remote_blocked"), game.run("!use " + plot(base.offset(2, 1, 0)) + " north"));
            hold("");
            // base.west(2) is the spare console set in start, which becomes a remote console.
            game.run("!use " + plot(base.west(2)) + " north");
        } finally {
            game.run("!sneak off");
        }
        assertTrue(level.getBlockState(base.west(2)).getValue(RiftEngineConsoleBlock.REMOTE));
        game.run("tick step 10");
        assertTrue(level.getBlockState(base.west(2)).getValue(RiftEngineConsoleBlock.ACTIVE));
        // The remote console resolves to the shared engine through the ship.
        assertEquals(engine(base), RiftEngineBaseBlockEntity.findController(level, base.west(2)));
    }

    @Test
    void validationRefusesASecondEngineOnTheShip() {
        // The box spans z 20 to 21 with two full walls: b is the base at z 21 and b.north() the
        // one at z 20.
        BlockPos b = ship(-8, 21, 20, wall(-8, 20).toArray(String[]::new));
        game.run("tick step 20");
        RiftEngineBaseBlockEntity other = engine(b.north());
        // Exactly one of the two validates. Which one is not fixed, so the refused one is picked
        // at run time.
        assertTrue(engine(b).isAssembled() != other.isAssembled(), "one engine a ship");
        RiftEngineBaseBlockEntity refused = engine(b).isAssembled() ? other : engine(b);
        assertTrue(tooltip(refused.getBlockPos()).stream().anyMatch(l -> l.contains("ship_has_engine")), String.valueOf(tooltip(refused.getBlockPos())));
    }

    @Test
    void chargeFreezesOffAnEngineAndBleedsBelow128Rpm() {
        // The stabilizer sits on a spinning motor but belongs to no engine, so its charge must
        // stay at 0.
        game.run("setblock -6 64 -6 create:creative_motor[facing=up]{ScrollValue:256}");
        game.run("setblock -6 65 -6 create_riftborne:rift_engine_stabilizer");
        game.run("tick step 40");
        assertEquals(0f, ((RiftEngineStabilizerBlockEntity) level.getBlockEntity(new BlockPos(-6, 65, -6))).getCharge(), "not assembled: frozen");
        // A real engine with the motor under its base; b.below() is that motor.
        BlockPos b = ship(-8, 14, "setblock -8 64 14 create:creative_motor[facing=up]{ScrollValue:256}");
        RiftEngineStabilizerBlockEntity stab = (RiftEngineStabilizerBlockEntity) level.getBlockEntity(b.above(4));
        game.run("tick step 40");
        float charged = stab.getCharge();
        assertTrue(charged > 0);
        // Scrolling the motor down to 64 RPM takes the speed below 128.
        game.run("!scroll " + plot(b.below()) + " 64");
        game.run("tick step 40");
        assertTrue(stab.getCharge() < charged, "64 RPM bleeds the charge");
    }

    @Test
    void reinforcementTakesFrameSlotsOnlyAndCountsToNine() {
        // The extra casing at (-6, 65, 8) is b.east(2), outside the wall's frame, so scrap used on
        // it must do nothing.
        BlockPos b = ship(-8, 8, "setblock -6 65 8 create_riftborne:noctite_casing");
        game.run("tick step 20");
        // Ten scrap for nine frame slots: one should be left after all are spent.
        hold("minecraft:netherite_scrap 10");
        game.run("!use " + plot(b.east(2)) + " north");
        assertFalse(level.getBlockState(b.east(2)).getValue(NoctiteCasingBlock.REINFORCED), "not a frame slot");
        List<BlockPos> frame = List.of(b.east(), b.west(), b.offset(-2, 1, 0), b.offset(-2, 2, 0), b.offset(-2, 3, 0),
                b.offset(2, 2, 0), b.offset(2, 3, 0), b.offset(-1, 4, 0), b.offset(1, 4, 0));
        frame.forEach(p -> game.run("!use " + plot(p) + " north"));
        // The 10 ticks let the base count the casings, and the advancement answer shows in these
        // lines.
        List<String> answers = game.run("tick step 10");
        assertEquals(1, game.player.getMainHandItem().getCount());
        assertEquals(List.of(plot(b).replace(" ", ", ") + " has the following block data: 9"), game.run("data get block " + plot(b) + " Reinforced"));
        assertTrue(answers.stream().anyMatch(a -> a.contains("[Built To Last]")), String.valueOf(answers));
    }

    @Test
    void breakingATankSplitsTheColumnsFuel() {
        game.run("fill -14 65 4 -14 67 4 create_riftborne:phase_fluid_tank");
        game.run("tick step 2");
        PhaseFluidTankBlockEntity bottom = (PhaseFluidTankBlockEntity) level.getBlockEntity(new BlockPos(-14, 65, 4));
        // Three stacked tanks join into one column of 3 × 8000 = 24000.
        assertEquals(3 * 8000, bottom.getCapacity());
        bottom.getFluidHandler().fill(new FluidStack(RiftborneFluids.STABILIZED_PHASE_FLUID.get(), 20000), IFluidHandler.FluidAction.EXECUTE);
        game.run("!break -14 66 4");
        game.run("tick step 2");
        // 20000 was filled into the column. Breaking the middle tank leaves the bottom with its
        // own 8000 and loses the middle's 8000, so the top keeps 20000 - 8000 - 8000 = 4000.
        assertEquals(8000, bottom.getFluidAmount(), "the part below keeps what it holds");
        assertEquals(4000, ((PhaseFluidTankBlockEntity) level.getBlockEntity(new BlockPos(-14, 67, 4))).getFluidAmount(), "the broken block's share is lost");
        // Ten tanks: a full column of nine and one of its own above it, which holds fuel.
        game.run("fill -16 65 4 -16 74 4 create_riftborne:phase_fluid_tank");
        game.run("tick step 2");
        PhaseFluidTankBlockEntity upper = (PhaseFluidTankBlockEntity) level.getBlockEntity(new BlockPos(-16, 74, 4));
        upper.getFluidHandler().fill(new FluidStack(RiftborneFluids.STABILIZED_PHASE_FLUID.get(), 8000), IFluidHandler.FluidAction.EXECUTE);
        game.run("!break -16 73 4");
        game.run("tick step 2");
        assertEquals(8000, upper.getFluidAmount(), "breaking the top of the column below leaves the column above as it was");
    }

    @Test
    void scanWithoutChargeOrFuelPaysNothing() {
        // A fresh ship with no motor and no fuel, so it has neither charge nor fuel.
        BlockPos b = ship(-8, 2);
        game.run("tick step 20");
        hold("");
        game.run("!use " + plot(b.offset(2, 1, 0)) + " north");
        assertEquals(List.of("[action bar] message.create_riftborne.console.scan_no_power"), game.run("!press I_SCAN"));
        game.run("!close");
    }

    @Test
    void aSolidBlockBetweenFanAndCoreStopsTheCooling() {
        // The box runs z 25 to 28. The stone at z 27 stands between the fan at z 26 and the core
        // at (-8, 67, 28).
        BlockPos b = ship(-8, 28, 25, "setblock -8 67 27 minecraft:stone", "setblock -8 67 26 create:encased_fan[facing=south]",
                "setblock -8 67 25 create:creative_motor[facing=south]{ScrollValue:256}");
        game.run("tick step 20");
        RiftEngineCoreBlockEntity core = (RiftEngineCoreBlockEntity) level.getBlockEntity(b.above(2));
        core.startCooldown(60);
        game.run("tick step 20");
        // With the airflow blocked, 20 ticks take the normal single second off the 60.
        assertEquals(59, core.getCooldownSecondsLeft());
    }

    /** A charged, fuelled engine on a ship with a free row north of the wall, and a remote bound to it in hand (sneaking). */
    static BlockPos remoteShip(int x, int z) {
        // The player waits at z - 4, north of the box z-1 to z, so the assembly does not take them
        // along.
        game.run("tp @s " + x + " 64 " + (z - 4));
        // The extra lines put a motor under the base. Each tank and stabilizer position is set to
        // air first, so the next setblock places a new block that carries the given data instead
        // of failing on an unchanged block. The result is 8000 fuel and a charge of 1.0.
        BlockPos b = ship(x, z, z - 1, "setblock " + x + " 64 " + z + " create:creative_motor[facing=up]{ScrollValue:256}",
                "setblock " + (x - 2) + " 66 " + z + " minecraft:air", "setblock " + x + " 69 " + z + " minecraft:air",
                "setblock " + (x - 2) + " 66 " + z + " create_riftborne:phase_fluid_tank{Tank:{Fluid:{id:\"create_riftborne:stabilized_phase_fluid\",amount:8000}}}",
                "setblock " + x + " 69 " + z + " create_riftborne:rift_engine_stabilizer{Charge:1.0f}");
        game.run("tick step 20");
        hold("create_riftborne:rift_engine_remote");
        game.run("!sneak on");
        // The sneaking use binds the remote to the console at b.offset(2, 1, 0). Sneaking stays
        // on, so the caller turns it off.
        game.run("!use " + plot(b.offset(2, 1, 0)));
        return b;
    }

    static boolean pipelineOn(String name) {
        // Asks Veil's post-processing manager whether this mod's pipeline of that name is running.
        return VeilRenderSystem.renderer().getPostProcessingManager().isActive(ResourceLocation.fromNamespaceAndPath("create_riftborne", name));
    }

    @Test
    void job32AJumpWarpsItsRiderTearsTheSkyAndSnapsTheShipsPose() {
        remoteShip(60, 60);
        String ship = String.valueOf(lastShip);
        // Puts the player aboard, inside the ship's box, so they ride the jump.
        game.run("tp @s 60.5 65 59.5");
        game.run("!use");
        game.run("tick step 10");
        game.run("!use");
        game.run("!sneak off");
        game.run("tick step 40");
        assertTrue(pipelineOn("rift_tear") && pipelineOn("jump_tear"), "the rider's warp and the tear are drawn while charging");
        String before = game.run("sable info " + ship).getFirst();
        // Ticks one at a time, up to 120 ticks, until the ship's info line changes, that is, until
        // the ship has been moved.
        for (int i = 0; i < 120 && game.run("sable info " + ship).getFirst().equals(before); i++) game.run("tick step 1");
        // The ship's UUID is the 36-character id in parentheses in the info line taken before the
        // jump.
        Matcher id = Pattern.compile("\\(([0-9a-f-]{36})\\)").matcher(before);
        assertTrue(id.find() && ClientJumpSnap.armed(UUID.fromString(id.group(1))), "the landed ship's pose snaps");
        assertTrue(RiftWarpEffectHandler.isRiding());
        // Posting returns the event after the handlers ran. A modifier above 1 shows the FOV kick.
        ComputeFovModifierEvent fov = NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(Minecraft.getInstance().player, 1f));
        assertTrue(fov.getNewFovModifier() > 1f, "the punch kicks the field of view");
        hold("");
        game.run("tp @s 0.5 64 0.5");
    }

    @Test
    void anOnlookerOffTheShipSeesTheTearButNotTheRidersWarp() {
        remoteShip(80, 60);
        // Far south of the ship and off it, so the player sees the jump without riding it.
        game.run("tp @s 80 64 110");
        game.run("!use");
        game.run("tick step 10");
        game.run("!use");
        game.run("!sneak off");
        game.run("tick step 40");
        assertTrue(pipelineOn("jump_tear"));
        assertFalse(pipelineOn("rift_tear"), "the caller is not aboard");
        // Lets the jump run on before the player is moved back.
        game.run("tick step 100");
        hold("");
        game.run("tp @s 0.5 64 0.5");
    }

    @Test
    void job33TheAssembledCoresOrbIsFedToTheClientAndGoesWithTheWall() {
        // The player stands near the new ship so the client holds its chunks.
        game.run("tp @s 60 64 36");
        BlockPos b = ship(60, 40, "setblock 60 64 40 create:creative_motor[facing=up]{ScrollValue:256}");
        game.run("tick step 20");
        // The orb is keyed by the core's plot position, two above the base.
        ClientActiveCoreOrbs.Orb orb = ClientActiveCoreOrbs.active().get(b.above(2));
        assertTrue(orb != null && orb.size() > 0f, "the client's core feeds its orb with its speed");
        assertTrue(pipelineOn("rift_core_orb"));
        // Breaking the stabilizer unbuilds the engine, as in job 2.
        game.run("!break " + plot(b.above(4)));
        game.run("tick step 20");
        assertFalse(ClientActiveCoreOrbs.active().containsKey(b.above(2)), "an unbuilt engine's orb is gone");
        game.run("tp @s 0.5 64 0.5");
    }

    @Test
    void job41AHeldRemoteWithACallShowsItsPanelAndTheDrainingBar() {
        remoteShip(60, 80);
        // Far from the ship, so the call is seen from the HUD and the item, not aboard.
        game.run("tp @s 60 64 130");
        game.run("!use");
        game.run("tick step 10");
        // The extra tick lets the client draw the HUD before it is read.
        game.run("tick step 1");
        List<String> hud = game.run("!hud");
        assertTrue(hud.contains("[hud] hud.create_riftborne.call.title") && hud.contains("[hud] hud.create_riftborne.call.landing_clear"), hud.toString());
        ItemStack remote = Minecraft.getInstance().player.getMainHandItem();
        RiftEngineRemoteItem item = (RiftEngineRemoteItem) remote.getItem();
        assertTrue(item.isBarVisible(remote));
        assertEquals(0xB061FF, item.getBarColor(remote));
        int width = item.getBarWidth(remote);
        game.run("tick step 100");
        // After 100 ticks the bar must be narrower than at the start.
        assertTrue(item.getBarWidth(Minecraft.getInstance().player.getMainHandItem()) < width, "the bar drains");
        // 210 ticks in all pass before the call is expected to be gone.
        game.run("tick step 110");
        assertFalse(item.isBarVisible(Minecraft.getInstance().player.getMainHandItem()), "an expired call shows nothing");
        assertTrue(game.run("!hud").stream().noneMatch(l -> l.contains(".call.")));
        game.run("!sneak off");
        hold("");
        game.run("tp @s 0.5 64 0.5");
    }

    @Test
    void job43AReloadSendsTheServersDifficultyToTheClient() {
        // Client and server share one RiftborneDifficulty in this process: the server's value is caught just before the sync.
        List<RiftborneDifficulty.Settings> server = new ArrayList<>();
        // At HIGHEST priority this runs before the other sync listeners, so it records the
        // server's settings before they are sent.
        Consumer<OnDatapackSyncEvent> before = e -> server.add(RiftborneDifficulty.get());
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, before);
        // Enabling the datapack reloads data and fires the sync event.
        game.run("datapack enable riftborne_easy");
        NeoForge.EVENT_BUS.unregister(before);
        assertEquals(new RiftborneDifficulty.Settings(Items.IRON_INGOT, 1), RiftborneDifficulty.get());
        // The two are different objects: the client's value was rebuilt from the payload.
        assertNotSame(server.getFirst(), RiftborneDifficulty.get(), "the client holds the copy the sync payload carried");
        game.run("datapack disable riftborne_easy");
        // Disabling the pack syncs again and brings back the default.
        assertEquals(RiftborneDifficulty.Settings.DEFAULT, RiftborneDifficulty.get());
    }

    /** A ship of a stone floor with a seat in its middle, at (x, 65, z); returns the seat's plot position. */
    static String seatShip(int x, int z) {
        // The player waits south of the 3-deep box, off the ship.
        game.run("tp @s " + x + " 64 " + (z + 4));
        game.run("fill " + (x - 2) + " 64 " + (z - 1) + " " + (x + 2) + " 64 " + (z + 1) + " minecraft:stone");
        game.run("setblock " + x + " 65 " + z + " create:gray_seat");
        // The box spans y 64 to 65: floor and seat.
        String answer = String.join("\n", game.run("sable assemble " + (x - 2) + " 64 " + (z - 1) + " " + (x + 2) + " 65 " + (z + 1)));
        // Only non-negative coordinates are matched here, unlike ship().
        Matcher m = Pattern.compile("plot block (\\d+) (\\d+) (\\d+)").matcher(answer);
        assertTrue(m.find(), answer);
        // The named plot block is the floor under the seat, so one is added to y. For example,
        // "plot block A B C" gives "A B+1 C".
        return m.group(1) + " " + (Integer.parseInt(m.group(2)) + 1) + " " + m.group(3);
    }

    @Test
    void job32BTheShipViewIsKeptWhenAWarpRemakesTheClientPlayer() {
        String seat = seatShip(120, 60);
        // Using the seat sits the player on it.
        game.run("!use " + seat);
        game.run("!key key.togglePerspective");
        game.run("!key key.togglePerspective");
        // The third perspective toggle reaches the ship view.
        assertEquals(List.of("[view] sable_sub_level_view"), game.run("!key key.togglePerspective"));
        LocalPlayer before = Minecraft.getInstance().player;
        // The warp to the Nether drops the view to first person and makes a new client player.
        assertTrue(game.run("dimensional_sable warp minecraft:the_nether 120.5 70.5 60.5").contains("[view] first_person"));
        assertNotSame(before, Minecraft.getInstance().player, "the dimension change made a new client player");
        game.run("tick step 3");
        // Once the player is seated again, the ship view must come back.
        assertTrue(game.run("!use " + seat).contains("[view] sable_sub_level_view"), "seated again, the ship view is back");
        game.run("!dismount");
        // The ticks let the dismount settle before the player is sent home to the overworld.
        game.run("tick step 25");
        game.run("execute in minecraft:overworld run tp @s 0.5 64 0.5");
    }

    @Test
    void aCloneLongAfterLeavingTheSeatLeavesTheCameraAlone() {
        String seat = seatShip(140, 60);
        game.run("!use " + seat);
        // Three toggles reach the ship view, as in job 32B.
        for (int i = 0; i < 3; i++) game.run("!key key.togglePerspective");
        // Dismounting resets the view to first person.
        assertEquals(List.of("[view] first_person"), game.run("!dismount"));
        game.run("tp @s 140.5 66 61.5");
        // 25 ticks pass off the seat before the warp remakes the client player.
        game.run("tick step 25");
        game.run("dimensional_sable warp minecraft:the_nether 140.5 70.5 60.5");
        game.run("tick step 3");
        // With the player seated again, no view line may appear, and the camera must stay first
        // person.
        assertTrue(game.run("!use " + seat).stream().noneMatch(l -> l.startsWith("[view]")), "no ship view is put back");
        assertEquals(CameraType.FIRST_PERSON, Minecraft.getInstance().options.getCameraType());
        game.run("!dismount");
        game.run("execute in minecraft:overworld run tp @s 0.5 64 0.5");
    }
}
