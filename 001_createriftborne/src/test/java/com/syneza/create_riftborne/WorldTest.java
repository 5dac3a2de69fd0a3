/*
 * The world parts' jobs (slipgates, phase blight, phase fluid, the Rift and its anomalies, drops and the
 * enchantments, the corrupted enderman), run in the stand-in game as the start joins the mods: placed,
 * powered, filled and used as the player does it, time let pass, the result read back.
 */
package com.syneza.create_riftborne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syneza.create_riftborne.config.RiftborneClientConfig;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.phase_blight.PhaseBlight;
import com.syneza.create_riftborne.content.phase_blight.PhaseBlightClient;
import com.syneza.create_riftborne.content.slipgate.SlipgateForceLoader;
import com.syneza.create_riftborne.content.tether_winch.TetherHud;
import com.syneza.create_riftborne.content.phase_sticker.PhaseStickerBlock;
import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.index.RiftborneEntities;
import com.syneza.create_riftborne.index.RiftborneItems;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import foundry.veil.api.client.render.VeilRenderSystem;
import foundry.veil.api.client.render.post.PostProcessingManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.fml.loading.StandInGame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorldTest {
    /**
     * One running game serves the whole class. Anything a test leaves behind, such as placed
     * blocks, anomalies, config values or the player's position, is still there for the next test.
     */
    static StandInGame game;
    /**
     * The folder is kept so that the last test can stop the game and start it again on the same
     * saved world.
     */
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path folder) {
        // JUnit creates the @TempDir folder once for the static @BeforeAll and deletes it after
        // the class, so the world never outlives the run.
        dir = folder;
        game = StandInGame.start(dir);
    }

    @BeforeEach
    void emptyHands() {
        // Every test starts with an empty inventory, slot 0 selected and zero blight. Assertions
        // that count held items or read blight rely on this.
        game.player.getInventory().clearContent();
        game.run("!hold 0");
        game.run("create_riftborne blight clear");
    }

    /** A gate on a creative motor turning at {@code rpm}, keyed by {@code owner} and the diamond/{@code last} frequency pair. */
    private static void gate(int x, int z, boolean receiver, UUID owner, String last, int rpm) {
        // The UUID is split into its two 64-bit halves so it can be written as the four-int array
        // the Owner tag takes.
        long m = owner.getMostSignificantBits(), l = owner.getLeastSignificantBits();
        game.run("setblock " + x + " 63 " + z + " create:creative_motor[facing=up]");
        // Each half goes out high word first: (int) (m >> 32) keeps the upper 32 bits and (int) m
        // keeps the lower 32. For example, m = 0x0000000100000002 gives 1 and then 2.
        game.run("setblock " + x + " 64 " + z + " create_riftborne:item_slipgate[receiver=" + receiver + "]{FrequencyFirst:{id:\"minecraft:diamond\",count:1},"
                + "FrequencyLast:{id:\"minecraft:" + last + "\",count:1},Owner:[I;" + (int) (m >> 32) + "," + (int) m + "," + (int) (l >> 32) + "," + (int) l + "]}");
        // Scrolling the motor sets its speed. Gates built here with different rpm values let a
        // test compare a faster end with a slower one.
        game.run("!scroll " + x + " 63 " + z + " " + rpm);
    }

    /**
     * The tag is the block entity's full save data. getBlockEntity returns null where no block
     * entity stands, so calling this on an empty spot throws a NullPointerException.
     */
    private static CompoundTag data(int x, int y, int z) {
        ServerLevel level = game.server.overworld();
        return level.getBlockEntity(new BlockPos(x, y, z)).saveWithFullMetadata(level.registryAccess());
    }

    private static float blight() {
        // CompoundTag.getFloat returns 0 when the key is missing, so a player who has never had
        // blight reads as 0.
        return game.player.getPersistentData().getFloat(PhaseBlight.BLIGHT_KEY);
    }

    @Test
    void itemSlipgateSendsTheStackToItsReceiverForFuel() {
        // The sender and the receiver are 20 blocks apart on x. They share the owner, the
        // diamond/coal frequency and 128 RPM.
        gate(0, 5, false, game.player.getUUID(), "coal", 128);
        gate(20, 5, true, game.player.getUUID(), "coal", 128);
        game.run("give @s create_riftborne:stabilized_phase_fluid_bucket");
        // Using the bucket on the gate's north face fills its tank with 1000 mB of fuel before any
        // cargo arrives.
        game.run("!use 0 64 5 north");
        game.run("give @s minecraft:cobblestone 8");
        // give puts the cobblestone in slot 1 because the bucket's leftover is still in slot 0.
        game.run("!hold 1");
        game.run("!use 0 64 5 up");
        assertEquals(1000, data(0, 64, 5).getCompound("Tank").getCompound("Fluid").getInt("amount"));
        // 120 ticks is enough time for the whole stack to cross to the receiver.
        game.run("tick step 120");
        assertEquals(8, data(20, 64, 5).getCompound("HeldItem").getInt("count"));
        // The tank ends 8 mB down after the 8 items were sent.
        assertEquals(992, data(0, 64, 5).getCompound("Tank").getCompound("Fluid").getInt("amount"), "1 + 20/128 per item");
    }

    @Test
    void slipgatesPairOnlyByOwnerAndBothFrequenciesAndNeedFuel() {
        // This sender's only same-frequency receiver belongs to a random UUID, so the owner check
        // alone should leave it without a partner.
        gate(-20, -6, false, game.player.getUUID(), "gold_ingot", 128);
        gate(-20, -12, true, UUID.randomUUID(), "gold_ingot", 128);             // another owner's receiver
        // The two receivers share the player's owner and the iron_ingot frequency. The gold sender
        // does not match them; they are there to show what happens when two live receivers claim
        // one channel.
        gate(-14, -12, true, game.player.getUUID(), "iron_ingot", 128);
        gate(-8, -12, true, game.player.getUUID(), "iron_ingot", 128);   // a second live receiver
        // A gate placed without block data has no frequency items.
        game.run("setblock -2 63 -6 create:creative_motor[facing=up]");
        game.run("setblock -2 64 -6 create_riftborne:item_slipgate");   // no frequency
        game.run("!scroll -2 63 -6 128");
        // Each sender gets four cobblestone so it has something to send.
        for (String pos : new String[] {"-20 64 -6", "-2 64 -6"}) {
            game.run("give @s minecraft:cobblestone 4");
            game.run("!use " + pos + " up");
        }
        game.run("tick step 5");
        assertEquals(3, data(-20, 64, -6).getByte("Status"), "no receiver of this owner");
        assertEquals(2, data(-2, 64, -6).getByte("Status"), "no frequency");
        // The assertion accepts status 8 on either receiver, because it does not fix which one of
        // the pair ends up in conflict.
        assertTrue(data(-8, 64, -12).getByte("Status") == 8 || data(-14, 64, -12).getByte("Status") == 8, "one receiver conflicts");
        // With its own receiver, a gate with an empty tank waits for fuel and keeps the stack.
        gate(-26, -12, true, game.player.getUUID(), "gold_ingot", 128);
        game.run("tick step 120");
        assertEquals(4, data(-20, 64, -6).getByte("Status"), "an empty tank");
        assertEquals(4, data(-20, 64, -6).getCompound("HeldItem").getInt("count"), "the stack stays");
    }

    @Test
    void blightCommandSetsAndClearsAndTheStewEatsIt() {
        // 0.8: below the jitter threshold (0.85), so no hop answers too; above nausea's (0.7).
        assertEquals(List.of("Set Phase Blight to 80% for 1 player(s)"), game.run("create_riftborne blight set 0.8"));
        // The value 2 is rejected by the command's float argument, whose maximum is 1.0. The
        // earlier 0.8 stays in force.
        assertTrue(game.run("create_riftborne blight set 2").getFirst().startsWith("Float must not be more than 1.0, found 2.0"));
        assertTrue(game.player.getEffect(MobEffects.CONFUSION) != null);
        // The @s form clears blight the same way as the bare clear run before each test.
        assertEquals(List.of("Set Phase Blight to 0% for 1 player(s)"), game.run("create_riftborne blight clear @s"));
        assertEquals(0f, blight());
        assertTrue(game.player.getEffect(MobEffects.CONFUSION) == null, "clear lifts the nausea");
        game.run("create_riftborne blight set 0.8");
        float before = blight();
        game.run("give @s create_riftborne:phasing_stew");
        // The stew is in slot 0, the selected slot, so a plain use eats it.
        game.run("!use");
        game.run("tick step 40");
        // Idle decay of 1/1200 a tick removes only about 0.033 over 40 ticks. A fall of more than
        // 0.45 must therefore come from the stew.
        assertTrue(blight() < before - 0.45f, "five hearts of twenty: " + blight());
        assertTrue(game.player.getInventory().contains(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BOWL)), "a bowl is returned");
    }

    @Test
    void blightDecaysWhenIdleAndResetsInCreative() {
        game.run("create_riftborne blight set 0.5");
        game.run("tick step 120");
        // Decay is linear: 0.5 - 120/1200 = 0.4, checked within 0.005.
        assertEquals(0.4f, blight(), 0.005f, "1/1200 a tick");
        game.run("gamemode creative");
        // Two ticks after the switch to creative are enough for blight to reset to 0.
        game.run("tick step 2");
        assertEquals(0f, blight());
        // Survival is restored because later tests expect blight to build up and decay normally.
        game.run("gamemode survival");
    }

    @Test
    void phaseFluidCrystallizesBesideACatalyzerOrFlintAndSteel() {
        // The fluid at (3, 63, 3) has a torch beside it on the east.
        game.run("setblock 3 63 3 create_riftborne:stabilized_phase_fluid");
        game.run("setblock 4 63 3 minecraft:torch");
        // The fluid at z 10 gets neither a torch nor a flame and serves as the control.
        game.run("setblock 3 63 10 create_riftborne:stabilized_phase_fluid");
        game.run("setblock 3 63 13 create_riftborne:stabilized_phase_fluid");
        game.run("give @s minecraft:flint_and_steel");
        // The flint and steel is used on the top face of the fluid at z 13, so that block is the
        // one lit.
        game.run("!use 3 63 13 up");
        // Crystallizing takes time, so all three blocks are read only after 70 ticks.
        game.run("tick step 70");
        Level level = game.server.overworld();
        assertTrue(level.getBlockState(new BlockPos(3, 63, 3)).is(RiftborneBlocks.PHASE_JELLY.get()), "beside a torch");
        assertTrue(level.getBlockState(new BlockPos(3, 63, 13)).is(RiftborneBlocks.PHASE_JELLY.get()), "lit with flint and steel");
        assertFalse(level.getBlockState(new BlockPos(3, 63, 10)).is(RiftborneBlocks.PHASE_JELLY.get()), "beside grass only");
    }

    @Test
    void anomalyCommandsPlaceListAndClear() {
        // The list is expected to start empty, which holds only because earlier tests cleared the
        // anomalies they spawned.
        assertEquals(List.of("No active anomalies"), game.run("create_riftborne anomaly list"));
        game.run("tp @s 0.5 100 0.5");
        // With no arguments, spawn places the anomaly at the player's position, and the count
        // reports anomalies in this dimension.
        assertEquals(List.of("Anomaly placed at 0.5 100.0 0.5 (1 here)"), game.run("create_riftborne anomaly spawn"));
        // Block coordinates 3 80 3 become 3.5 80.0 3.5: x and z are moved to the block centre and
        // y is not.
        assertEquals(List.of("Stable anomaly placed at 3.5 80.0 3.5 (2 here)"), game.run("create_riftborne anomaly spawn stable 3 80 3"));
        // The list shows each y half a block higher than the spawn message did, 100.0 becoming
        // 100.5 and 80.0 becoming 80.5. The line ends are normalised with the \r removal so the
        // comparison holds on any platform.
        assertEquals("2 active:\n  minecraft:overworld  0.5 100.5 0.5  rift\n  minecraft:overworld  3.5 80.5 3.5  stable",
                String.join("\n", game.run("create_riftborne anomaly list")).replace("\r", ""));
        assertEquals(List.of("Removed 2 anomaly/anomalies"), game.run("create_riftborne anomaly clear"));
        assertEquals(List.of("No active anomalies"), game.run("create_riftborne anomaly list"));
        game.run("tp @s 0.5 64 0.5");
    }

    @Test
    void anAnomalyThrowsThePlayerToTheGround() {
        // The player stands right beside an anomaly placed in open air at y 120.
        game.run("tp @s 10.5 120 -20.5");
        game.run("create_riftborne anomaly spawn rift 10 120 -21");
        game.run("tick step 3");
        // The height is read before the clear and the teleport home, which would otherwise
        // overwrite it.
        double y = game.player.getY();
        game.run("create_riftborne anomaly clear");
        game.run("tp @s 0.5 64 0.5");
        // Three ticks of falling from y 120 cover well under a block. A height below 66 can only
        // come from the anomaly putting the player down on the surface.
        assertTrue(y < 66, "thrown onto the ground, not falling: " + y);
    }

    @Test
    void anAnomalyThrowingIntoTheNetherStandsThePlayerInATwoBlockPocket() {
        ServerLevel nether = game.server.getLevel(Level.NETHER);
        // Chunk (1, 1) holds block x 20, z 20 (20 >> 4 = 1), so it is loaded before any block is
        // placed there.
        nether.getChunk(1, 1);
        // The highest pocket the scan finds under the nether's ceiling: floor at 125, ceiling at 128.
        nether.setBlockAndUpdate(new BlockPos(20, 125, 20), Blocks.NETHERRACK.defaultBlockState());
        // Netherrack at 125 and 128 leaves air at 126 and 127. That is a pocket exactly two blocks
        // high, whose floor top is at 126.
        nether.setBlockAndUpdate(new BlockPos(20, 128, 20), Blocks.NETHERRACK.defaultBlockState());
        // The random-dimension option lets a throw land in a dimension other than the overworld.
        // It is switched back off in the finally block.
        RiftborneConfig.ANOMALY_RANDOM_DIMENSION.set(true);
        try {
            game.run("create_riftborne anomaly spawn rift 20 120 20");
            // The throw's target dimension is random, so the player is teleported back into the
            // anomaly up to 60 times until one throw lands in the nether.
            for (int i = 0; i < 60 && game.player.level() != nether; i++) game.run("execute in minecraft:overworld run tp @s 20.5 120 20.5");
            assertEquals(Level.NETHER, game.player.level().dimension());
            assertEquals(126.0, game.player.getY(), 0.01, "on the pocket's floor, the head below its ceiling");
        } finally {
            RiftborneConfig.ANOMALY_RANDOM_DIMENSION.set(false);
            // The commands run in the overworld explicitly because the player may still be in the
            // nether when this runs.
            game.run("execute in minecraft:overworld run create_riftborne anomaly clear");
            game.run("execute in minecraft:overworld run tp @s 0.5 64 0.5");
        }
    }

    @Test
    void arrivingInTheRiftOverAirBuildsAFloor() {
        game.run("execute in create_riftborne:rift run tp @s 0 200 0");
        ServerLevel rift = game.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("create_riftborne:rift")));
        // (2, 199, 2) is the corner of a 5x5 floor centred under the player at (0, 200, 0), one
        // block below the feet. It is read before the player leaves.
        boolean floor = rift.getBlockState(new BlockPos(2, 199, 2)).is(RiftborneBlocks.NOCTURNAL_END_STONE.get());
        // This tallies 49x49 columns from y 0 up to 189 around the arrival point.
        java.util.Map<String, Integer> terrain = blocks(rift, 0, 0, 190);
        // The player goes back to the overworld before any assertion, so a failed assertion does
        // not leave the next test in the Rift.
        game.run("execute in minecraft:overworld run tp @s 0.5 64 0.5");
        assertTrue(floor, "a 5x5 nocturnal floor");
        // The Rift's terrain and decoration: nocturnal ground, slurry below the sea level, hanging spikes.
        for (String id : new String[] {"create_riftborne:nocturnal_end_stone", "create_riftborne:unstable_phase_slurry", "create_riftborne:diurnal_end_stone_spikes"})
            assertTrue(terrain.containsKey("Block{" + id + "}"), id + " in " + terrain);
    }

    @Test
    void oreDropsIntoTheInventoryOnlyWithPhaseCollection() {
        game.run("setblock 2 63 -3 create_riftborne:nocturnal_end_stone_noctite_ore");
        game.run("setblock 4 63 -3 create_riftborne:nocturnal_end_stone_noctite_ore");
        // The enchanted diamond goes in slot 0, which is held while the first ore is broken. The
        // plain iron ingot goes in slot 1.
        game.run("give @s minecraft:diamond[enchantments={levels:{\"create_riftborne:phase_collection\":1}}]");
        game.run("give @s minecraft:iron_ingot");
        game.run("!break 2 63 -3");
        assertEquals(1, game.player.getInventory().countItem(RiftborneItems.RAW_NOCTITE.get()), "straight into the inventory");
        game.run("!hold 1");
        game.run("!break 4 63 -3");
        // The inventory count is unchanged from the first break, which shows the second drop never
        // reached the inventory.
        assertEquals(1, game.player.getInventory().countItem(RiftborneItems.RAW_NOCTITE.get()), "no enchantment: dropped in the world");
        // Exactly one item entity is found within two blocks of the second ore block.
        assertEquals(1, game.server.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(new BlockPos(4, 63, -3)).inflate(2)).size());
    }

    @Test
    void corruptedEndermanHatchesFromItsSpawnEggWithItsOwnType() {
        game.run("tp @s 6.5 64 -5.5");
        // The egg is put straight into the main hand rather than given, so it is the held item at
        // the moment of use.
        game.player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new net.minecraft.world.item.ItemStack(RiftborneItems.CORRUPTED_ENDERMAN_SPAWN_EGG.get()));
        // Using the egg on the top face of (6, 63, -8) hatches the mob at (6, 64, -8), inside the
        // 3-block box checked below.
        game.run("!use 6 63 -8 up");
        assertTrue(game.player.getMainHandItem().isEmpty(), "the egg is used");
        // The filter by entity type counts only the mod's enderman, so the player and any other
        // nearby entity are ignored.
        assertEquals(1L, game.server.overworld().getEntities((net.minecraft.world.entity.Entity) null, new AABB(new BlockPos(6, 64, -8)).inflate(3)).stream().filter(e -> e.getType() == RiftborneEntities.CORRUPTED_ENDERMAN.get()).count());
        // Killing every corrupted enderman keeps it from wandering into later tests.
        game.run("kill @e[type=create_riftborne:corrupted_enderman]");
    }

    @Test
    void aLeverTogglesThePhaseStickerOnItsRisingEdge() {
        game.run("setblock -5 64 8 create_riftborne:phase_sticker");
        // The lever is placed directly east of the sticker so that it powers the sticker.
        game.run("setblock -4 64 8 minecraft:lever");
        // This first use turns the lever on, which is the rising edge.
        game.run("!use -4 64 8");
        game.run("tick step 2");
        Level level = game.server.overworld();
        // EXTENDED reading true is the locked state.
        assertTrue(level.getBlockState(new BlockPos(-5, 64, 8)).getValue(PhaseStickerBlock.EXTENDED), "locked");
        // This second use turns the lever off. The sticker must stay extended, because only the
        // rising edge toggles it.
        game.run("!use -4 64 8");
        game.run("tick step 2");
        assertTrue(level.getBlockState(new BlockPos(-5, 64, 8)).getValue(PhaseStickerBlock.EXTENDED), "falling edge: no toggle");
    }

    @Test
    void anEmptyHandTethersThePlayerToAFuelledWinchAndASecondClickLetsGo() {
        // The motor sits south of the winch, behind its north-facing front.
        game.run("setblock 8 64 -1 create:creative_motor[facing=north]");
        // The winch starts with 4000 mB of fuel in its tank.
        game.run("setblock 8 64 -2 create_riftborne:tether_winch[facing=north]{Tank:{Fluid:{id:\"create_riftborne:stabilized_phase_fluid\",amount:4000}}}");
        game.run("!scroll 8 64 -1 256");
        game.run("tick step 2");
        // The empty-hand click attaches the player. The only output is an action bar hint, printed
        // as its translation key and the key binding's name.
        assertEquals(List.of("[action bar] message.create_riftborne.tether.detach_hint key.create_riftborne.detach_tether"), game.run("!use 8 64 -2"));
        game.run("tick step 40");
        assertEquals(2, data(8, 64, -2).getByte("Status"), "active");
        // 40 ticks is 2 s at 20 ticks a second, and 4000 - 3980 = 20 mB, which gives 10 mB a
        // second.
        assertEquals(3980, data(8, 64, -2).getCompound("Tank").getCompound("Fluid").getInt("amount"), "10 mB a second");
        assertTrue(game.player.getAbilities().mayfly);
        assertTrue(blight() > 0.015f, "tether flight raises blight");
        // The client HUD holds its anchor in a static field, read here by reflection.
        assertTrue(field(TetherHud.class, "anchor") != null, "the rope drawn for the local player feeds the tether HUD");
        game.run("!use 8 64 -2");
        // A second click detaches the player. That removes the persistent tag and returns the
        // winch to status 0.
        assertFalse(game.player.getPersistentData().contains("create_riftborne:TetherWinch"));
        assertEquals(0, data(8, 64, -2).getByte("Status"));
    }

    @Test
    void shardsChargeAGateUpToTwoHundredAndTheThirdIsKept() {
        game.run("setblock -10 63 5 create:creative_motor[facing=up]");
        // This gate has no block data, so it starts with no charges.
        game.run("setblock -10 64 5 create_riftborne:item_slipgate");
        game.run("give @s create_riftborne:corrupted_shard 3");
        // All three shards are used on the gate's north face. After two of them are used the
        // charge is full, and the third stays in the hand.
        for (int i = 0; i < 3; i++) game.run("!use -10 64 5 north");
        assertEquals(200, data(-10, 64, 5).getInt("Charges"));
        assertEquals(1, game.player.getMainHandItem().getCount(), "a full reserve keeps the shard");
    }

    @Test
    void slurryTeleportsAndHurtsWhatStandsInIt() {
        game.run("setblock 12 63 12 create_riftborne:unstable_phase_slurry");
        // The player is put inside the slurry block's space, at y 63.2.
        game.run("tp @s 12.5 63.2 12.5");
        game.run("tick step 3");
        // The distance is measured from the spot where the player was put in.
        double moved = game.player.position().distanceTo(new net.minecraft.world.phys.Vec3(12.5, 63.2, 12.5));
        // Health is read before the teleport home and before the reset to 20.
        float health = game.player.getHealth();
        game.run("tp @s 0.5 64 0.5");
        // Health is restored so later tests that check damage start from full.
        game.player.setHealth(20);
        // The landing spot is random within 8 blocks (and may be close by): the damage tells the teleport.
        assertTrue(moved > 0 && moved < 13, "within 8 blocks: " + moved);
        // 20 - 2 = 18.
        assertEquals(18f, health, "2 magic damage");
    }

    @Test
    void unstableIngotsRaiseBlightAndPhaseStabilityHalvesTheRise() {
        game.run("give @s create_riftborne:unstable_noctite_ingot 64");
        // Both runs start from the same 0.5 and last 100 ticks, so the two rises can be compared
        // directly.
        game.run("create_riftborne blight set 0.5");
        game.run("tick step 100");
        float plain = blight() - 0.5f;
        // The 64 ingots fill slot 0, so the enchanted diamond lands in slot 1.
        game.run("give @s minecraft:diamond[enchantments={levels:{\"create_riftborne:phase_stability\":1}}]");
        // split(1) takes the diamond out of slot 1 and wears it in the chest slot.
        game.player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, game.player.getInventory().getItem(1).split(1));
        game.run("create_riftborne blight set 0.5");
        game.run("tick step 100");
        float stable = blight() - 0.5f;
        // The chest slot is emptied so the enchantment does not carry into later tests.
        game.player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, net.minecraft.world.item.ItemStack.EMPTY);
        // The ingots go, or they would keep raising the blight of the tests that follow.
        game.player.getInventory().clearContent();
        assertTrue(plain > 0.005f, "64 ingots: full in 600 s: " + plain);
        // The rise with the enchantment must be half the plain rise, within 0.001.
        assertEquals(plain / 2, stable, 0.001f);
    }

    @Test
    void fluidSlipgateSendsWholeBatchesOnly() {
        // Both fluid gates share this frequency pair and owner array, so they pair with each other
        // regardless of the player's UUID. Each one starts with 1000 mB of fuel.
        String nbt = "{FrequencyFirst:{id:\"minecraft:diamond\",count:1},FrequencyLast:{id:\"minecraft:lava_bucket\",count:1},Owner:[I;"
                + "940439953,-167562164,-1601161573,-1389718966],Fuel:{Fluid:{id:\"create_riftborne:stabilized_phase_fluid\",amount:1000}},";
        game.run("setblock 0 63 -20 create:creative_motor[facing=up]");
        // The sender adds 1000 mB of lava as cargo, and the closing braces finish the compound.
        game.run("setblock 0 64 -20 create_riftborne:fluid_slipgate" + nbt + "Cargo:{Fluid:{id:\"minecraft:lava\",amount:1000}}}");
        game.run("setblock 10 63 -20 create:creative_motor[facing=up]");
        // Renaming Fuel to Other leaves the receiver with no Fuel tag. The final brace closes the
        // compound that nbt left open.
        game.run("setblock 10 64 -20 create_riftborne:fluid_slipgate[receiver=true]" + nbt.replace("Fuel:", "Other:") + "}");
        game.run("!scroll 0 63 -20 256");
        game.run("!scroll 10 63 -20 256");
        // 40 ticks at 256 RPM leaves time for at least one batch to be sent.
        game.run("tick step 40");
        int sent = data(10, 64, -20).getCompound("Cargo").getCompound("Fluid").getInt("amount");
        // Only whole 250 mB batches move, so the amount received is a positive multiple of 250.
        assertTrue(sent > 0 && sent % 250 == 0, "250 mB batches: " + sent);
        // Each batch costs 1 mB of fuel. For example, 1000 mB of cargo in 4 batches leaves 996.
        assertEquals(1000 - sent / 250, data(0, 64, -20).getCompound("Fuel").getCompound("Fluid").getInt("amount"), "one fuel a batch");
        // 200 mB is less than a batch: nothing moves.
        game.run("setblock 20 63 -20 create:creative_motor[facing=up]");
        game.run("setblock 20 64 -20 create_riftborne:fluid_slipgate" + nbt + "Cargo:{Fluid:{id:\"minecraft:lava\",amount:200}}}".replace("lava_bucket", "coal"));
        game.run("!scroll 20 63 -20 256");
        game.run("tick step 10");
        assertEquals(200, data(20, 64, -20).getCompound("Cargo").getCompound("Fluid").getInt("amount"));
        // With less than one batch of cargo, the gate stays at status 0.
        assertEquals(0, data(20, 64, -20).getByte("Status"), "IDLE");
    }

    @Test
    void nocturnalStoneFeedsOnBlightAndCorruptsItsNeighbours() {
        game.run("tp @s 0.5 64 0.5");
        // A 3x3 of end stone is laid at y 62 around (-2, -3).
        game.run("fill -3 62 -4 -1 62 -2 minecraft:end_stone");
        // The nocturnal block in the centre has all eight end stone neighbours around it.
        game.run("setblock -2 62 -3 create_riftborne:nocturnal_end_stone");
        game.run("create_riftborne blight set 0.8");
        // 45 ticks is long enough to drain 0.8 blight to exactly 0.
        game.run("tick step 45");
        assertEquals(0f, blight(), "all blight is drained");
        ServerLevel level = game.server.overworld();
        // endStone also checks the centre, but the centre is nocturnal, so a count of 0 means all
        // eight neighbours changed.
        assertEquals(0, endStone(level, -3), "400 boost steps climb every neighbour");
        // Random ticks spread it further (chance 0.2 each), never without a spreading block.
        game.run("fill -3 62 -12 -1 62 -10 minecraft:end_stone");
        // The second patch has a dimming block in its centre.
        game.run("setblock -2 62 -11 create_riftborne:dimming_end_stone");
        BlockPos dimming = new BlockPos(-2, 62, -11);
        // randomTick is called directly 200 times so the outcome does not depend on the world's
        // random tick speed.
        for (int i = 0; i < 200; i++) level.getBlockState(dimming).randomTick(level, dimming, level.random);
        // Only the eight neighbours can be end stone, so a count below 8 means at least one of
        // them changed.
        assertTrue(endStone(level, -11) < 8, "a neighbour climbs a stage");
    }

    /** Plain end stone left in the 3x3 at y 62 around (-2, z). */
    private static int endStone(Level level, int z) {
        // The centre square is checked too, so callers must account for whatever block stands
        // there.
        int n = 0;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (level.getBlockState(new BlockPos(-2 + dx, 62, z + dz)).is(net.minecraft.world.level.block.Blocks.END_STONE)) n++;
        return n;
    }

    @Test
    void noctitePatchesGrowOnEndStoneOutsideTheCentralIsland() {
        ServerLevel end = game.server.getLevel(Level.END);
        // (1200, 1200) lies far outside the End's central island.
        game.run("execute in minecraft:the_end run tp @s 1200 60 1200");
        // Two ticks let the chunks around the new position generate before they are scanned.
        game.run("tick step 2");
        java.util.Map<String, Integer> far = blocks(end, 1200, 1200, 64);
        // The second scan is at (200, 200), inside the central island's radius.
        game.run("execute in minecraft:the_end run tp @s 200 60 200");
        game.run("tick step 2");
        java.util.Map<String, Integer> near = blocks(end, 200, 200, 64);
        game.run("execute in minecraft:overworld run tp @s 0.5 64 0.5");
        assertTrue(far.containsKey("Block{create_riftborne:nocturnal_end_stone_noctite_ore}") && far.containsKey("Block{create_riftborne:gloaming_end_stone}"), far.toString());
        // The tally map has one key per distinct block, so a size of 2 means only two kinds of
        // block were found.
        assertEquals(2, near.size(), "inside the central island's radius: only end stone and air");
    }

    @Test
    void thePlacingPlayerOwnsAGateAndAnEmptyHandedSneakClickFlipsItsRole() {
        // The gate goes in slot 0 and the cobblestone in slot 1, while slot 2 stays empty for the
        // flip.
        game.run("give @s create_riftborne:item_slipgate");
        game.run("give @s minecraft:cobblestone");
        // Placing on the top face of (5, 63, -5) puts the gate at (5, 64, -5).
        game.run("!use 5 63 -5 up");
        // OwnerName is set from the placing player's name.
        assertEquals("Dev", data(5, 64, -5).getString("OwnerName"));
        BlockPos gate = new BlockPos(5, 64, -5);
        game.run("!sneak on");
        // With cobblestone in hand, a sneak-click must not flip the gate.
        game.run("!hold 1");
        game.run("!use 5 64 -5 north");
        assertFalse(game.server.overworld().getBlockState(gate).getValue(com.syneza.create_riftborne.content.slipgate.AbstractSlipgateBlock.RECEIVER), "an item in hand: no flip");
        // Slot 2 is empty, so this sneak-click is made with an empty hand.
        game.run("!hold 2");
        game.run("!use 5 64 -5 north");
        // Sneaking is turned off before the assertion, so a failure does not leave the player
        // sneaking in later tests.
        game.run("!sneak off");
        assertTrue(game.server.overworld().getBlockState(gate).getValue(com.syneza.create_riftborne.content.slipgate.AbstractSlipgateBlock.RECEIVER));
    }

    @Test
    void theDetachKeyReleasesTheTether() {
        // The winch is at (8, 64, 8) with its motor behind it to the south, placed away from the
        // other tether test's winch.
        game.run("setblock 8 64 9 create:creative_motor[facing=north]");
        game.run("setblock 8 64 8 create_riftborne:tether_winch[facing=north]{Tank:{Fluid:{id:\"create_riftborne:stabilized_phase_fluid\",amount:4000}}}");
        game.run("!scroll 8 64 9 256");
        game.run("tick step 2");
        game.run("!use 8 64 8");
        // The tether is let run for a few ticks before the key is pressed.
        game.run("tick step 5");
        // The key press goes through the key binding; no block is clicked.
        game.run("!key key.create_riftborne.detach_tether");
        game.run("tick step 2");
        assertEquals(0, data(8, 64, 8).getByte("Status"));
        assertFalse(game.player.getPersistentData().contains("create_riftborne:TetherWinch"));
        // Releasing the tether also takes away the flight ability that tethering granted.
        assertFalse(game.player.getAbilities().mayfly, "flight revoked");
    }

    @Test
    void aSpikeWithoutSupportBreaksAndOneUnderAStoneStays() {
        // A spike in its default direction, with only air around it, has no support.
        game.run("setblock 3 70 3 create_riftborne:diurnal_end_stone_spikes");
        game.run("setblock 5 70 3 minecraft:stone");
        // This spike points down from the stone block above it.
        game.run("setblock 5 69 3 create_riftborne:diurnal_end_stone_spikes[vertical_direction=down]");
        game.run("tick step 2");
        Level level = game.server.overworld();
        assertTrue(level.getBlockState(new BlockPos(3, 70, 3)).isAir());
        assertTrue(level.getBlockState(new BlockPos(5, 69, 3)).is(RiftborneBlocks.DIURNAL_END_STONE_SPIKES.get()));
    }

    @Test
    void diurnalAndNocturnalStoneReactOnlyWhenTheConfigSaysSo() {
        Level level = game.server.overworld();
        game.run("setblock 14 64 -14 create_riftborne:diurnal_end_stone");
        game.run("setblock 15 64 -14 create_riftborne:nocturnal_end_stone");
        game.run("tick step 3");
        // With the reaction OFF by default, the diurnal stone survives next to nocturnal stone.
        assertFalse(level.getBlockState(new BlockPos(14, 64, -14)).isAir(), "OFF by default");
        // The new setting is applied before the second pair is placed. It is reset to OFF in the
        // finally block.
        com.syneza.create_riftborne.config.RiftborneConfig.END_STONE_REACTION.set(com.syneza.create_riftborne.config.RiftborneConfig.EndStoneReaction.ANNIHILATE);
        try {
            // A fresh pair at z -16 reacts under the new setting, separate from the pair already
            // placed.
            game.run("setblock 14 64 -16 create_riftborne:diurnal_end_stone");
            game.run("setblock 15 64 -16 create_riftborne:nocturnal_end_stone");
            game.run("tick step 3");
            assertTrue(level.getBlockState(new BlockPos(14, 64, -16)).isAir() && level.getBlockState(new BlockPos(15, 64, -16)).isAir(), "both annihilated");
        } finally {
            com.syneza.create_riftborne.config.RiftborneConfig.END_STONE_REACTION.set(com.syneza.create_riftborne.config.RiftborneConfig.EndStoneReaction.OFF);
        }
    }

    @Test
    void theFasterEndOfAPairIsToldItWastesSpeed() {
        // The redstone sender turns at 128 RPM and its receiver at 64, a gap of 64 RPM.
        gate(-20, 20, false, game.player.getUUID(), "redstone", 128);
        gate(-10, 20, true, game.player.getUUID(), "redstone", 64);
        // The bowl pair turns at 66 and 64 RPM, a gap of only 2 RPM.
        gate(-20, 26, false, game.player.getUUID(), "bowl", 66);
        gate(-10, 26, true, game.player.getUUID(), "bowl", 64);
        // Loading a stack into each sender puts both pairs to work, so each end can compare its
        // speed with its partner's.
        for (String pos : new String[] {"-20 64 20", "-20 64 26"}) {
            game.run("give @s minecraft:cobblestone");
            game.run("!use " + pos + " up");
        }
        game.run("tick step 5");
        ServerLevel level = game.server.overworld();
        // RpmHint is read from the update tag, the data synced to clients, rather than the save
        // data used by data.
        assertEquals(1, level.getBlockEntity(new BlockPos(-20, 64, 20)).getUpdateTag(level.registryAccess()).getByte("RpmHint"), "WASTING");
        assertEquals(2, level.getBlockEntity(new BlockPos(-10, 64, 20)).getUpdateTag(level.registryAccess()).getByte("RpmHint"), "BOTTLENECK");
        // 66 - 64 = 2 RPM is within the 4 RPM margin, so there is no hint.
        assertEquals(0, level.getBlockEntity(new BlockPos(-20, 64, 26)).getUpdateTag(level.registryAccess()).getByte("RpmHint"), "within 4 RPM: no hint");
    }

    @Test
    void enchantedItemsTellTheirSummaryWithShift() {
        // One diamond carries both mod enchantments and sits in slot 0. The plain iron ingot is in
        // slot 1.
        game.run("give @s minecraft:diamond[enchantments={levels:{\"create_riftborne:phase_stability\":1,\"create_riftborne:phase_collection\":1}}]");
        game.run("give @s minecraft:iron_ingot");
        // Without shift the tooltip has exactly three lines.
        assertEquals(3, game.run("!tooltip").size(), "name, spacer, hold-shift line");
        // The summary line for phase_collection appears only when shift is held.
        assertTrue(game.run("!tooltip shift").contains("[tooltip] Blocks broken with this tool drop straight into your inventory."));
        game.run("!hold 1");
        // An item with neither enchantment shows just its name, even with shift held.
        assertEquals(List.of("[tooltip] item.minecraft.iron_ingot"), game.run("!tooltip shift"), "neither enchantment: no lines");
    }

    @Test
    void aMechanicalArmLoadsTheItemSlipgateFromADepot() {
        // The motor sits under the arm at (-6, 64, 14), which stands halfway between the depot on
        // the west and the gate on the east.
        game.run("setblock -6 63 14 create:creative_motor[facing=up]");
        game.run("setblock -8 64 14 create:depot");
        game.run("setblock -4 64 14 create_riftborne:item_slipgate");
        // The interaction points make the arm take from the depot and deposit into the gate.
        game.run("setblock -6 64 14 create:mechanical_arm{InteractionPoints:[{Pos:[I;-8,64,14],Mode:\"TAKE\"},{Pos:[I;-4,64,14],Mode:\"DEPOSIT\"}]}");
        game.run("!scroll -6 63 14 256");
        game.run("give @s minecraft:cobblestone 5");
        // Using the stack on the depot's top face places all five cobblestone on it.
        game.run("!use -8 64 14 up");
        game.run("tick step 60");
        // All five items end up in the gate.
        assertEquals(5, data(-4, 64, 14).getCompound("HeldItem").getInt("count"));
    }

    @Test
    void anEngagedStickerHoldsItsShipWhereAPlainShipFalls() {
        // The first ship's 3x3 stone floor is centred on (1, 29).
        game.run("fill 0 80 28 2 80 30 minecraft:stone");
        game.run("setblock 1 81 29 create_riftborne:phase_sticker");
        game.run("setblock 2 81 29 minecraft:lever");
        // The lever is switched on, so the sticker is engaged before the ship is assembled.
        game.run("!use 2 81 29");
        game.run("tick step 2");
        // The assembly box takes in the floor, the sticker and the lever.
        game.run("sable assemble 0 80 28 2 81 30");
        game.run("fill 6 80 28 8 80 30 minecraft:stone");
        // An identical floor with no sticker becomes the plain ship.
        game.run("sable assemble 6 80 28 8 80 30");
        // 20 ticks give gravity time to move any ship that is not held.
        game.run("tick step 20");
        String info = String.join("\n", game.run("sable info"));
        // (1.50, 80.50, 29.50) is the centre of the first ship's blocks at assembly, so it has not
        // moved and a constraint holds it.
        assertTrue(info.contains("at 1.50 80.50 29.50") && info.contains("held by 1 constraint(s)"), info);
        // The plain ship's centre would be (7.50, 80.50, 29.50). If that position is absent, the
        // ship has moved.
        assertFalse(info.contains("at 7.50 80.50 29.50"), "no sticker: it falls\n" + info);
    }

    /** How many of each block lie within 24 blocks around (x, z), from y 0 to {@code top}. */
    private static java.util.Map<String, Integer> blocks(Level level, int x, int z, int top) {
        // A TreeMap keeps the block names sorted, so failure messages list them in a fixed order.
        java.util.Map<String, Integer> seen = new java.util.TreeMap<>();
        for (int dx = -24; dx <= 24; dx++)
            for (int dz = -24; dz <= 24; dz++)
                for (int y = 0; y < top; y++)
                    seen.merge(level.getBlockState(new BlockPos(x + dx, y, z + dz)).getBlock().toString(), 1, Integer::sum);
        return seen;
    }

    /**
     * This reads a static field by reflection, which is why get is called with null. A missing
     * field fails the test as an AssertionError.
     */
    private static Object field(Class<?> c, String name) {
        try {
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static byte status(int x, int z) {
        // The status is read at y 64, the height where gate and winch place the block.
        return data(x, 64, z).getByte("Status");
    }

    @Test
    void aLiveReceiverClaimsItsChannelAndKeepsItsFarSendersChunkForced() {
        UUID me = game.player.getUUID();
        // The player goes to the sender first so its chunk is loaded while the gate is built and
        // filled.
        game.run("tp @s 100 64 60");
        gate(100, 60, false, me, "quartz", 128);
        // Three cobblestone are loaded so the sender has cargo.
        game.run("give @s minecraft:cobblestone 3");
        game.run("!use 100 64 60 up");
        // The player leaves, so only forced loading can keep the sender's chunk loaded.
        game.run("tp @s 0.5 64 0.5");
        gate(30, 34, true, me, "quartz", 128);
        game.run("tick step 5");
        ServerLevel level = game.server.overworld();
        // The sender is at x 100, z 60, in chunk (6, 3), since 100 >> 4 = 6 and 60 >> 4 = 3.
        long senderChunk = ChunkPos.asLong(100 >> 4, 60 >> 4);
        assertEquals(7, status(30, 34), "RECEIVING");
        assertTrue(SlipgateForceLoader.CONTROLLER.forcedChunks(level).contains(senderChunk), "the sender's chunk is forced");
        // The receiver's motor drops to 32 RPM.
        game.run("!scroll 30 63 34 32");
        game.run("tick step 5");
        assertEquals(1, status(30, 34), "LOW_RPM");
        // Once the receiver stops being live, it gives up the force on the sender's chunk.
        assertFalse(SlipgateForceLoader.CONTROLLER.forcedChunks(level).contains(senderChunk), "a slow receiver lets it go");
        game.run("setblock 34 63 34 create:creative_motor[facing=up]");
        // A receiver placed with no block data has no frequency.
        game.run("setblock 34 64 34 create_riftborne:item_slipgate[receiver=true]");
        game.run("!scroll 34 63 34 128");
        game.run("tick step 5");
        assertEquals(2, status(34, 34), "no frequency: NO_FREQ");
    }

    /** A fuelled tether winch at (x, 64, z) facing north, its motor behind it at 256 RPM. */
    private static void winch(int x, int z) {
        // The motor is placed one block south of the winch, behind its north-facing front.
        game.run("setblock " + x + " 64 " + (z + 1) + " create:creative_motor[facing=north]");
        game.run("setblock " + x + " 64 " + z + " create_riftborne:tether_winch[facing=north]{Tank:{Fluid:{id:\"create_riftborne:stabilized_phase_fluid\",amount:4000}}}");
        game.run("!scroll " + x + " 64 " + (z + 1) + " 256");
    }

    @Test
    void aLeadInTheOffHandTethersToTheNearestWinchAndSwitchesOnlyToAMuchNearerOne() {
        // The winches are 24 blocks apart, at z 10 and z -14.
        winch(30, 10);
        winch(30, -14);
        // Auto-connect is switched on only for this test and reset in the finally block.
        RiftborneConfig.TETHER_WINCH_AUTO_CONNECT.set(true);
        try {
            // At z 0.5 the winch at z 10 is the nearer one, by about 4 blocks.
            game.run("tp @s 30.5 64 0.5");
            game.run("give @s minecraft:lead");
            game.run("tick step 10");
            // give puts the lead in the main hand, where it must not connect.
            assertEquals(0, status(30, 10), "a lead in the main hand: nothing");
            // The swap key moves the lead into the off hand.
            game.run("!key key.swapOffhand");
            game.run("tick step 10");
            assertEquals(2, status(30, 10), "the nearer winch, 10 blocks away");
            // At z -2.2 the winch at z -14 is a little nearer, but by less than the 1.5-block
            // margin, so the tether stays.
            game.run("tp @s 30.5 64 -2.2");
            game.run("tick step 10");
            assertEquals(2, status(30, 10), "the other is nearer, but by less than 1.5 blocks");
            // At z -6 the winch at z -14 is nearer by well over the margin, so the tether switches
            // to it.
            game.run("tp @s 30.5 64 -6");
            game.run("tick step 10");
            assertEquals(0, status(30, 10));
            assertEquals(2, status(30, -14), "8 blocks nearer: it takes over");
        } finally {
            RiftborneConfig.TETHER_WINCH_AUTO_CONNECT.set(false);
            // The detach key releases whichever winch is still attached.
            game.run("!key key.create_riftborne.detach_tether");
            game.run("tp @s 0.5 64 0.5");
        }
    }

    @Test
    void theFirstLandingOnJellyReboundsRootTwoFasterForThePlayerOnly() {
        // The jelly is a strip along z from 4 to 6 at y 63.
        game.run("fill 36 63 4 36 63 6 create_riftborne:phase_jelly");
        // The sheep falls onto the jelly's z 6 end and the player onto its z 4 end, both from y
        // 70.
        game.run("summon minecraft:sheep 36.5 70 6.5");
        game.run("tp @s 36.5 70 4.5");
        // The box around (36, 70, 6), grown by 1, spans z 5 to 8. The player at z 4.5 is outside
        // it, so the sheep is the first entity found.
        Entity sheep = game.server.overworld().getEntities((Entity) null, new AABB(new BlockPos(36, 70, 6)).inflate(1)).get(0);
        // One tick a line; a rebound over the landing speed, with that tick's gravity and drag taken back out.
        List<Double> player = new java.util.ArrayList<>(), slime = new java.util.ArrayList<>();
        double lastPlayer = 0, lastSheep = 0;
        // The loop stops after two player rebounds, or after 80 rounds at most.
        for (int i = 0; i < 80 && player.size() < 2; i++) {
            // The regex pulls the second element, the vertical motion, out of the player's Motion
            // NBT text.
            double y = Double.parseDouble(game.run("data get entity @s Motion").get(0).replaceAll(".*\\[[^,]*, ([^,]*)d,.*", "$1"));
            // A rebound is the first positive motion after a negative one. Dividing by 0.98 and
            // adding 0.08 takes out that tick's drag and gravity. For example, a landing at -1.0
            // that rebounds at sqrt 2 reads (1.414 - 0.08) * 0.98 = 1.307, and 1.307 / 0.98 + 0.08
            // = 1.414.
            if (lastPlayer < 0 && y > 0) player.add((y / 0.98 + 0.08) / -lastPlayer);
            // The sheep's motion is read directly from the entity, with the same correction
            // applied.
            if (lastSheep < 0 && sheep.getDeltaMovement().y > 0) slime.add((sheep.getDeltaMovement().y / 0.98 + 0.08) / -lastSheep);
            lastPlayer = y;
            lastSheep = sheep.getDeltaMovement().y;
        }
        // The sheep is removed and the player sent home before the assertions.
        game.run("kill @e[type=minecraft:sheep]");
        game.run("tp @s 0.5 64 0.5");
        assertEquals(2, player.size(), "two landings");
        // The first landing rebounds sqrt 2 times faster than it landed.
        assertEquals(Math.sqrt(2), player.get(0), 1e-6, "first landing");
        assertEquals(1, player.get(1), 1e-6, "the next landing of the series keeps its speed");
        assertEquals(1, slime.get(0), 1e-6, "a sheep bounces as on slime");
    }

    @Test
    void inTheRiftEachPlayerRollsForAnAnomalyEveryHundredTicksAndOneThrowsThemHome() {
        // The roll made certain, and the ring brought within the chunks loaded around the player.
        RiftborneConfig.ANOMALY_SPAWN_CHANCE.set(1.0);
        RiftborneConfig.ANOMALY_MIN_DISTANCE.set(16);
        RiftborneConfig.ANOMALY_MAX_DISTANCE.set(24);
        try {
            // 100 ticks in the overworld give one roll's worth of time, and with certain odds an
            // anomaly would still appear if rolls ran outside the Rift.
            game.run("tick step 100");
            assertEquals(List.of("No active anomalies"), game.run("create_riftborne anomaly list"), "not outside the Rift");
            game.run("execute in create_riftborne:rift run tp @s 0 200 0");
            game.run("tick step 100");
            String list = String.join("\n", game.run("create_riftborne anomaly list"));
            // The regex expects exactly one anomaly in the Rift, of type rift, marked as fading.
            assertTrue(list.matches("1 active:\\R  create_riftborne:rift  .* rift \\(fades\\)"), list);
            // Spawning a rift anomaly at the player's own position throws them. Output from the
            // spawn and from the next two ticks is collected, so the advancement line is captured.
            List<String> thrown = new java.util.ArrayList<>(game.run("execute in create_riftborne:rift run create_riftborne anomaly spawn rift 0 200 0"));
            thrown.addAll(game.run("tick step 2"));
            assertEquals(Level.OVERWORLD, game.player.level().dimension());
            assertTrue(game.player.getY() < 66, "on the ground at the same X/Z: " + game.player.getY());
            assertTrue(thrown.contains("Dev has made the advancement [Exit Strategy]"), thrown.toString());
        } finally {
            // These are the values the other tests run with.
            RiftborneConfig.ANOMALY_SPAWN_CHANCE.set(0.02);
            RiftborneConfig.ANOMALY_MIN_DISTANCE.set(48);
            RiftborneConfig.ANOMALY_MAX_DISTANCE.set(128);
            game.run("create_riftborne anomaly clear");
            game.run("execute in minecraft:overworld run tp @s 0.5 64 0.5");
        }
    }

    @Test
    void clientEffectsFollowBlightAnomaliesAndStickersUntilTheirTogglesAreOff() {
        PostProcessingManager post = VeilRenderSystem.renderer().getPostProcessingManager();
        // The three ids name the post-processing pipelines for the blight warp, the sticker tear
        // and the anomaly distortion.
        ResourceLocation warp = ResourceLocation.parse("create_riftborne:phase_blight_warp"),
                tear = ResourceLocation.parse("create_riftborne:phase_sticker_tear"),
                distortion = ResourceLocation.parse("create_riftborne:anomaly_tear");
        game.run("create_riftborne blight set 0.8");
        game.run("create_riftborne anomaly spawn rift 0 70 12");
        // A sticker placed already extended triggers the tear without any lever.
        game.run("setblock 3 64 6 create_riftborne:phase_sticker[extended=true]");
        // Ten ticks let all three effects start on the client side.
        game.run("tick step 10");
        try {
            // The client keeps its own copy of blight, read here by reflection. Ten ticks of decay
            // at 1/1200 a tick take about 0.008 off 0.8, within the 0.015 tolerance.
            assertEquals(0.8f, (float) field(PhaseBlightClient.class, "blight"), 0.015f, "blue hearts");
            assertTrue(post.isActive(warp) && post.isActive(tear) && post.isActive(distortion));
            // The FOV event is posted directly on the bus, and the modifier it returns is read
            // back.
            ComputeFovModifierEvent fov = NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(Minecraft.getInstance().player, 1f));
            assertTrue(fov.getNewFovModifier() > 1f, "the FOV widens with blight");
            RiftborneClientConfig.PHASE_BLIGHT_WARP.set(false);
            RiftborneClientConfig.PHASE_STICKER_TEAR.set(false);
            RiftborneClientConfig.ANOMALY_DISTORTION.set(false);
            // 30 ticks give the effects time to fade out once their toggles are off.
            game.run("tick step 30");
            assertFalse(post.isActive(warp) || post.isActive(tear) || post.isActive(distortion), "faded out");
        } finally {
            // The toggles are restored first, then the sticker and anomaly are removed. Blight is
            // left to the reset that runs before each test.
            RiftborneClientConfig.PHASE_BLIGHT_WARP.set(true);
            RiftborneClientConfig.PHASE_STICKER_TEAR.set(true);
            RiftborneClientConfig.ANOMALY_DISTORTION.set(true);
            game.run("setblock 3 64 6 minecraft:air");
            game.run("create_riftborne anomaly clear");
        }
    }

    /** Last: the game is stopped and started again on the same world folder. */
    @Test
    @Order(Integer.MAX_VALUE)
    void placedAnomaliesOutliveARestart() {
        // The list output later shows both anomalies with their x, y and z moved to block centres.
        game.run("create_riftborne anomaly spawn rift 40 100 40");
        game.run("create_riftborne anomaly spawn stable 40 90 30");
        game.stop();
        // The static game is replaced with the new instance, so any later use of it runs on the
        // restarted world.
        game = StandInGame.start(dir);
        // The restarted world lists both anomalies with the same positions and types, read from
        // the saved data.
        assertEquals("2 active:\n  minecraft:overworld  40.5 100.5 40.5  rift\n  minecraft:overworld  40.5 90.5 30.5  stable",
                String.join("\n", game.run("create_riftborne anomaly list")).replace("\r", ""));
        game.run("create_riftborne anomaly clear");
    }

    @Test
    void aPlayerStandingOnAShipWarpedIntoTheRiftArrivesOnItsDeckWithNoFloorBuilt() {
        // The player stands on top of the stone platform at y 80, which becomes the ship.
        game.run("tp @s 61.5 81 61.5");
        game.run("fill 60 80 60 62 80 62 minecraft:stone");
        game.run("sable assemble 60 80 60 62 80 62");
        game.run("simulated lock");
        game.run("tick step 5");
        // The ship and its passenger warp into the Rift at (300, 120, 300).
        game.run("dimensional_sable warp create_riftborne:rift 300 120 300");
        game.run("simulated lock");
        game.run("tick step 5");
        // The position is read before the player is sent home.
        Vec3 at = game.player.position();
        ServerLevel rift = game.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("create_riftborne:rift")));
        // Any non-air block under the pose would be a built arrival floor.
        boolean floor = !rift.getBlockState(new BlockPos(300, 119, 300)).isAir();
        game.run("execute in minecraft:overworld run tp @s 0.5 64 0.5");
        // The player's feet are within 0.1 of (300.5, 120.5, 300.5), half a block above the warp
        // pose.
        assertTrue(at.distanceTo(new Vec3(300.5, 120.5, 300.5)) < 0.1, "on the deck, whose top is half a block over the pose: " + at);
        assertFalse(floor, "no arrival floor under a player standing on a ship");
    }
}
