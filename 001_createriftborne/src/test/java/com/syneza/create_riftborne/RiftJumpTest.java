/*
 * The rift engine's jumps, anchors, remotes and difficulty packs, run in the stand-in game as the start
 * joins the mods: an engine built with the game's commands on a Sable ship, fired with a lever, ticks let
 * pass, the ship's pose and the engine's state read back.
 */
package com.syneza.create_riftborne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syneza.create_riftborne.content.rift_engine.anchor.RiftAnchorBlock;
import com.syneza.create_riftborne.content.rift_engine.anchor.RiftAnchorSavedData;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.jump.JumpExecutor;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.rift_engine.jump.JumpStatus;
import com.syneza.create_riftborne.content.rift_engine.jump.NavigationLogic;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.syneza.create_riftborne.difficulty.RiftborneDifficulty;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInGame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RiftJumpTest {
    /**
     * Every test shares this one game and world, so each test builds at its own x (0, 40, 80, 120
     * and so on) to keep the builds apart. Tests that change config, inventory, health or game
     * mode set them back before they end.
     */
    static StandInGame game;
    /**
     * Group 1 is the sub-level id that `sable info` takes, groups 2 to 4 are the printed position,
     * and groups 5 to 7 are the plot block that `engine` turns into the ship's base.
     */
    static final Pattern PLOT = Pattern.compile("sub-level (\\d+) .* at (\\S+) (\\S+) (\\S+) \\(plot block (\\d+) (\\d+) (\\d+)\\)");

    @BeforeAll
    static void start(@TempDir Path dir) {
        // JUnit's `TempDir` gives a fresh directory for the game's run folder. `@BeforeAll` needs
        // this method to be static, which is why `game` is static.
        game = StandInGame.start(dir);
    }

    /** The engine wall (base facing north, columns east) on a stone floor at ground level, charged and fuelled, assembled into a ship. */
    static Ship engine(int x, int z, int fuel, GlobalPos... anchor) {
        // The player stands four blocks south of the wall's centre column while the build commands
        // and the assembly run.
        game.run("tp @s " + x + " 64 " + (z + 4));
        // The tank's NBT holds `fuel` mB of phase fluid. A `fuel` of 0 gives the empty tank that
        // the nexus test relies on.
        String f = "{Tank:{Fluid:{id:\"create_riftborne:stabilized_phase_fluid\",amount:" + fuel + "}}}";
        // The templates are laid out around 0,0 with y from 64 to 70. The regex matches each
        // triple whose middle number is 60 to 70, adds `x` to its first number and `z` to its
        // last, and leaves y as it is. With x=40, z=200, "setblock -2 67 0" becomes "setblock 38
        // 67 200", and both triples of the fill line are shifted. Any new part must stay within y
        // 60 to 70, or it is placed at the origin.
        for (String l : List.of("fill -3 64 -1 3 64 1 minecraft:stone", "setblock 0 65 0 create:creative_motor[facing=up]{ScrollValue:256}",
                "setblock 0 66 0 create_riftborne:rift_engine_base[facing=north]", "setblock -1 66 0 create_riftborne:noctite_casing",
                "setblock 1 66 0 create_riftborne:noctite_casing", "setblock -2 67 0 create_riftborne:phase_fluid_tank" + f,
                "setblock 0 67 0 create:shaft[axis=y]", "setblock 2 67 0 create_riftborne:rift_engine_console[facing=north]", "setblock 2 67 -1 minecraft:lever[face=wall,facing=north]",
                "fill -2 68 0 -2 69 0 create_riftborne:noctite_casing", "fill 2 68 0 2 69 0 create_riftborne:noctite_casing",
                "setblock 0 68 0 create_riftborne:rift_engine_core", "setblock 0 69 0 create:shaft[axis=y]",
                "setblock -1 70 0 create_riftborne:noctite_casing", "setblock 1 70 0 create_riftborne:noctite_casing",
                "setblock 0 70 0 create_riftborne:rift_engine_stabilizer{Charge:1.0f}"))
            game.run(Pattern.compile("(-?\\d+) (6\\d|70) (-?\\d+)").matcher(l).replaceAll(r ->
                    (x + Integer.parseInt(r.group(1))) + " " + r.group(2) + " " + (z + Integer.parseInt(r.group(3)))));
        // The assembly box covers the stone floor's footprint, from 3 west to 3 east and 1 north
        // to 1 south, and runs from the floor up to the stabilizer at y 70. Only the first output
        // line is parsed.
        Matcher m = PLOT.matcher(game.run("sable assemble " + (x - 3) + " 64 " + (z - 1) + " " + (x + 3) + " 70 " + (z + 1)).getFirst());
        // A non-matching output fails here, before the `parseInt` calls below can throw.
        assertTrue(m.find());
        game.run("tick step 20");
        // `Ship` takes the base as the block one below the reported plot block. All its other
        // offsets, such as the console at +2,+1,0, follow the layout's base at 0 66 0.
        Ship ship = new Ship(m.group(1), new BlockPos(Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)) - 1, Integer.parseInt(m.group(7))));
        // Anchors are picked only after assembly, through the console on the ship. An empty
        // varargs leaves no target selected.
        for (GlobalPos a : anchor) ship.select(a);
        return ship;
    }

    /**
     * `base` and every position derived from it are plot positions that the console and the lever
     * are reached at, not the spot where the wall was built.
     */
    record Ship(String id, BlockPos base) {
        /**
         * Matches the layout: the console at 2 67 0 against the base at 0 66 0.
         */
        BlockPos console() { return base.offset(2, 1, 0); }
        /**
         * Formats a position as "x y z" for the text commands.
         */
        String at(BlockPos p) { return p.getX() + " " + p.getY() + " " + p.getZ(); }
        /** The lever on the console's north face, flipped. */
        void pull() {
            // The lever sits at the layout's 2 67 -1, north of the console. Each call toggles it,
            // so tests count pulls to make the next one an off-to-on flip.
            game.run("!use " + at(console().north()));
        }
        /** Picks on the console's screen: anchors tab, the text in the search box, the first card, Confirm. */
        void select(String search) {
            // The clicks are fixed screen coordinates, so any change to the console screen's
            // layout breaks every test that picks a target this way.
            for (String line : List.of("!use " + at(console()) + " north", "!click 150 10", "!click 200 28", "!type " + search, "!click 200 50", "!click 308 236"))
                game.run(line);
        }
        /** Picks the (unnamed) anchor, whose card shows its position. */
        void select(GlobalPos anchor) {
            // The search text "x, y, z" matches an unnamed anchor's default name, which the anchor
            // naming test shows as "200, 65, 0".
            select(anchor.pos().getX() + ", " + anchor.pos().getY() + ", " + anchor.pos().getZ());
        }
        /**
         * Tests look for the "at X Y Z" pose inside this first line.
         */
        String info() { return game.run("sable info " + id).getFirst(); }
    }

    /** Gives the item and takes it in hand. */
    static void hold(String item) {
        // The id string must be the form that `Item.toString` prints for the comparison below to
        // find it.
        game.run("give @s " + item);
        // Only hotbar slots 0 to 8 are scanned. If no slot matches, nothing is held. If several
        // match, the last one ends up in hand.
        for (int slot = 0; slot < 9; slot++)
            if (game.player.getInventory().getItem(slot).getItem().toString().equals(item)) game.run("!hold " + slot);
    }

    static RiftEngineBaseBlockEntity base(Ship ship) {
        // The cast throws if the base's plot position holds a block entity of another type.
        return (RiftEngineBaseBlockEntity) game.server.overworld().getBlockEntity(ship.base());
    }

    /** A creative anchor on the ground, placed with the player beside it. */
    static GlobalPos anchor(int x, int z) {
        // The player stands three blocks south, near the anchor's spot, when it is placed.
        game.run("tp @s " + x + " 64 " + (z + 3));
        game.run("setblock " + x + " 64 " + z + " create_riftborne:creative_rift_anchor");
        // Two ticks let the anchor run before it is selected or checked.
        game.run("tick step 2");
        return GlobalPos.of(Level.OVERWORLD, new BlockPos(x, 64, z));
    }

    @Test
    void job24to26and29_leverFiresTheJumpItChargesLandsAtTheAnchorAndReturns() {
        GlobalPos anchor = anchor(0, 100);
        Ship ship = engine(0, 200, 8000, anchor);
        // The cost is read before the jump, so the drain can be checked after landing.
        int cost = JumpExecutor.checkSelectedJump(game.server.overworld(), ship.console()).cost();
        ship.pull();
        assertTrue(base(ship).isJumpCharging(), "the rising edge armed the charge");
        ship.pull();
        ship.pull();
        // While the charge runs, another trigger reports the jump as already in progress.
        assertEquals(JumpStatus.JUMP_IN_PROGRESS, JumpExecutor.triggerSelectedJump(game.server.overworld(), ship.console()).status());
        // 120 ticks cover the charge and the jump. The ship then sits over the anchor's x and z, 0
        // and 100, as 0.50 and 100.50.
        game.run("tick step 120");
        assertTrue(ship.info().contains("at 0.50 68.50 100.50"), ship.info());
        assertEquals(8000 - cost, base(ship).getTankAmount(), "the cost is drained");
        assertTrue(base(ship).isOnCooldown());
        // "Last Position" is the search text that picks the return target.
        ship.select("Last Position");
        game.run("tp @s 0 64 96");
        // 1300 ticks let the cooldown asserted above run out, so the return can fire.
        game.run("tick step 1300");
        // Off, then on again: a fresh rising edge fires the return.
        ship.pull();
        ship.pull();
        List<String> chat = game.run("tick step 120");
        // The ship is back at z 200.50, where `engine` built it.
        assertTrue(ship.info().contains("at 0.50 67.50 200.50"), ship.info());
        assertTrue(chat.contains("Dev has made the advancement [Round Trip]"), chat.toString());
    }

    @Test
    void job24_aNotReadyEngineIgnoresTheLeverAndJob25_lostAssemblyAbortsWithARefund() {
        GlobalPos anchor = anchor(40, 100);
        // No anchor is passed, so the first pull finds nothing selected.
        Ship ship = engine(40, 200, 8000);
        ship.pull();
        assertTrue(!base(ship).isJumpCharging(), "nothing selected: nothing happens");
        // The lever is still on from the first pull. The next two pulls turn it off and then on,
        // which arms the charge.
        ship.select(anchor);
        ship.pull();
        ship.pull();
        game.run("tick step 10");
        // The cost is measured from the drain 10 ticks in, after the fuel stage.
        int cost = 8000 - base(ship).getTankAmount();
        assertTrue(cost > 1000, "drained at the fuel stage: " + cost);
        // The block east of the base is the layout's casing at 1 66 0. Breaking it leaves the
        // assembly incomplete mid-jump.
        game.run("!break " + ship.at(ship.base().offset(1, 0, 0)));
        List<String> out = game.run("tick step 40");
        assertTrue(String.join("\n", out).contains("jump.aborted"), out.toString());
        // Example: a cost of 1200 leaves 6800 in the tank. The refund adds round(900) = 900, so
        // the tank holds 7700.
        assertEquals(8000 - cost + Math.round(cost * 0.75f), base(ship).getTankAmount(), "75 % refunded");
        // The ship stayed at its build z of 200.
        assertTrue(ship.info().contains("200.50"));
    }

    @Test
    void job25_aChargeShortOfFuelAbortsWithTheTankUntouched() {
        // Runs in the overworld explicitly, so the player leaves whatever dimension an earlier
        // test left them in.
        game.run("execute in minecraft:overworld run tp @s 440 64 103");
        GlobalPos anchor = anchor(440, 100);
        Ship ship = engine(440, 200, 1000, anchor);
        // Starts a 1500 mB charge directly on a tank holding 1000, without the lever or the
        // checks.
        base(ship).startJumpCharge(anchor, 1500);
        List<String> out = game.run("tick step 2");
        assertTrue(String.join("\n", out).contains("jump.aborted"), out.toString());
        assertEquals(1000, base(ship).getTankAmount(), "nothing is drained for a jump it cannot pay");
    }

    @Test
    void job27_directionalJumpGoesAheadOfTheBase() {
        Ship ship = engine(80, 200, 8000);
        // The console's directional tab, Confirm (the least distance, 100, is the default).
        for (String line : List.of("!use " + ship.at(ship.console()) + " north", "!click 260 10", "!click 308 236")) game.run(line);
        ship.pull();
        game.run("tick step 120");
        // North is -z. A base built at z 200 moves to 100.50 with its x unchanged.
        assertTrue(ship.info().matches(".* at 80.50 \\S+ 100.50 .*"), "100 blocks ahead (north): " + ship.info());
    }

    @Test
    void job30_aCoreHeatedToItsMaximumMisfiresIntoTheRiftWithADischarge() {
        // As the run folder's config lines coreMisfireMaxChance = 1.0 and coreHeatRate = 1.0: at coreTempMax the roll always misfires.
        RiftborneConfig.CORE_MISFIRE_MAX_CHANCE.set(1.0);
        RiftborneConfig.CORE_HEAT_RATE.set(1.0);
        try {
            Ship ship = engine(320, 200, 8000, anchor(320, 100));
            // The core is the layout's 0 68 0, two above the base.
            BlockPos core = ship.base().above(2);
            // A motor drives a fan just north of the core, and a magma block sits beside the fan.
            game.run("setblock " + ship.at(core.north()) + " create:encased_fan[facing=south]");
            game.run("setblock " + ship.at(core.north(2)) + " create:creative_motor[facing=south]{ScrollValue:256}");
            game.run("setblock " + ship.at(core.north().east()) + " minecraft:magma_block");
            game.run("tick step 500");
            // After 500 ticks the core's Temperature reads 10000.0. With the heat rate at 1.0, the
            // test name treats that as its maximum.
            assertEquals(List.of(ship.at(core).replace(" ", ", ") + " has the following block data: 10000.0d"), game.run("data get block " + ship.at(core) + " Temperature"));
            // The player stands next to the ship and so takes the discharge: health goes from 20
            // to 14.
            game.run("tp @s 321 65 201");
            ship.pull();
            List<String> chat = game.run("tick step 90");
            assertTrue(chat.contains("Dev has made the advancement [Into The Rift]"), chat.toString());
            assertEquals(14f, game.player.getHealth(), "6 magic damage from the critical discharge");
            // Any sub-level found in the Rift dimension counts as the ship.
            assertTrue(game.run("execute in create_riftborne:rift run sable info").getFirst().startsWith("Sub-level "), "the ship is in the Rift");
        } finally {
            // Restores the shared game for later tests: both config values, the player's health
            // and the player's position in the overworld.
            RiftborneConfig.CORE_MISFIRE_MAX_CHANCE.set(0.6);
            RiftborneConfig.CORE_HEAT_RATE.set(0.012);
            game.player.setHealth(20f);
            game.run("execute in minecraft:overworld run tp @s 320 64 210");
        }
    }

    @Test
    void job31_nearAnAscendedNexusTheJumpIsFreeAndSkipsTheFuelGates() {
        GlobalPos anchor = anchor(-200, 300);
        // Creative mode for the build. It is turned back to survival at the end of the test.
        game.run("gamemode creative");
        game.run("tp @s -180 64 110");
        // two tier-2 units with cake and two buckets each charge a nexus on netherite (as the A.P.E.X. runs do)
        hold("create:wrench");
        for (int z : new int[] {100, 120}) for (String l : List.of("setblock -160 64 " + z + " create_riftborne:apex_base[facing=east]",
                "!scroll -160 64 " + z + " 1", "!sneak on", "!use -160 64 " + z, "!sneak off"))
            game.run(l);
        game.run("tick step 20");
        hold("create_riftborne:shulker_cake");
        // Each cake goes on a spot at an offset of -6,0,-6 from its unit's base, at z 94 and 114.
        game.run("!use -166 64 94");
        hold("create_riftborne:shulker_cake");
        game.run("!use -166 64 114");
        // Even i goes to z 94 and odd i to z 114, so each unit gets two buckets.
        for (int i = 0; i < 4; i++) {
            hold("create_riftborne:stabilized_phase_fluid_bucket");
            game.run("!use -166 65 " + (i % 2 == 0 ? 94 : 114));
        }
        hold("create:wrench");
        for (String l : List.of("setblock -174 64 110 minecraft:netherite_block", "setblock -174 65 110 create_riftborne:apex_nexus", "!sneak on", "!use -174 65 110", "!sneak off"))
            game.run(l);
        // The engine is built with an empty tank, so only a free jump can pass the fuel check.
        Ship ship = engine(-200, 110, 0, anchor);
        game.run("tick step 300");
        // A charged nexus alone does not make the jump free, and the empty tank fails the fuel
        // gate.
        assertEquals(JumpStatus.INSUFFICIENT_FLUID, JumpExecutor.checkSelectedJump(game.server.overworld(), ship.console()).status(), "charged, not ascended");
        game.run("tp @s -180 64 110");
        // The fill command below acts on the nexus the player is looking at.
        game.run("!look -174 65 110");
        assertTrue(game.run("create_riftborne nexus fill").getFirst().startsWith("Nexus filled: Genesis and Ascension are now full."));
        RiftborneConfig.NEXUS_FREE_JUMP_RANGE.set(20.0);
        // The nexus at x -174 is 26 blocks from the ship's x of -200, past a range of 20.
        assertEquals(JumpStatus.INSUFFICIENT_FLUID, JumpExecutor.checkSelectedJump(game.server.overworld(), ship.console()).status(), "26 blocks away, out of range");
        RiftborneConfig.NEXUS_FREE_JUMP_RANGE.set(64.0);
        NavigationLogic.JumpResult free = JumpExecutor.checkSelectedJump(game.server.overworld(), ship.console());
        // Within 64 blocks the check is READY with a cost of 0.
        assertEquals(List.of(JumpStatus.READY, 0), List.of(free.status(), free.cost()));
        ship.pull();
        game.run("tick step 120");
        // Clears the inventory and game mode so they do not carry into other tests.
        game.player.getInventory().clearContent();
        game.run("gamemode survival");
        // The anchor at -200, 300 gives the expected pose -199.50 and 300.50.
        assertTrue(ship.info().matches(".* at -199.50 \\S+ 300.50 .*"), "jumped with an empty tank: " + ship.info());
    }

    @Test
    void job45_displayLinksOnTheEnginePartsWriteTheirReadoutsOnSigns() {
        Ship ship = engine(360, 200, 6000);
        BlockPos b = ship.base();
        // base, core, stabilizer, tank, and a plain casing (no display source: the sign stays blank)
        List<BlockPos> sources = List.of(b, b.above(2), b.above(4), b.offset(-2, 1, 0), b.east());
        game.run("give @s create:display_link 5");
        hold("create:display_link");
        game.run("!sneak on");
        // Each source gets a sign two blocks south of it. Sneaking with the link, the player uses
        // the sign and then places the link on the source's south face.
        for (BlockPos s : sources) {
            game.run("setblock " + ship.at(s.south(2)) + " minecraft:oak_sign");
            game.run("!use " + ship.at(s.south(2)));
            game.run("!use " + ship.at(s) + " south");
        }
        game.run("!sneak off");
        // A sixth link is placed by command north of the base, with its target offset pointing at
        // the sign at north(2) and its source set to the engine fuel readout.
        game.run("setblock " + ship.at(b.north()) + " create:display_link[facing=north]{TargetOffset:[I;0,0,-1],Source:\"create_riftborne:engine_fuel\"}");
        game.run("setblock " + ship.at(b.north(2)) + " minecraft:oak_sign");
        game.run("tick step 20");
        // Reads the first message line of each sign, in source order, with the command-placed
        // link's sign last.
        List<String> signs = java.util.stream.Stream.concat(sources.stream().map(s -> s.south(2)), java.util.stream.Stream.of(b.north(2)))
                .map(p -> game.run("data get block " + ship.at(p) + " front_text").getFirst().replaceAll(".*messages: \\[\"([^\"]*)\".*", "$1")).toList();
        game.player.getInventory().clearContent();
        // In order: base, core, stabilizer, tank, casing, then the fuel link on the base, which
        // matches the tank's reading.
        assertEquals(List.of("Ready", "Ready", "100%", "6000 / 8000 mB", "", "6000 / 8000 mB"), signs);
    }

    @Test
    void job44_hardPackSetsTheReinforcement() {
        // The default reinforcement is netherite scrap, and the hard pack keeps that item while
        // setting the count to 4.
        assertEquals(Items.NETHERITE_SCRAP, RiftborneDifficulty.get().reinforcementItem());
        game.run("datapack enable riftborne_hard");
        assertEquals(new RiftborneDifficulty.Settings(Items.NETHERITE_SCRAP, 4), RiftborneDifficulty.get());
        game.run("datapack disable riftborne_hard");
        // Disabling the pack brings back `DEFAULT`.
        assertEquals(RiftborneDifficulty.Settings.DEFAULT, RiftborneDifficulty.get());
    }

    @Test
    void job38and40_remoteBindsToTheConsoleAndCallsTheShipToThePlayer() {
        Ship ship = engine(120, 200, 8000);
        hold("create_riftborne:rift_engine_remote");
        game.run("!sneak on");
        // A sneaking use on the console binds the remote and answers only with this action bar
        // line.
        assertEquals(List.of("[action bar] message.create_riftborne.call.bound message.create_riftborne.call.bound_target_default"),
                game.run("!use " + ship.at(ship.console())));
        game.run("tp @s 120 64 140");
        // The first use away from the ship starts the call, and the second use 10 ticks later
        // completes it.
        game.run("!use");
        game.run("tick step 10");
        assertTrue(game.run("!use").contains("Dev has made the advancement [Here Boy]"));
        game.run("!sneak off");
        game.run("tick step 120");
        // The player stood at 120, 140 and the ship arrives at 125.50 and 145.50, five blocks east
        // and south of them.
        assertTrue(ship.info().matches(".* at 125.50 \\S+ 145.50 .*"), "beside the caller: " + ship.info());
    }

    @Test
    void job28_anUpgradedCoreWithNetherrackJumpsTheShipToANetherAnchor() {
        // The player is sent to the Nether spot before the anchor there is set and ticked.
        game.run("execute in minecraft:the_nether run tp @s 20 64 28");
        game.run("execute in minecraft:the_nether run setblock 20 64 25 create_riftborne:creative_rift_anchor");
        game.run("tick step 2");
        game.run("execute in minecraft:overworld run tp @s 160 64 204");
        Ship ship = engine(160, 200, 8000, GlobalPos.of(Level.NETHER, new BlockPos(20, 64, 25)));
        // Before the core upgrade, the Nether target is refused.
        assertEquals(JumpStatus.DIFFERENT_DIMENSION, JumpExecutor.checkSelectedJump(game.server.overworld(), ship.console()).status());
        String core = ship.at(ship.base().above(2));
        // A shard and then netherrack are used on the core's north face.
        hold("create_riftborne:corrupted_shard");
        game.run("!use " + core + " north");
        hold("minecraft:netherrack");
        game.run("!use " + core + " north");
        game.run("tp @s 161 65 201");
        ship.pull();
        List<String> chat = game.run("tick step 120");
        assertTrue(chat.contains("Dev has made the advancement [Other Worlds]"), chat.toString());
        // The ship's pose in the Nether is over the anchor at 20, 25.
        assertTrue(game.run("execute in minecraft:the_nether run sable info").getFirst().matches(".* at 20.50 \\S+ 25.50 .*"));
    }

    @Test
    void job35and37_aTurnedAnchorRegistersItsCodeTakesANameAndLeavesTheRegistryWhenBroken() {
        game.run("tp @s 200 64 3");
        // The motor faces up, and the rift anchor is placed on its top face at 200 65 0.
        game.run("setblock 200 64 0 create:creative_motor[facing=up]");
        hold("create_riftborne:rift_anchor");
        game.run("!use 200 64 0 up");
        game.run("tick step 3");
        assertEquals(List.of("200, 65, 0 has the following block data: 0b"), game.run("data get block 200 65 0 Active"), "16 RPM is too slow");
        // Scrolling raises the motor's speed value, after which the anchor turns active.
        game.run("!scroll 200 64 0 64");
        game.run("tick step 3");
        GlobalPos pos = GlobalPos.of(Level.OVERWORLD, new BlockPos(200, 65, 0));
        RiftAnchorSavedData.AnchorEntry entry = RiftAnchorSavedData.get(game.server).get(pos);
        // An active anchor gets a six-digit code and the default name "x, y, z".
        assertTrue(entry.active() && entry.code().matches("\\d{6}") && entry.name().equals("200, 65, 0"), entry.toString());
        assertEquals(List.of("[screen] screen.create_riftborne.anchor_naming"), game.run("!use 200 65 0"));
        game.run("!type Home"); // typed after the default name the box holds
        game.run("!press screen.create_riftborne.anchor_naming.private");
        game.run("!press I_CONFIRM");
        entry = RiftAnchorSavedData.get(game.server).get(pos);
        // The typed text is appended to the default name.
        assertTrue(entry.name().equals("200, 65, 0Home") && entry.isPublic(), entry.toString());
        game.run("!break 200 65 0");
        // Breaking the anchor removes its entry, so lookup returns null.
        assertEquals(null, RiftAnchorSavedData.get(game.server).get(pos));
    }

    @Test
    void job39_theBoundRemoteCallsTheShipToItsSelectedAnchor() {
        GlobalPos anchor = anchor(280, 100);
        Ship ship = engine(280, 200, 8000, anchor);
        hold("create_riftborne:rift_engine_remote");
        game.run("!sneak on");
        // Binding happens while the anchor is selected, and the call below goes to that anchor
        // rather than to the player.
        game.run("!use " + ship.at(ship.console()));
        game.run("!sneak off");
        game.run("tp @s 280 64 60");
        game.run("!use");
        game.run("tick step 10");
        game.run("!use");
        game.run("tick step 120");
        // The ship lands over the anchor at 280, 100, not beside the caller at z 60.
        assertTrue(ship.info().matches(".* at 280.50 \\S+ 100.50 .*"), ship.info());
    }

    @Test
    void jumpCostGrowsWithDistanceAndMassDropsWithReinforcementAndCrossingDimensionsCostsMore() {
        // Later calls each change one argument from (500, 40, 0): a larger first or second
        // argument raises the cost, a larger third lowers it, and a fourth `true` raises it.
        int base = NavigationLogic.computeCost(500, 40, 0);
        assertTrue(NavigationLogic.computeCost(1000, 40, 0) > base);
        assertTrue(NavigationLogic.computeCost(500, 400, 0) > base);
        assertTrue(NavigationLogic.computeCost(500, 40, 9) < base);
        assertTrue(NavigationLogic.computeCost(500, 40, 0, true) > base);
        assertEquals(base, NavigationLogic.computeReturnCost(500, 40, 0), "a return pays no surcharge");
        // Out-of-range distances clamp to the configured minimum and maximum. `MAX_VALUE/2` tests
        // the top.
        assertEquals(RiftborneConfig.DIRECTIONAL_JUMP_MIN.get(), NavigationLogic.clampDistance(-50));
        assertEquals(RiftborneConfig.DIRECTIONAL_JUMP_MAX.get(), NavigationLogic.clampDistance(Integer.MAX_VALUE / 2));
    }

    @Test
    void validationGatesRefuseInOrderAndAFreeJumpSkipsTheFuelGates() {
        // An active Nether anchor at the origin with name "a".
        RiftAnchorSavedData.AnchorEntry home = new RiftAnchorSavedData.AnchorEntry(GlobalPos.of(Level.NETHER, BlockPos.ZERO), "a", true);
        // Builds an engine state with a fixed capacity of 8000, 40, the overworld at `Vec3.ZERO`
        // and 0, then passes the same cost twice to `evaluate`.
        record E(boolean assembled, boolean ship, boolean cooldown, int tank, float charge, boolean free, boolean interdim, Set<Item> res) {
            JumpStatus eval(RiftAnchorSavedData.AnchorEntry anchor, boolean same, int cost) {
                return NavigationLogic.evaluate(new NavigationLogic.EngineState(assembled, ship, cooldown, tank, 8000, charge, 40,
                        Level.OVERWORLD, Vec3.ZERO, 0, free, interdim, res), anchor, same, cost, cost, false);
            }
        }
        E ready = new E(true, true, false, 8000, 1f, false, true, Set.of(Items.NETHERRACK));
        assertEquals(JumpStatus.READY, ready.eval(home, false, 1000));
        // Each case fails every gate after the one it expects. The reported status therefore shows
        // the gates' order: assembly, ship, cooldown, stabilizer charge below 1, anchor active,
        // dimension, dimension resource, range, fluid.
        assertEquals(JumpStatus.MULTIBLOCK_INCOMPLETE, new E(false, false, true, 0, 0f, false, false, Set.of()).eval(home, false, 1000));
        assertEquals(JumpStatus.NOT_ON_SHIP, new E(true, false, true, 0, 0f, false, false, Set.of()).eval(home, true, 1000));
        assertEquals(JumpStatus.CORE_COOLDOWN, new E(true, true, true, 0, 0f, false, false, Set.of()).eval(home, true, 1000));
        assertEquals(JumpStatus.STABILIZER_LOW, new E(true, true, false, 0, 0.99f, false, false, Set.of()).eval(home, true, 1000));
        assertEquals(JumpStatus.ANCHOR_INACTIVE, ready.eval(new RiftAnchorSavedData.AnchorEntry(home.pos(), "a", false), true, 1000));
        assertEquals(JumpStatus.DIFFERENT_DIMENSION, new E(true, true, false, 8000, 1f, false, false, Set.of()).eval(home, false, 1000));
        assertEquals(JumpStatus.MISSING_DIM_RESOURCE, new E(true, true, false, 8000, 1f, false, true, Set.of(Items.END_STONE)).eval(home, false, 1000));
        // A fully ready engine is refused a cost of 8000 as out of range before its fuel is looked
        // at.
        assertEquals(JumpStatus.OUT_OF_RANGE, ready.eval(home, true, 8000));
        assertEquals(JumpStatus.INSUFFICIENT_FLUID, new E(true, true, false, 999, 1f, false, true, Set.of()).eval(home, true, 1000));
        // With `free` set, a tank of 0 and a cost of 9000 still pass the range and fuel gates that
        // refused 8000 and 999 above.
        assertEquals(JumpStatus.READY, new E(true, true, false, 0, 1f, true, true, Set.of()).eval(home, true, 9000), "a free jump");
    }

    @Test
    void anAnchorOnAShipOrPoweredStaysInactiveAndTheRegistryFindsAPublicCodeOnly() {
        game.run("tp @s 240 64 3");
        game.run("setblock 240 64 0 create_riftborne:creative_rift_anchor");
        // The redstone block beside the first anchor powers it.
        game.run("setblock 241 64 0 minecraft:redstone_block");
        game.run("setblock 244 64 0 create_riftborne:creative_rift_anchor");
        // The second anchor is assembled alone into a one-block ship, and its plot position is
        // read from the output.
        Matcher m = PLOT.matcher(game.run("sable assemble 244 64 0 244 64 0").getFirst());
        assertTrue(m.find());
        String onShip = m.group(5) + " " + m.group(6) + " " + m.group(7);
        game.run("simulated lock " + m.group(1));
        game.run("tick step 3");
        assertEquals(List.of(onShip.replace(" ", ", ") + " has the following block data: 0b"), game.run("data get block " + onShip + " Active"), "on a ship");
        assertEquals(List.of("240, 64, 0 has the following block data: 0b"), game.run("data get block 240 64 0 Active"), "powered");
        BlockPos powered = new BlockPos(240, 64, 0);
        assertTrue(game.server.overworld().getBlockState(powered).getValue(RiftAnchorBlock.POWERED), "the powered model");
        // Removing the power clears the `POWERED` state within three ticks.
        game.run("setblock 241 64 0 minecraft:air");
        game.run("tick step 3");
        assertFalse(game.server.overworld().getBlockState(powered).getValue(RiftAnchorBlock.POWERED));
        RiftAnchorSavedData data = RiftAnchorSavedData.get(game.server);
        RiftAnchorSavedData.AnchorEntry entry = data.get(GlobalPos.of(Level.OVERWORLD, new BlockPos(240, 64, 0)));
        // Once unpowered and off any ship, the anchor is active, and looking up its code returns
        // the same entry.
        assertTrue(entry.active());
        assertEquals(entry, data.getByCode(entry.code()));
    }

    @Test
    void difficultySettingsParseFromJsonAndBadJsonFallsBack() {
        assertEquals(new RiftborneDifficulty.Settings(Items.DIAMOND, 3), RiftborneDifficulty.Settings.CODEC.parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"reinforcementItem\":\"minecraft:diamond\",\"reinforcementCount\":3}")).getOrThrow());
        // Input of the wrong shape gives an empty result instead of throwing.
        assertTrue(RiftborneDifficulty.Settings.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("[1]")).result().isEmpty());
    }
}
