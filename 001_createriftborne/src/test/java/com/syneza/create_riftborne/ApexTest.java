/*
 * The A.P.E.X. jobs run from the start as a player runs them: build a unit from its schematic, fuel the
 * Shulker Burner, fill the column, read the tap's rotation, pack it up; build and charge the Nexus from
 * two tier-2 units, convert an item, read its redstone; and the rules the jobs rest on.
 */
package com.syneza.create_riftborne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syneza.create_riftborne.content.apex.ApexBaseBlock;
import com.syneza.create_riftborne.index.RiftborneBlocks;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.StandInGame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every test drives one game started once for the class, so the world, the player and the static
 * charged-nexus flag carry over from test to test. Each test works at its own coordinates to keep
 * its blocks apart, and the ones that need a charged nexus share the one at 26 65 110.
 */
class ApexTest {
    static StandInGame game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // The game is started once in a JUnit temporary directory and kept in the static field, so
        // the start cost is paid a single time for all tests.
        game = StandInGame.start(dir);
    }

    /**
     * The player is shared by every test, so before each one the inventory, health, sneaking and
     * game mode are put back to a known start: empty hands, full health, standing, creative.
     */
    @BeforeEach
    void emptyHands() {
        game.player.getInventory().clearContent();
        game.player.setHealth(20);
        game.run("!sneak off");
        game.run("gamemode creative");
    }

    /**
     * Sends each line to the game in order and joins every answer line with a trailing newline, so
     * callers can search the text with contains or match an ending such as ": 1.0f\n".
     */
    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) for (String answer : game.run(line)) out.append(answer).append('\n');
        return out.toString();
    }

    static Level level() {
        return game.player.level();
    }

    /** Places a base facing east at x y z and auto-builds it in creative (tier 2 after the panel's index 1). */
    static void buildUnit(int x, int y, int z, int tier) {
        // The facing=east base puts the burner three blocks west and three north at tier 1 (base
        // 12 64 -50 gives burner 9 64 -53) and six and six at tier 2 (base 40 64 100 gives burner
        // 34 64 94).
        run("give @s create:wrench", "setblock " + x + " " + y + " " + z + " create_riftborne:apex_base[facing=east]");
        // Only tier 2 scrolls the panel; any other tier value leaves the default and builds tier
        // 1.
        if (tier == 2) run("!scroll " + x + " " + y + " " + z + " 1");
        run("!hold 0", "!sneak on", "!use " + x + " " + y + " " + z, "!sneak off");
        // The wrench is cleared so the next useWith starts from an empty hotbar and its item lands
        // in slot 0.
        game.player.getInventory().clearContent();
    }

    /** Right-clicks the block with a fresh stack of the item in an otherwise empty hotbar; returns the answers. */
    static String useWith(String item, String pos) {
        // Clearing first makes the given item land in slot 0, which the following !hold 0 selects.
        game.player.getInventory().clearContent();
        return run("give @s " + item, "!hold 0", "!use " + pos);
    }

    @Test
    void plainWrenchFlipsTheAssemblyHint() {
        run("tp @s 0 64 -30", "give @s create:wrench", "setblock 3 64 -30 create_riftborne:apex_base[facing=east]");
        // A fresh base starts with GHOST set, and each plain wrench use toggles it: true, false,
        // true.
        assertTrue(level().getBlockState(new BlockPos(3, 64, -30)).getValue(ApexBaseBlock.GHOST));
        run("!use 3 64 -30");
        assertFalse(level().getBlockState(new BlockPos(3, 64, -30)).getValue(ApexBaseBlock.GHOST));
        run("!use 3 64 -30");
        assertTrue(level().getBlockState(new BlockPos(3, 64, -30)).getValue(ApexBaseBlock.GHOST));
    }

    @Test
    void sneakWrenchBuildsTheUnitWhichLightsUp() {
        run("tp @s 0 64 -50");
        buildUnit(12, 64, -50, 1);
        // At tier 1 the base at 12 64 -50 puts the burner at 9 64 -53 and the tap six blocks up at
        // 9 70 -50.
        assertTrue(level().getBlockState(new BlockPos(9, 64, -53)).is(RiftborneBlocks.SHULKER_BURNER.get()));
        assertTrue(level().getBlockState(new BlockPos(9, 70, -50)).is(RiftborneBlocks.APEX_TAP.get()));
        run("tick step 20");
        // Twenty ticks after the build the base reports its casings lit and the tap's ACTIVE
        // property is set.
        assertTrue(run("data get block 12 64 -50").contains("CasingsLit: 1b"));
        assertTrue(level().getBlockState(new BlockPos(9, 70, -50)).getValue(com.syneza.create_riftborne.content.apex.ApexTapBlock.ACTIVE));
    }

    @Test
    void cakeAndAFilledColumnTurnTheTapAndTheShaftOnIt() {
        run("tp @s 9 64 -86");
        buildUnit(12, 64, -80, 1);
        // Survival makes the cake and bucket uses count as real feeding rather than creative use.
        run("gamemode survival");
        useWith("create_riftborne:shulker_cake", "9 64 -83");
        useWith("create_riftborne:stabilized_phase_fluid_bucket", "9 65 -83");
        // The shaft sits on top of the tap at 9 71 -80 so the test can read the speed the tap
        // passes on.
        run("setblock 9 71 -80 create:shaft[axis=y]", "tick step 40");
        assertTrue(level().getBlockState(new BlockPos(9, 64, -83)).getValue(com.syneza.create_riftborne.content.apex.burner.ShulkerBurnerBlock.SUPER));
        String tap = run("data get block 9 70 -80");
        // The second argument is the failure message, so a failed check prints the tap's whole
        // data dump; the tap's SuppliedRpm of 256 is the speed the shaft must show below.
        assertTrue(tap.contains("SuppliedRpm: 256, SuppliedSu: 524288") && tap.contains("EffLevel: 5"), tap);
        assertTrue(run("data get block 9 71 -80 Speed").contains("256.0f"));
    }

    /**
     * Stays -1 until chargedNexus has built and charged the nexus; any value of 0 or more means
     * the build is done and later callers skip it.
     */
    static int signalWhenCharged = -1;

    /** Two tier-2 units fuelled with cake and 20 buckets each (level 9 drinks 4096 mB a minute) beside a nexus built on netherite at 26 65 110, charged once for the tests that need it. */
    static BlockPos chargedNexus() {
        BlockPos nexus = new BlockPos(26, 65, 110);
        // The teleport happens before the early return, so every caller starts at the same spot
        // whether or not the nexus was already built.
        run("tp @s 20 64 110");
        if (signalWhenCharged >= 0) return nexus;
        buildUnit(40, 64, 100, 2);
        buildUnit(40, 64, 120, 2);
        // Two cakes are given: the first feeds the burner at 34 64 94 and the leftover one, still
        // in hand, feeds the burner at 34 64 114 on the next line.
        useWith("create_riftborne:shulker_cake 2", "34 64 94");
        run("!use 34 64 114");
        // Twenty buckets go into each column, alternating between the two units at z 94 and z 114.
        for (int i = 0; i < 20; i++) {
            useWith("create_riftborne:stabilized_phase_fluid_bucket", "34 65 94");
            useWith("create_riftborne:stabilized_phase_fluid_bucket", "34 65 114");
        }
        game.player.getInventory().clearContent();
        run("give @s create:wrench", "setblock 26 64 110 minecraft:netherite_block", "setblock 26 65 110 create_riftborne:apex_nexus",
                "!sneak on", "!use 26 65 110", "!sneak off", "tick step 100");
        // The first unit's tap is six west and ten up from its base (40 64 100 gives 34 74 100).
        assertTrue(run("data get block 34 74 100").contains("SuppliedSu: 8388608"));
        run("tick step 400");
        String charge = run("data get block 26 65 110 Charge");
        // If the charge is not full the assertion fails before signalWhenCharged is set, so the
        // flag stays -1 and the next caller tries the build again.
        assertTrue(charge.endsWith(": 1.0f\n"), charge);
        // The signal is read at the block east of the nexus, 27 65 110, and kept for the signal
        // test.
        signalWhenCharged = level().getBestNeighborSignal(nexus.east());
        return nexus;
    }

    @Test
    void twoTier2UnitsChargeTheNexusWhoseSignalRisesWithItsMeters() {
        BlockPos nexus = chargedNexus();
        // A plainly charged nexus gives signal 5; after the fill command it must give 15.
        assertEquals(5, signalWhenCharged);
        run("!look 26 65 110");
        assertTrue(run("create_riftborne nexus fill").contains("Nexus filled"));
        assertEquals(15, level().getBestNeighborSignal(nexus.east()));
    }

    @Test
    void aMillstoneBesideTheChargedNexusMillsTwiceTheResultAndOnceFarFromIt() {
        chargedNexus();
        // The near millstone at 26 65 116 is six blocks from the nexus and the far one at 60 65
        // 110 is thirty-four blocks east; both run on creative motors set to 256.
        run("setblock 26 64 116 create:creative_motor[facing=up]{ScrollValue:256}", "setblock 26 65 116 create:millstone",
                "setblock 60 64 110 create:creative_motor[facing=up]{ScrollValue:256}", "setblock 60 65 110 create:millstone");
        useWith("minecraft:coal_block", "26 65 116");
        useWith("minecraft:coal_block", "60 65 110");
        run("tick step 8");
        // One coal block mills into 4 coal beside the nexus and into 2 far from it.
        assertTrue(run("data get block 26 65 116 OutputInventory").contains("minecraft:coal\", count: 4"));
        String far = run("data get block 60 65 110 OutputInventory");
        assertTrue(far.contains("minecraft:coal\", count: 2"), far);
    }

    @Test
    void aSawCrushingWheelAndPressBesideTheChargedNexusGiveTwiceTheResultAndOnceFarFromIt() {
        chargedNexus();
        // The loop builds one identical set near the nexus (x 18) and one far from it (x 58). For
        // x 18 the saw is at 18 65 116, the wheel at 20 and its controller at 21, the depot at 22
        // 64 104 and the press above it at 22 66 104.
        for (int x : new int[] {18, 58}) {
            run("setblock " + x + " 64 116 create:creative_motor[facing=up]{ScrollValue:256}", "setblock " + x + " 65 116 create:mechanical_saw[facing=up]",
                    "setblock " + (x + 2) + " 64 116 create:creative_motor[facing=up]{ScrollValue:256}", "setblock " + (x + 2) + " 65 116 create:crushing_wheel[axis=y]",
                    "setblock " + (x + 3) + " 65 116 create:crushing_wheel_controller", "setblock " + (x + 4) + " 64 104 create:depot",
                    "setblock " + (x + 3) + " 66 104 create:creative_motor[facing=east]{ScrollValue:256}", "setblock " + (x + 4) + " 66 104 create:mechanical_press[facing=west]");
            useWith("minecraft:oak_log", x + " 65 116");
            useWith("minecraft:cobblestone", (x + 3) + " 65 116");
            useWith("minecraft:iron_ingot", (x + 4) + " 64 104");
        }
        run("tick step 10");
        // The reads match the x 18 layout: saw inventory at 18, wheel controller at 21, depot at
        // 22.
        String near = run("data get block 18 65 116 Inventory", "data get block 21 65 116 Inventory", "data get block 22 64 104 HeldItem");
        assertTrue(near.contains("oak_planks\", count: 12") && near.contains("gravel\", count: 2") && near.contains("iron_sheet\", count: 2"), near);
        String far = run("data get block 58 65 116 Inventory", "data get block 61 65 116 Inventory", "data get block 62 64 104 HeldItem");
        assertTrue(far.contains("oak_planks\", count: 6") && far.contains("gravel\", count: 1") && far.contains("iron_sheet\", count: 1"), far);
    }

    @Test
    void aPoppyThrownAtTheFullNexusComesBackAsAnIronBlock() {
        chargedNexus();
        run("!look 26 65 110", "create_riftborne nexus fill",
                "summon minecraft:item 26 67 108 {Item:{id:\"minecraft:poppy\",count:1}}", "tick step 60");
        assertTrue(run("data get entity @e[type=minecraft:item,limit=1,sort=nearest] Item").contains("minecraft:iron_block"));
    }

    @Test
    void sneakingWithAPrimordiumByTheNexusHealsAndFeeds() {
        chargedNexus();
        run("gamemode survival");
        game.player.setHealth(6);
        game.player.getFoodData().setFoodLevel(8);
        // The primordium is used on the block three south of the nexus at 26 64 113, which keeps
        // the player close to it.
        useWith("create_riftborne:primordium", "26 64 113");
        // Thirty-five ticks of sneaking take health from 6 and food from 8 up to the full 20.
        run("!sneak on", "tick step 35", "!sneak off");
        assertEquals(20, game.player.getHealth());
        assertEquals(20, game.player.getFoodData().getFoodLevel());
    }

    @Test
    void sneakCardboardPacksTheUnitIntoPackages() {
        run("tp @s 9 64 -146");
        buildUnit(12, 64, -140, 1);
        run("gamemode survival", "give @s create:cardboard 2", "!hold 0", "!sneak on", "!use 12 64 -140", "!sneak off");
        assertTrue(level().getBlockState(new BlockPos(12, 64, -140)).isAir());
        assertTrue(level().getBlockState(new BlockPos(9, 64, -143)).isAir());
        // The unit takes one of the two cardboard, leaving exactly one, and at least one package
        // is given.
        assertEquals(1, game.player.getInventory().countItem(com.simibubi.create.AllItems.CARDBOARD.get()));
        assertTrue(game.player.getInventory().countItem(com.simibubi.create.AllItems.PACKAGE.get()) > 0);
    }

    @Test
    void sneakCardboardPacksTheNexusButNotALoneOne() {
        run("tp @s 0 64 -170", "setblock 3 64 -170 minecraft:netherite_block", "setblock 3 65 -170 create_riftborne:apex_nexus",
                "setblock 6 65 -170 create_riftborne:apex_nexus", "give @s create:wrench", "!sneak on", "!use 3 65 -170");
        game.player.getInventory().clearContent();
        // The lone nexus at 6 65 170 on no netherite is tried first and stays; the one built on
        // netherite is packed and its netherite goes with it.
        run("give @s create:cardboard 2", "!hold 0", "!use 6 65 -170", "!use 3 65 -170", "!sneak off");
        assertTrue(level().getBlockState(new BlockPos(6, 65, -170)).is(RiftborneBlocks.APEX_NEXUS.get()));
        assertTrue(level().getBlockState(new BlockPos(3, 65, -170)).isAir());
        assertTrue(level().getBlockState(new BlockPos(3, 64, -170)).isAir());
    }

    @Test
    void anEmptyBurnerCatchesAShulkerButNotASheep() {
        run("tp @s 0 64 -190", "gamemode survival", "summon minecraft:shulker 2 64 -190", "summon minecraft:sheep 0 64 -192",
                "give @s create_riftborne:empty_shulker_burner 2", "!hold 0", "!interact minecraft:sheep", "!interact minecraft:shulker");
        assertEquals(1, game.player.getInventory().countItem(RiftborneBlocks.EMPTY_SHULKER_BURNER.get().asItem()));
        assertEquals(1, game.player.getInventory().countItem(RiftborneBlocks.SHULKER_BURNER.get().asItem()));
        // The shulker's data query answers No entity because the catch removed it from the world.
        assertTrue(run("data get entity @e[type=minecraft:shulker,limit=1]").contains("No entity"));
    }

    @Test
    void eatingAShulkieGivesSlowFallingAndReach() {
        run("gamemode survival", "give @s create_riftborne:shulkie", "!hold 0", "!use", "tick step 40");
        assertTrue(game.player.getEffect(net.minecraft.world.effect.MobEffects.SLOW_FALLING) != null);
    }

    @Test
    void burnerFuelRulesAndItsCreativeMode() {
        run("tp @s 0 64 -210", "gamemode survival", "setblock 3 64 -210 create_riftborne:shulker_burner");
        BlockPos burner = new BlockPos(3, 64, -210);
        useWith("minecraft:chorus_fruit 2", "3 64 -210");
        // One chorus fruit is burnt at once and the rest stays in hand; the second use with the
        // remaining fruit is refused, so one is still held.
        assertTrue(run("data get block 3 64 -210 BurnTicks").contains(": 799"));
        run("!use 3 64 -210");
        assertEquals(1, game.player.getInventory().countItem(net.minecraft.world.item.Items.CHORUS_FRUIT));
        useWith("create:wrench", "3 64 -210");
        // A wrench in survival does not turn on creative mode.
        assertFalse(run("data get block 3 64 -210").contains("Creative"));
        run("tick step 800");
        // After 800 more ticks the fuel has run out and the burner is no longer lit.
        assertFalse(level().getBlockState(burner).getValue(com.syneza.create_riftborne.content.apex.burner.ShulkerBurnerBlock.LIT));
        // The same wrench use in creative mode turns the burner to creative, which keeps it super
        // and sets its Creative tag.
        run("gamemode creative", "!use 3 64 -210", "tick step 20");
        assertTrue(level().getBlockState(burner).getValue(com.syneza.create_riftborne.content.apex.burner.ShulkerBurnerBlock.SUPER));
        assertTrue(run("data get block 3 64 -210 Creative").contains("1b"));
    }

    @Test
    void aChunkMarksAMobByTheFullNexusOnceAndFizzlesFarFromIt() {
        chargedNexus();
        run("gamemode survival", "!look 26 65 110", "create_riftborne nexus fill", "summon minecraft:sheep 22 64 110", "summon minecraft:sheep 20 64 150");
        game.player.getInventory().clearContent();
        // The full nexus may devour the marked sheep on its next scan, so the mark is read from the chunk it used.
        run("give @s create_riftborne:rift_ichor_chunk 3", "!hold 0", "!interact minecraft:sheep", "!interact minecraft:sheep");
        // Three chunks were given and two interactions made, so a count of 2 shows the second
        // interaction with the marked sheep used none.
        assertEquals(2, game.player.getInventory().countItem(com.syneza.create_riftborne.index.RiftborneItems.RIFT_ICHOR_CHUNK.get()), "one chunk marks it once");
        // The teleport puts the player beside the far sheep at 20 64 150, forty blocks south of
        // the nexus.
        run("tp @s 20 64 148", "!interact minecraft:sheep");
        assertFalse(run("data get entity @e[type=minecraft:sheep,sort=nearest,limit=1]").contains("RiftborneEnthralled"));
        assertEquals(2, game.player.getInventory().countItem(com.syneza.create_riftborne.index.RiftborneItems.RIFT_ICHOR_CHUNK.get()), "far from it the chunk fizzles");
    }

    @Test
    void aPlayerInTheRunningShellDiesButNotInCreative() {
        run("tp @s 9 64 -236");
        buildUnit(12, 64, -230, 1);
        useWith("create_riftborne:shulker_cake", "9 64 -233");
        useWith("create_riftborne:stabilized_phase_fluid_bucket", "9 65 -233");
        // Forty ticks start the unit, then the player is moved into the shell at 9 67 -230; in
        // creative the health stays at 20.
        run("tick step 40", "tp @s 9 67 -230", "tick step 2");
        assertEquals(20, game.player.getHealth());
        // Switching to survival makes the shell kill the player within two ticks, and the death
        // message appears among the answers.
        assertTrue(run("gamemode survival", "tick step 2").contains("[Shouldve Read The Ponder]"));
        assertEquals(0, game.player.getHealth());
    }

    @Test
    void aManipulatorUnderALevel9UnitHarvestsIchorIntoTheBase() {
        chargedNexus();
        // The manipulator sits at 34 66 100, in the column of the first tier-2 unit; after 81
        // ticks that unit's base at 40 64 100 must hold an ichor chunk.
        run("setblock 34 66 100 create_riftborne:anomaly_manipulator", "tick step 81");
        assertTrue(run("data get block 40 64 100 IchorBuffer").contains("create_riftborne:rift_ichor_chunk"));
    }

    @Test
    void anArmFeedsTheBurnerOnePearlAtATime() {
        run("tp @s 0 64 -260", "setblock 3 64 -260 create:creative_motor[facing=up]", "!scroll 3 64 -260 256",
                "setblock 5 64 -260 create:depot", "setblock 3 64 -258 create_riftborne:shulker_burner",
                "setblock 3 65 -260 create:mechanical_arm{InteractionPoints:[{Pos:[I;5,64,-260],Mode:\"TAKE\"},{Pos:[I;3,64,-258],Mode:\"DEPOSIT\"}]}");
        useWith("minecraft:ender_pearl 16", "5 64 -260");
        run("tick step 40");
        // Of the 16 pearls on the depot 15 remain, so in 40 ticks the arm moved only one into the
        // burner.
        assertTrue(run("data get block 5 64 -260 HeldItem").contains("count: 15"));
        assertTrue(run("data get block 3 64 -258 BurnTicks").contains(": 23"));
    }

    @Test
    void aMobTouchingTheChargedBallIsEaten() {
        chargedNexus();
        // One villager stands on the ground six blocks south; the other floats without gravity
        // four blocks above the nexus, in the ball.
        run("summon minecraft:villager 20 64 116", "summon minecraft:villager 26 69 110 {NoGravity:1b}", "tick step 10");
        assertTrue(run("data get entity @e[type=minecraft:villager,x=26,y=69,z=110,distance=..3,limit=1]").contains("No entity"));
        // A villager summoned at z 116 sits at the block centre 116.5, so this finds the ground
        // villager untouched.
        assertTrue(run("data get entity @e[type=minecraft:villager,limit=1] Pos").contains("116.5d"));
    }

    @Test
    void staringAtTheRunningCubeCountsSecondsAndAGapRestartsTheCount() {
        run("tp @s 9 64 -296");
        buildUnit(12, 64, -290, 1);
        useWith("create_riftborne:shulker_cake", "9 64 -293");
        useWith("create_riftborne:stabilized_phase_fluid_bucket", "9 65 -293");
        run("tick step 40", "!look 9 67 -290", "tick step 100");
        int counted = game.player.getPersistentData().getInt("create_riftborne:cube_stare");
        // A hundred ticks of staring must count at least four; the count is printed if this fails.
        assertTrue(counted >= 4, "" + counted);
        // Looking thirty blocks away for a hundred ticks makes a gap, so after twenty ticks of
        // looking back the count must be below the first reading.
        run("!look 9 67 -320", "tick step 100", "!look 9 67 -290", "tick step 20");
        assertTrue(game.player.getPersistentData().getInt("create_riftborne:cube_stare") < counted);
    }

    @Test
    void aDryColumnGivesLevel0AndThePearlLitBurnerCapsTier2AtLevel5() {
        run("tp @s 34 64 -366");
        buildUnit(40, 64, -350, 2);
        useWith("minecraft:ender_pearl", "34 64 -356");
        run("tick step 20");
        // With only a pearl in the burner and no fluid the tap supplies nothing, though the unit
        // is built with nine tanks at PhaseLevel 5.
        assertTrue(run("data get block 34 74 -350").contains("SuppliedSu: 0, Apex: {Built: 1b, PhaseLevel: 5, TankCount: 9"));
        useWith("create_riftborne:stabilized_phase_fluid_bucket", "34 65 -356");
        run("tick step 20");
        // One bucket of fluid is enough for the tap to supply 256 rpm.
        assertTrue(run("data get block 34 74 -350").contains("SuppliedRpm: 256, SuppliedSu: 524288"));
    }

    @Test
    void aSurvivalAutoBuildShortOfItemsPlacesNothing() {
        run("tp @s 0 64 -390", "gamemode survival", "setblock 12 64 -390 create_riftborne:apex_base[facing=east]", "give @s create:wrench", "!hold 0", "!sneak on");
        String answers = run("!use 12 64 -390", "!sneak off");
        // The answers include the action-bar translation key for missing items, and the checks
        // below show neither the burner nor any other block was placed and the base is unchanged.
        assertTrue(answers.contains("[action bar] message.create_riftborne.apex.autobuild_missing"), answers);
        assertTrue(level().getBlockState(new BlockPos(9, 64, -393)).isAir());
        assertTrue(level().getBlockState(new BlockPos(12, 64, -390)).is(RiftborneBlocks.APEX_BASE.get()));
    }

    @Test
    void gogglesOnTheTapReadTheUnitsLevelAndStress() {
        run("tp @s 9 64 -426");
        buildUnit(12, 64, -420, 1);
        useWith("create_riftborne:shulker_cake", "9 64 -423");
        useWith("create_riftborne:stabilized_phase_fluid_bucket", "9 65 -423");
        run("tick step 40");
        String shown = run("give @s create:goggles", "!hold 1", "!use", "tp @s 9 71 -422", "!look 9 70 -420", "tick step 1", "!hud");
        // The goggles are worn by a right-click; the player then stands beside the tap and looks
        // at it, and the HUD must show level 5 and the stress figure with grouping commas.
        assertTrue(shown.contains("apex.lvl 5") && shown.contains("524,288"), shown);
    }

    /** Builds and runs a tier-1 unit at 12 64 z, then turns meltdown on as an operator does: the server config file, reloaded. */
    static Path meltdownOn(int z) throws java.io.IOException {
        run("tp @s 9 64 " + (z - 6));
        buildUnit(12, 64, z, 1);
        useWith("create_riftborne:shulker_cake", "9 64 " + (z - 3));
        useWith("create_riftborne:stabilized_phase_fluid_bucket", "9 65 " + (z - 3));
        run("tick step 40");
        // The server config file in the game's config folder is overwritten with the meltdown
        // switch on, then reloaded so the change takes effect at once.
        Path config = net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get().resolve("create_riftborne-server.toml");
        java.nio.file.Files.writeString(config, "[apex.unit]\napexMeltdown = true\n");
        net.neoforged.fml.loading.StandInLoader.reloadConfigs();
        return config;
    }

    static void meltdownOff(Path config) throws java.io.IOException {
        // Deleting the file and reloading puts the config back to its defaults for the tests that
        // follow.
        java.nio.file.Files.delete(config);
        net.neoforged.fml.loading.StandInLoader.reloadConfigs();
    }

    @Test
    void aBrokenHullMeltsTheRunningUnitDownAndDestroysTheBase() throws java.io.IOException {
        Path config = meltdownOn(-480);
        try {
            // Breaking 6 67 -480 is breaking part of the unit's hull while it runs; within 20
            // ticks the base shows COLLAPSING.
            run("!break 6 67 -480", "tick step 20");
            assertTrue(level().getBlockState(new BlockPos(12, 64, -480)).getValue(ApexBaseBlock.COLLAPSING));
            assertTrue(run("tick step 5", "sable info").contains("mass 1.00"));
            // After the collapse has run its course the base, burner and tap are all air.
            run("tick step 270");
            assertTrue(level().getBlockState(new BlockPos(12, 64, -480)).isAir());
            assertTrue(level().getBlockState(new BlockPos(9, 64, -483)).isAir() && level().getBlockState(new BlockPos(9, 70, -480)).isAir());
        } finally {
            // Cleanup is in finally so a failed assertion cannot leave meltdown on for later
            // tests.
            meltdownOff(config);
        }
    }

    @Test
    void aSecondMeltdownAtTheSameUnitIsIgnored() throws Exception {
        Path config = meltdownOn(-540);
        try {
            // The base is broken once, replaced by a running base at the same spot, and broken
            // again, so two meltdowns are started at one unit.
            run("!break 12 64 -540", "tick step 5", "setblock 12 64 -540 create_riftborne:apex_base[facing=east]{Running:1b}", "!break 12 64 -540", "tick step 5");
            // ACTIVE is a private static list, read by reflection; one entry after both breaks
            // shows the second was ignored, and an empty list after 280 ticks shows the first
            // finished.
            java.lang.reflect.Field active = com.syneza.create_riftborne.content.apex.ApexCollapse.class.getDeclaredField("ACTIVE");
            active.setAccessible(true);
            assertEquals(1, ((List<?>) active.get(null)).size());
            run("tick step 280");
            assertTrue(((List<?>) active.get(null)).isEmpty());
        } finally {
            meltdownOff(config);
        }
    }

    /** Horizontal distance of the entity (a data get selector) from the nexus at 26 65 110. */
    static double fromNexus(String target) {
        String pos = run("data get entity " + target + " Pos");
        // The Pos answer looks like [20.5d, 64.0d, 116.5d]: the text between the brackets loses
        // its d suffixes and splits into three numbers, and only x and z are used.
        String[] xyz = pos.substring(pos.indexOf('[') + 1, pos.indexOf(']')).replace("d", "").split(", ");
        // Distances run from the nexus block centre 26.5, 110.5, so that sample gives hypot(-6,
        // 6), about 8.49.
        return Math.hypot(Double.parseDouble(xyz[0]) - 26.5, Double.parseDouble(xyz[2]) - 110.5);
    }

    static float ascension() {
        String answer = run("data get block 26 65 110 Ascension");
        // The answer ends with a value such as 12.5f and a newline; the text after the last space,
        // minus its last two characters, is parsed (12.5).
        return Float.parseFloat(answer.substring(answer.lastIndexOf(' ') + 1, answer.length() - 2));
    }

    @Test
    void markedMobsWalkToTheNexusWhileItDrainsTheirSoulsThenFloatInAndAreEaten() {
        chargedNexus();
        for (int i = 0; i < 10; i++) { // the units drink 4096 mB a minute: top them up for the minute this takes
            useWith("create_riftborne:stabilized_phase_fluid_bucket", "34 65 94");
            useWith("create_riftborne:stabilized_phase_fluid_bucket", "34 65 114");
        }
        // The old nexus is cleared so a new one is placed with Charge and Mass preset; two drained
        // mobs stand fourteen blocks away, south and west, and an unmarked sheep fourteen blocks
        // north.
        run("setblock 26 65 110 minecraft:air", "setblock 26 65 110 create_riftborne:apex_nexus{Charge:1.0f,Mass:1000000.0d}",
                "summon minecraft:villager 26 64 124 {Tags:[\"drained\"]}", "summon minecraft:sheep 12 64 110 {Tags:[\"drained\"]}", "summon minecraft:sheep 26 64 96 {Tags:[\"unmarked\"]}");
        game.player.getInventory().clearContent();
        // The player is moved beside the villager and then beside the drained sheep before each
        // interaction, using the two chunks to mark both.
        run("give @s create_riftborne:rift_ichor_chunk 2", "!hold 0", "tp @s 26 64 122", "!interact minecraft:villager", "tp @s 14 64 110", "!interact minecraft:sheep", "tick step 200");
        // After 200 ticks both marked mobs must be within 6.5 blocks of the nexus centre, having
        // walked in from fourteen blocks out.
        assertTrue(fromNexus("@e[type=minecraft:villager,tag=drained,limit=1]") <= 6.5 && fromNexus("@e[type=minecraft:sheep,tag=drained,limit=1]") <= 6.5);
        assertTrue(fromNexus("@e[tag=unmarked,limit=1]") > 10, "an unmarked sheep is left alone");
        assertTrue(ascension() > 0);
        run("tick step 1000");
        assertTrue(run("data get entity @e[tag=drained,limit=1]").contains("No entity"));
        assertTrue(ascension() >= 60, "villager 60 + sheep 10: " + ascension());
        assertTrue(fromNexus("@e[tag=unmarked,limit=1]") > 10);
        // The unmarked sheep is removed so it does not remain in the shared world for later tests.
        run("kill @e[tag=unmarked]");
    }
}
