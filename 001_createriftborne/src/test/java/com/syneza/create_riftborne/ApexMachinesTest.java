/*
 * The jobs of the A.P.E.X. unit, its machines and the JEI plugin, run in the stand-in game as the
 * start joins the mods.
 */
package com.syneza.create_riftborne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syneza.create_riftborne.content.field.AbstractFieldBlockEntity;
import com.syneza.create_riftborne.index.RiftborneItems;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.loading.StandInGame;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApexMachinesTest {
    static StandInGame game;
    static final String FUEL = "Tank:{Fluid:{id:\"create_riftborne:stabilized_phase_fluid\",amount:%d}}";

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = StandInGame.start(dir);
    }

    @BeforeEach
    void emptyHandsInCreative() {
        game.player.getInventory().clearContent();
        game.run("gamemode creative");
        game.run("tp @s 0.5 64 0.5");
        game.run("!sneak off");
        game.run("!hold 0");
    }

    /** Runs the lines, then answers the last one's value: what follows "data:" in a data get answer. */
    static String run(String... lines) {
        List<String> answer = List.of();
        for (String line : lines) answer = game.run(line);
        String last = answer.isEmpty() ? "" : answer.getLast();
        return last.contains("data: ") ? last.substring(last.indexOf("data: ") + 6) : last;
    }

    /** Assembles the box into a ship and answers its plot block (x y z) and number. */
    static String[] assemble(String box) {
        String answer = String.join("\n", game.run("sable assemble " + box));
        Matcher m = Pattern.compile("sub-level (\\d+) .*plot block (-?\\d+) (-?\\d+) (-?\\d+)").matcher(answer);
        assertTrue(m.find(), answer);
        return new String[]{m.group(2), m.group(3), m.group(4), m.group(1), answer};
    }

    static String at(String[] plot, int dx, int dy, int dz) {
        return (Integer.parseInt(plot[0]) + dx) + " " + (Integer.parseInt(plot[1]) + dy) + " " + (Integer.parseInt(plot[2]) + dz);
    }

    /** The ship's velocity along the axis (0 x, 1 y, 2 z) from its sable info. */
    static double v(String shipInfo, int axis) {
        Matcher m = Pattern.compile("velocity (-?[\\d.]+) (-?[\\d.]+) (-?[\\d.]+)").matcher(shipInfo);
        assertTrue(m.find(), shipInfo);
        return Double.parseDouble(m.group(axis + 1));
    }

    // Job 44: JEI's lookup of an iron block shows the Nexus Conversion recipe with the Nexus as catalyst; nothing makes a poppy.
    @Test
    void jeiShowsTheNexusConversionsWithTheNexusAsCatalyst() {
        assertTrue(game.run("!jei minecraft:iron_block").contains(
                "[jei] create_riftborne:nexus_conversion: [minecraft:poppy] -> [minecraft:iron_block], catalysts [create_riftborne:apex_nexus]"));
        assertEquals(1, game.run("!jei minecraft:poppy").size());
    }

    // Job 27 and its error paths: no player, not a nexus.
    @Test
    void nexusFillFillsTheNexusLookedAtAndRefusesOtherwise() {
        assertEquals("That block is not an A.P.E.X. Nexus.", run("setblock -4 64 0 minecraft:stone", "!look -4 64 0", "create_riftborne nexus fill"));
        assertEquals("Nexus filled, but it is NOT active yet (it still needs its base and two level-9 units to charge).",
                run("setblock -4 64 0 create_riftborne:apex_nexus", "!look -4 64 0", "create_riftborne nexus fill"));
        assertEquals("1000.0f", run("data get block -4 64 0 Ascension"));
        assertEquals("Run this as a player, looking at an A.P.E.X. Nexus.", run("summon minecraft:sheep -6 64 3", "execute as @e[type=minecraft:sheep,limit=1] run create_riftborne nexus fill"));
        run("kill @e[type=minecraft:sheep]");
    }

    // Job 28: Slowness by cores carried, capped at IV; creative players carry freely.
    @Test
    void heavyCoresSlowSurvivalPlayersByCount() {
        run("give @s create_riftborne:primordial_heavy_core 2", "tick step 10");
        assertNull(game.player.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
        run("gamemode survival", "tick step 10");
        assertEquals(1, game.player.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        run("give @s create_riftborne:primordial_heavy_core 6", "tick step 10");
        assertEquals(3, game.player.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        game.player.getInventory().clearContent();
        run("tick step 30");
        assertNull(game.player.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
    }

    // Job 29, 30 and 35: a field pays a second ahead from its tank by zone and speed; water, a slow shaft and redstone.
    @Test
    void fieldPaysForItsZoneBySpeedAndStopsOnRedstone() {
        run("setblock 10 70 5 create_riftborne:stasis_field[facing=north]{" + FUEL.formatted(4000) + "}",
                "setblock 10 70 6 create:creative_motor[facing=north]", "!scroll 10 70 6 256", "!scroll 10 70 5 15", "!scroll 10 70 5 15 1", "tick step 21");
        assertEquals("2b", run("data get block 10 70 5 Status"));
        assertEquals("30", run("data get block 10 70 5 Consumption")); // round(4 + 16*16*16*0.0064)
        int before = Integer.parseInt(run("data get block 10 70 5 Tank.Fluid.amount"));
        assertEquals(before - 30, Integer.parseInt(run("tick step 20", "data get block 10 70 5 Tank.Fluid.amount")));
        assertEquals("true", game.player.level().getBlockState(new BlockPos(10, 70, 5)).getValues().entrySet().stream()
                .filter(e -> e.getKey().getName().equals("active")).findFirst().orElseThrow().getValue().toString());
        AbstractFieldBlockEntity field = (AbstractFieldBlockEntity) game.player.level().getBlockEntity(new BlockPos(10, 70, 5));
        assertEquals(0, field.getFluidHandler().fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE));

        run("!scroll 10 70 6 32", "!scroll 10 70 5 3", "!scroll 10 70 5 1 1", "tick step 2");
        assertEquals("2", run("data get block 10 70 5 Consumption")); // round((4 + 4*4*2*0.0064) * 0.5)
        assertEquals("4", run("data get block 10 70 5 ScrollValue"));
        assertEquals("2", run("data get block 10 70 5 ZoneLength"));
        run("!scroll 10 70 6 16", "tick step 2");
        assertEquals("0b", run("data get block 10 70 5 Status"));
        String tank = run("!scroll 10 70 6 256", "setblock 9 70 5 minecraft:lever[powered=true]", "tick step 25", "data get block 10 70 5 Tank.Fluid.amount");
        assertEquals("3b", run("data get block 10 70 5 Status"));
        assertEquals(tank, run("tick step 25", "data get block 10 70 5 Tank.Fluid.amount"));
        assertEquals("1b", run("setblock 9 70 5 minecraft:air", "setblock 10 70 5 minecraft:air", "setblock 10 70 5 create_riftborne:stasis_field[facing=north]{" + FUEL.formatted(1) + "}",
                "tick step 2", "data get block 10 70 5 Status"));
    }

    // Job 31 and 35: a stasis field holds a ship in its zone, awards gotcha, and its comparator reads 15; the wrench flips friction.
    @Test
    void stasisFieldHoldsAShipAndTellsTheComparator() {
        run("setblock -10 70 5 create_riftborne:stasis_field[facing=north]{ScrollValue:4,ZoneLength:4," + FUEL.formatted(4000) + "}",
                "setblock -10 70 6 create:creative_motor[facing=north]{ScrollValue:256}", "setblock -9 69 5 minecraft:stone",
                "setblock -9 70 5 minecraft:comparator[facing=west]", "fill -10 71 1 -9 71 2 minecraft:stone");
        String[] ship = assemble("-10 71 1 -9 71 2");
        String info = run("tick step 20", "sable info " + ship[3]);
        assertEquals(0, v(info, 1), 0.01, info);
        assertEquals("15", run("data get block -9 70 5 OutputSignal"));
        assertEquals("1", run("data get block -10 70 5 Held"));
        assertTrue(game.player.getAdvancements().isDone(game.server.getAdvancements().get(ResourceLocation.parse("create_riftborne:gotcha"))));
        assertEquals("0b", run("give @s create:wrench", "!use -10 70 5 south", "data get block -10 70 5 Friction"));
    }

    // Job 32 and 33: the lens unlocks once (a second is refused and kept); then mobs float held in the zone.
    @Test
    void spatialLensUnlocksOnceAndLetsTheStasisHoldMobs() {
        run("setblock 0 70 25 create_riftborne:stasis_field[facing=west]{ScrollValue:4,ZoneLength:4," + FUEL.formatted(4000) + "}",
                "setblock 1 70 25 create:creative_motor[facing=west]{ScrollValue:256}", "gamemode survival", "give @s create_riftborne:spatial_lens 2", "!use 0 70 25 up", "!use 0 70 25 up");
        assertEquals(1, game.player.getInventory().countItem(RiftborneItems.SPATIAL_LENS.get()));
        assertEquals("1b", run("data get block 0 70 25 FlightUpgrade"));
        String sheep = run("summon minecraft:sheep -4 70 25", "tick step 10", "data get entity @e[type=minecraft:sheep,limit=1] NoGravity");
        assertEquals("1b", sheep);
        assertEquals("1", run("data get block 0 70 25 Entities"));
        run("tp @e[type=minecraft:sheep] -4 70 12", "tick step 6");
        assertEquals("0b", run("data get entity @e[type=minecraft:sheep,limit=1] NoGravity"));
        run("kill @e[type=minecraft:sheep]");

        run("tp @s -3.5 70 25.5", "tick step 2");
        assertTrue(game.player.getAbilities().mayfly);
        run("tp @s 0.5 64 0.5", "tick step 5");
        assertFalse(game.player.getAbilities().mayfly);
        // Flight that another source gave is not the field's to take on leaving.
        game.player.getAbilities().mayfly = true;
        run("tp @s -3.5 70 25.5", "tick step 2", "tp @s 0.5 64 0.5", "tick step 5");
        assertTrue(game.player.getAbilities().mayfly);
        game.player.getAbilities().mayfly = false;
    }

    static long ripplesAt(int x, int y, int z) {
        return com.syneza.create_riftborne.content.field.ClientFieldShimmers.ripples().stream().filter(r -> r.field().equals(new BlockPos(x, y, z))).count();
    }

    // Job 36: a ship's contact with a field ripples on the client; the dev impact test only with the dev tools.
    @Test
    void contactsRippleAndTheImpactTestNeedsDevTools() {
        run("setblock -14 70 -5 create_riftborne:stasis_field[facing=north]{ScrollValue:4,ZoneLength:4," + FUEL.formatted(4000) + "}",
                "setblock -14 70 -4 create:creative_motor[facing=north]{ScrollValue:256}", "tick step 2");
        long ripples = ripplesAt(-14, 70, -5);
        var test = new com.syneza.create_riftborne.network.FieldImpactTestPayload(new BlockPos(-14, 70, -5), new net.minecraft.world.phys.Vec3(0.5, 0.5, -3), net.minecraft.core.Direction.NORTH);
        boolean launch = CreateRiftborne.DEV_TOOLS; // this class runs as a production launch (the tuner's dev launch: ClientTest)
        try {
            CreateRiftborne.DEV_TOOLS = false;
            net.neoforged.neoforge.network.registration.NetworkRegistry.sendToServer(test);
            run("tick step 1");
            assertEquals(ripples, ripplesAt(-14, 70, -5));
            CreateRiftborne.DEV_TOOLS = true;
            net.neoforged.neoforge.network.registration.NetworkRegistry.sendToServer(test);
            run("tick step 1");
            assertEquals(ripples + 1, ripplesAt(-14, 70, -5));
        } finally {
            CreateRiftborne.DEV_TOOLS = launch;
        }
        run("fill -14 72 -12 -13 72 -11 minecraft:stone");
        assemble("-14 72 -12 -13 72 -11");
        run("tick step 20");
        assertTrue(ripplesAt(-14, 70, -5) > ripples + 1);
    }

    // Job 34: a repulsor pushes a ship out from its zone's centre.
    @Test
    void repulsorPushesShipsOutOfItsZone() {
        run("setblock 20 75 0 create_riftborne:repulsor_field[facing=up]{ScrollValue:4,ZoneLength:4," + FUEL.formatted(4000) + "}",
                "setblock 20 74 0 create:creative_motor[facing=up]{ScrollValue:256}", "fill 20 78 0 21 78 1 minecraft:stone");
        String[] ship = assemble("20 78 0 21 78 1");
        String info = run("tick step 3", "sable info " + ship[3]);
        assertTrue(v(info, 0) > 0.5 && v(info, 2) > 0.5, info); // out of the zone's centre at 20.5 79.5 0.5
        assertEquals("1b", run("give @s create:wrench", "!use 20 75 0 north", "data get block 20 75 0 UpwardOnly")); // out -> forward
        game.player.getInventory().clearContent();

        run("setblock 25 70 -10 create_riftborne:repulsor_field[facing=north]{ScrollValue:4,ZoneLength:4," + FUEL.formatted(4000) + "}",
                "setblock 25 70 -9 create:creative_motor[facing=north]{ScrollValue:256}", "give @s create_riftborne:spatial_lens", "!use 25 70 -10 up",
                "summon minecraft:sheep 25 70 -13", "tick step 3");
        assertTrue(game.player.level().getEntitiesOfClass(net.minecraft.world.entity.animal.Sheep.class, new net.minecraft.world.phys.AABB(15, 60, -25, 35, 80, 0))
                .getFirst().getDeltaMovement().lengthSqr() > 0.01);
        run("kill @e[type=minecraft:sheep]");
    }

    // Job 37: a core on a ship lifts it by shaft speed against gravity; off a ship nothing is drained.
    @Test
    void stasisCoreHoversAShipByShaftSpeed() {
        run("tp @s -9 64 15", "fill -10 85 20 -8 85 22 minecraft:stone", "setblock -9 86 21 create_riftborne:stasis_core[facing=north]{" + FUEL.formatted(4000) + "}",
                "setblock -9 86 22 create:creative_motor[facing=north]{ScrollValue:256}");
        String[] ship = assemble("-10 85 20 -8 86 22");
        String info = run("tick step 21", "sable info " + ship[3]);
        assertEquals(0, v(info, 1), 0.01, info);
        String core = at(ship, 0, 1, 0);
        assertEquals("3b", run("data get block " + core + " Status"));
        assertEquals("100", run("data get block " + core + " Percent"));
        assertEquals("3992", run("data get block " + core + " Tank.Fluid.amount"));
        info = run("!scroll " + at(ship, 0, 1, 1) + " 128", "tick step 20", "sable info " + ship[3]);
        assertTrue(v(info, 1) < -0.5 && v(info, 1) > -5, info);
        assertEquals("50", run("data get block " + core + " Percent"));
        assertTrue(game.player.getAdvancements().isDone(game.server.getAdvancements().get(ResourceLocation.parse("create_riftborne:lighter_than_air"))));

        run("setblock -12 70 28 create_riftborne:stasis_core[facing=north]{" + FUEL.formatted(4000) + "}", "setblock -12 70 29 create:creative_motor[facing=north]{ScrollValue:256}", "tick step 21");
        assertEquals("0b", run("data get block -12 70 28 Status"));
        assertEquals("4000", run("data get block -12 70 28 Tank.Fluid.amount"));
    }

    // Job 38: the wrench and a sneaking empty hand both flip the core's friction, which is saved.
    @Test
    void coreFrictionFlipsByWrenchAndBySneakingHand() {
        run("setblock -14 64 -14 create_riftborne:stasis_core[facing=north]", "give @s create:wrench", "!use -14 64 -14 up");
        assertEquals("0b", run("data get block -14 64 -14 Friction"));
        assertEquals("1b", run("!hold 1", "!sneak on", "!use -14 64 -14 up", "data get block -14 64 -14 Friction"));
    }

    // Job 39 and 40: a hauler draws items in, phasing walled ones for 3 mB; a full buffer or redstone leaves them.
    @Test
    void haulerPullsItemsAndPaysToPhaseThroughWalls() {
        run("setblock 5 64 -12 create_riftborne:hauler[facing=north]{" + FUEL.formatted(100) + "}", "setblock 5 64 -13 create:creative_motor[facing=south]{ScrollValue:256}",
                "setblock 5 64 -10 minecraft:stone", "setblock 5 65 -10 minecraft:stone", "summon minecraft:item 5 64 -8 {Item:{id:\"minecraft:diamond\",count:3}}", "tick step 40");
        assertEquals("{Items: [{id: \"minecraft:diamond\", count: 3, Slot: 0}], Size: 1}", run("data get block 5 64 -12 Buffer"));
        assertEquals("97", run("data get block 5 64 -12 Tank.Fluid.amount"));
        run("summon minecraft:item 5 64 -8 {Item:{id:\"minecraft:stick\",count:3}}", "tick step 40");
        assertEquals("97", run("data get block 5 64 -12 Tank.Fluid.amount"));
        run("kill @e[type=minecraft:item]", "setblock 15 64 -12 create_riftborne:hauler[facing=north]{" + FUEL.formatted(2) + "}", "setblock 15 64 -13 create:creative_motor[facing=south]{ScrollValue:256}",
                "setblock 15 64 -10 minecraft:stone", "setblock 15 65 -10 minecraft:stone", "summon minecraft:item 15 64 -8 {Item:{id:\"minecraft:diamond\",count:3}}", "tick step 20");
        assertEquals("2", run("data get block 15 64 -12 Tank.Fluid.amount")); // short of 3 mB: left behind the wall
        assertEquals("{Items: [], Size: 1}", run("data get block 15 64 -12 Buffer"));
        assertEquals("1b", run("give @s create:wrench", "!use 5 64 -12 up", "data get block 5 64 -12 Sphere"));
        assertEquals("1b", run("setblock 6 64 -12 minecraft:lever[powered=true]", "tick step 2", "data get block 5 64 -12 Powered"));
        run("kill @e[type=minecraft:item]");
    }

    // Job 41 and 42: a rising edge dashes the ship for 10 + 5·strength mB, then a cooldown; fuel by bucket, strength by panel.
    @Test
    void pulseDriveDashesOnARisingEdgeWithCostAndCooldown() {
        run("tp @s 11 64 15", "fill 10 90 20 12 90 22 minecraft:stone", "setblock 11 91 21 create_riftborne:pulse_drive[facing=north]{ScrollValue:5}",
                "setblock 12 91 21 minecraft:lever");
        String[] ship = assemble("10 90 20 12 91 22");
        String drive = at(ship, 0, 1, 0), lever = at(ship, 1, 1, 0);
        run("simulated lock " + ship[3], "give @s create_riftborne:stabilized_phase_fluid_bucket", "!use " + drive + " up");
        assertEquals("1000", run("data get block " + drive + " Tank.Fluid.amount"));
        run("!hold 1", "!use " + lever + " up", "tick step 1");
        assertEquals("965", run("data get block " + drive + " Tank.Fluid.amount"));
        assertTrue(game.player.getAdvancements().isDone(game.server.getAdvancements().get(ResourceLocation.parse("create_riftborne:afterburner"))));
        assertTrue(run("data get block " + drive + " Cooldown").matches("2[0-4]"));
        run("!use " + lever + " up", "!use " + lever + " up", "tick step 1");
        assertEquals("965", run("data get block " + drive + " Tank.Fluid.amount")); // cooling down
        run("tick step 25", "!scroll " + drive + " 9", "!use " + lever + " up", "!use " + lever + " up", "tick step 1");
        assertEquals("905", run("data get block " + drive + " Tank.Fluid.amount")); // 10 + 5·10
        run("simulated unlock " + ship[3], "tick step 30", "!use " + lever + " up", "!use " + lever + " up", "tick step 1");
        String info = run("sable info " + ship[3]);
        assertTrue(v(info, 2) > 10, info); // 6·10 b/s south, away from the north-facing exhaust
    }

    // Rules of 37 and 41: the core takes the faster of its back and bottom shafts; a drive short of fuel spends nothing,
    // the creative drive needs none, and a drive off a ship goes nowhere fast.
    @Test
    void coreTakesTheFasterShaftAndDrivesPayOnlyWhenTheyCan() {
        run("setblock -14 70 10 create_riftborne:stasis_core[facing=north]", "setblock -14 69 10 create:creative_motor[facing=up]{ScrollValue:128}", "tick step 25");
        assertEquals(com.syneza.create_riftborne.content.stasis_core.StasisCoreBlock.Input.BOTTOM,
                game.player.level().getBlockState(new BlockPos(-14, 70, 10)).getValue(com.syneza.create_riftborne.content.stasis_core.StasisCoreBlock.INPUT));
        assertEquals("128.0f", run("data get block -14 70 10 Speed"));

        run("setblock 14 64 5 create_riftborne:pulse_drive[facing=north]{ScrollValue:5," + FUEL.formatted(34) + "}", "setblock 15 64 5 minecraft:lever", "!use 15 64 5 up", "tick step 1");
        assertEquals("34", run("data get block 14 64 5 Tank.Fluid.amount"));
        assertEquals("0", run("data get block 14 64 5 Cooldown"));
        run("setblock 14 64 8 create_riftborne:creative_pulse_drive[facing=north]{ScrollValue:5}", "setblock 15 64 8 minecraft:redstone_block");
        assertTrue(run("data get block 14 64 8 Cooldown").matches("2[0-5]"));
        assertTrue(game.player.getAdvancements().isDone(game.server.getAdvancements().get(ResourceLocation.parse("create_riftborne:going_nowhere_fast"))));
    }

    // Rules of 43: below 32 RPM or short of the block's mass the loom prints nothing and pays nothing.
    @Test
    void loomPrintsNothingSlowOrShortOfMass() {
        run("setblock 8 64 -5 create_riftborne:matter_loom[facing=north]{Reservoir:0.5d,Filter:{id:\"minecraft:stone\",count:1}}",
                "setblock 8 64 -4 create:creative_motor[facing=north]{ScrollValue:64}", "tick step 30");
        assertEquals("[]", run("data get block 8 64 -5 Output.Items"));
        assertEquals("0.5d", run("data get block 8 64 -5 Reservoir"));
        run("!scroll 8 64 -4 16", "setblock 8 64 -5 minecraft:air", "setblock 8 64 -5 create_riftborne:matter_loom[facing=north]{Reservoir:10.0d,Filter:{id:\"minecraft:stone\",count:1}}",
                "tick step 30");
        assertEquals("[]", run("data get block 8 64 -5 Output.Items"));
        assertEquals("0", run("data get block 8 64 -5 PrintTimer"));
    }

    // Job 43: Primordium in, a stone filter, 64 RPM: one stone every 10 ticks, each paying its mass; a non-creatable filter is refused.
    @Test
    void matterLoomPrintsItsFilterBlockFromPrimordium() {
        run("setblock 5 64 -5 create_riftborne:matter_loom[facing=north]", "setblock 5 64 -4 create:creative_motor[facing=north]{ScrollValue:64}",
                "gamemode survival", "give @s minecraft:stone", "give @s create_riftborne:primordium 2", "give @s minecraft:iron_block", "!use 5 64 -5 north", "!hold 2", "!use 5 64 -5 north");
        assertEquals("{id: \"minecraft:stone\", count: 1}", run("data get block 5 64 -5 Filter"));
        run("!hold 1", "!use 5 64 -5 north", "tick step 30");
        assertEquals(1, game.player.getInventory().countItem(RiftborneItems.PRIMORDIUM.get()));
        assertEquals("[{id: \"minecraft:stone\", count: 3, Slot: 0}]", run("data get block 5 64 -5 Output.Items"));
        assertEquals("899997.0d", run("data get block 5 64 -5 Reservoir"));
    }

    // Job 45: the mod's Mysterious Item Conversion pairs show in Create's tab (job 46, Deploying first for the Noctite Ingot: ClientTest).
    @Test
    void jeiShowsTheModsMysteriousConversions() {
        assertTrue(game.run("!jei create_riftborne:primordium").contains(
                "[jei] create:mystery_conversion: [create_riftborne:apex_nexus] -> [create_riftborne:primordium], catalysts []"));
        assertTrue(game.run("!jei create_riftborne:shulker_burner").contains(
                "[jei] create:mystery_conversion: [create_riftborne:empty_shulker_burner] -> [create_riftborne:shulker_burner], catalysts []"));
    }
}
