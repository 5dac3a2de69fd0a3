/*
 * The skitter's jobs, run in the stand-in game as the start joins the mods: deployed, fed, ridden,
 * its menu opened and clicked, upgraded, folded, saved and loaded, as the player does it.
 */
package com.syneza.create_riftborne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterMenu;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.syneza.create_riftborne.content.skitter.SkitterUpgrade;
import com.syneza.create_riftborne.content.skitter.render.SkitterGlintRenderType;
import com.syneza.create_riftborne.index.RiftborneItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.StandInGame;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every test drives one shared game through text commands, each returning the lines it printed.
 * Lines starting with "!" act as the player (keys, clicks, looks, riding); the others are ordinary
 * server commands. fresh() removes skitters and resets the player but never undoes blocks placed
 * with fill or setblock, so each test works at its own x coordinate, away from blocks that other
 * tests leave behind.
 */
class SkitterTest {
    /**
     * Static, so the one instance made in start() outlives the test instance JUnit creates for
     * each method.
     */
    static StandInGame game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // A @TempDir parameter on a @BeforeAll method lives for the whole class, so the game keeps
        // its folder until the last test has run.
        game = StandInGame.start(dir);
    }

    @BeforeEach
    void fresh() {
        // Kills only this entity type. Other entities such as dropped items survive into the next
        // test, which is why job25 and job33 kill their own items.
        game.run("kill @e[type=create_riftborne:skitter]");
        // Several tests switch to creative for free upgrades; resetting here brings survival's
        // costs back for every other test.
        game.run("gamemode survival");
        game.player.getInventory().clearContent();
        // Empties the cursor too, since a test that fails mid-click can leave a picked-up stack
        // carried.
        game.player.containerMenu.setCarried(ItemStack.EMPTY);
    }

    @AfterEach
    void releaseKeys() {
        // Releases everything the player lines can leave held across tests: riding, Shift, an open
        // screen and keys marked held, which would otherwise keep acting during the next test's
        // ticks.
        game.run("!dismount");
        game.run("!sneak off");
        game.run("!close");
        // Clearing the held set is a separate step from the releases above, so keys pressed with
        // "hold" and never released are dropped as well.
        InputConstants.HELD.clear();
    }

    // ---- jobs

    @Test
    void job01RegistersTheSkitterContent() {
        // The entity type, menu type and boost sound are looked up by id, so a wrong namespace or
        // path fails here before any job runs.
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.parse("create_riftborne:skitter")));
        assertTrue(BuiltInRegistries.MENU.containsKey(ResourceLocation.parse("create_riftborne:skitter")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(ResourceLocation.parse("create_riftborne:skitter_boost")));
        // A maximum stack size of 1 is what makes "give ... 2" in job03 fill two separate
        // inventory slots.
        assertEquals(1, RiftborneItems.PACKED_SKITTER.get().getDefaultMaxStackSize());
        Skitter s = summon(-40, 0, "{}");
        // With empty data, a summoned skitter starts at 20 health; job32 checks that an attack
        // leaves it there.
        assertEquals(20, s.getHealth());
    }

    @Test
    void job02And27TheCallKeyBringsAnOwnedSkitterWithRiftRecall() {
        game.run("tp @s 40 64 0");
        // Both skitters are owned by the player, staying and fuelled, about 37 blocks off. Only
        // this one has the Upgrades value, so that value is the whole difference between them.
        summon(40, 37, "{Fuel:5000,Staying:1b,Upgrades:262144,Owner:" + uuid() + "}");
        Skitter other = summon(44, 37, "{Fuel:5000,Staying:1b,Owner:" + uuid() + "}");
        game.run("!key key.create_riftborne.call_skitter");
        game.run("tick step 2");
        // Sorted nearest first. Since the other skitter must still be beyond 30 blocks, a nearest
        // skitter under 6 blocks can only be the upgraded one.
        List<Skitter> near = skitters();
        assertTrue(near.getFirst().distanceTo(game.player) < 6, "recalled: " + near.getFirst().position());
        assertTrue(other.distanceTo(game.player) > 30, "without the upgrade it stays");
    }

    @Test
    void job03DeploysFromThePackedItemAndRefusesDuringTheCooldown() {
        game.run("tp @s 80 64 0");
        game.run("give @s create_riftborne:packed_skitter 2");
        // The shared game keeps item cooldowns across tests (job15 leaves one when it packs a
        // skitter), so this waits the cooldown out before the first use.
        if (game.player.getCooldowns().isOnCooldown(RiftborneItems.PACKED_SKITTER.get())) game.run("tick step 160");
        // Right-clicks the top face of the block in front of the player with the packed item in
        // hand.
        game.run("!use 80 63 4 up");
        assertEquals(1, skitters().size());
        // A freshly deployed skitter saves no fuel and no Owner; data("") returns the whole entity
        // tag, so the contains check covers every key.
        assertEquals("0", data("Fuel"));
        assertFalse(data("").contains("Owner"));
        assertTrue(game.player.getMainHandItem().isEmpty(), "used up");
        // Sets a known cooldown of 100 ticks, so the refusal below is checked against that and not
        // against whatever deploying applied.
        game.player.getCooldowns().addCooldown(RiftborneItems.PACKED_SKITTER.get(), 100);
        // With a stack size of 1, the second packed skitter sits in hotbar slot 1, so selecting it
        // puts an unused one in the hand.
        game.run("!hold 1");
        game.run("!use 82 63 4 up");
        // Still one skitter: the second use was refused.
        assertEquals(1, skitters().size());
    }

    @Test
    void job05And06FeedingBurnsWhatFitsStagesTheRestAndBonds() {
        game.run("tp @s 120 64 0");
        Skitter s = summon(120, 4, "{}");
        game.run("give @s minecraft:coal 14");
        // Stands 4 blocks ahead in the skitter's body frame and looks at a point 1.7 up and 0.85
        // ahead, then right-clicks while holding 14 coal.
        List<String> said = click(s, 0, 0, 4, 0, 1.7, 0.85);
        assertTrue(said.contains("[action bar] message.create_riftborne.skitter.bound"), said.toString());
        assertTrue(game.player.getAdvancements().isDone(game.server.getAdvancements().get(ResourceLocation.parse("create_riftborne:new_best_friend"))));
        // The bounds fit twelve coal at coal's vanilla burn time of 1600: 19200 is above 19100, a
        // thirteenth would make 20800, past the 20000 cap that job20 asserts, and 14 − 12 leaves
        // the two staged in FuelSlot.
        assertTrue(num(data("Fuel")) > 19100, data("Fuel"));
        assertTrue(data("FuelSlot").contains("count: 2"), data("FuelSlot"));
        // The owner's name comes back from "data get" as a quoted SNBT string, hence the escaped
        // quotes.
        assertEquals("\"Dev\"", data("OwnerName"));
    }

    @Test
    void job06FuelThatFitsNowhereIsRefusedWithoutBonding() {
        game.run("tp @s 160 64 0");
        // The tank is at the 20000 cap and the single fuel slot already holds a full 64 coal, so
        // coal fed now has nowhere to go.
        Skitter s = summon(160, 4, "{Fuel:20000,FuelSlot:{Size:1,Items:[{Slot:0,id:\"minecraft:coal\",count:64}]}}");
        game.run("give @s minecraft:coal 3");
        List<String> said = click(s, 0, 0, 4, 0, 1.7, 0.85);
        // No output lines at all: neither the bond message nor any other.
        assertTrue(said.isEmpty(), said.toString());
        assertEquals(3, game.player.getMainHandItem().getCount());
        assertFalse(data("").contains("OwnerName"));
    }

    @Test
    void job07TheEngineDrainsBurnsStagedFuelAndSleepsAtZero() {
        game.run("tp @s 200 64 0");
        // Staying, so the only fuel use checked is the idle drain, starting from 100.
        Skitter s = summon(200, 6, "{Fuel:100,Staying:1b}");
        game.run("tick step 20");
        // After 20 ticks, between 1 and 50 must be gone: the tank drains, but not faster than 2.5
        // a tick.
        assertTrue(s.getFuel() < 100 && s.getFuel() >= 50, "idle drain: " + s.getFuel());
        game.run("tick step 40");
        // Forty more ticks must empty it, and 30 after that must stop movement and bring the sleep
        // value above 0.9.
        assertEquals(0, s.getFuel());
        game.run("tick step 30");
        assertFalse(s.canMove());
        assertTrue(s.getSleep() > 0.9, "asleep: " + s.getSleep());
        // A staged coal burns once it fits; one that does not fit waits.
        Skitter full = summon(204, 6, "{Fuel:19000,Staying:1b,FuelSlot:{Size:1,Items:[{Slot:0,id:\"minecraft:coal\",count:1}]}}");
        // Fuel at 19000 with one coal staged; adding that coal would pass the 20000 cap.
        game.run("tick step 2");
        // The coal stays pending while the tank keeps draining below 19000.
        assertTrue(full.getFuel() < 19000 && full.getPendingFuel() > 0, "waits: " + full.getFuel());
        Skitter low = summon(208, 6, "{Fuel:0,Staying:1b,FuelSlot:{Size:1,Items:[{Slot:0,id:\"minecraft:coal\",count:1}]}}");
        game.run("tick step 2");
        // From an empty tank the same coal fits and burns within the first two ticks.
        assertTrue(low.getFuel() > 1500, "burned: " + low.getFuel());
    }

    @Test
    void job08TheHatchTakesItemsIntoOpenBulkSlotsOnly() {
        game.run("tp @s 240 64 0");
        Skitter s = summon(240, 4, "{}");
        game.run("give @s minecraft:cobblestone 64");
        // Stands 4 blocks to the side and looks at the hatch point, 1.875 up; job36 aims at 0.875
        // because its skitter is asleep.
        click(s, 4, 0, 0.05, 0.7, 1.875, 0.05);
        assertTrue(game.player.getMainHandItem().isEmpty());
        // The 64 cobblestone land in slot 9, the first slot the hatch fills; slots below that are
        // the keep slots used in job16.
        assertEquals(64, s.getInventory().getStackInSlot(9).getCount());
        // With every open bulk slot full the hand keeps its items.
        for (int i = 9; i < s.unlockedSlotCount(); i++) s.getInventory().setStackInSlot(i, new ItemStack(net.minecraft.world.item.Items.DIAMOND, 64));
        // Five more cobblestone in hand, with every unlocked slot from 9 up now holding 64
        // diamonds.
        game.run("give @s minecraft:cobblestone 5");
        click(s, 4, 0, 0.05, 0.7, 1.875, 0.05);
        // All five stay in hand.
        assertEquals(5, game.player.getMainHandItem().getCount());
    }

    @Test
    void job09And10RideAndSprintHeatsTheEngine() {
        game.run("tp @s 280 64 0");
        Skitter dry = summon(280, 4, "{Fuel:0}");
        // With no fuel, the right-click does not mount the player.
        game.run("!interact " + dry.getId());
        assertNull(game.player.getVehicle());
        // Killed by UUID so the fuelled skitter summoned next is the only one left.
        game.run("kill " + dry.getUUID());
        Skitter s = summon(284, 4, "{Fuel:10000}");
        game.run("!interact " + s.getId());
        // assertSame checks that the exact server entity is being ridden.
        assertSame(s, game.player.getVehicle());
        game.run("!key key.forward hold");
        game.run("!key key.sprint hold");
        // Twenty ticks of forward plus sprint; heat is read after the keys are released.
        game.run("tick step 20");
        game.run("!key key.forward release");
        game.run("!key key.sprint release");
        assertTrue(s.getHeat() > 0.05, "heat " + s.getHeat());
    }

    @Test
    void job11BoostJumpChargesFuelAndIgnoresARepeatDuringTheCooldown() {
        game.run("tp @s 320 64 0");
        // Nimble Legs 2 (bits 4-5) and Boost Jump 2 (bits 10-11), tier 2 unlocked.
        Skitter s = summon(320, 4, "{Fuel:1000,TierUnlocks:1b,Upgrades:2080}");
        // Worked value for 2080: level 2 in bits 4-5 is 2 << 4 = 32, level 2 in bits 10-11 is 2 <<
        // 10 = 2048, and 32 + 2048 = 2080. "!ride" mounts by entity id without a click.
        game.run("!ride " + s.getId());
        game.run("!key key.jump hold");
        // Jump is held for ten ticks; the boost is read after the release and one more tick.
        game.run("tick step 10");
        int before = s.getFuel();
        game.run("!key key.jump release");
        game.run("tick step 1");
        int after = s.getFuel();
        // The one boost costs from 40 up to 49 fuel.
        assertTrue(before - after >= 40 && before - after < 50, before + " -> " + after);
        // A second press and release with no tick between them must cost under 10, because the
        // boost is still cooling down.
        game.run("!key key.jump hold");
        game.run("!key key.jump release");
        assertTrue(after - s.getFuel() < 10, "second boost ignored");
    }

    @Test
    void job12TheOwnersWrenchTogglesStayAndAStrangersDoesNothing() {
        game.run("tp @s 360 64 0");
        // Summoned without an Owner tag, yet the wrench click below still toggles it to staying.
        Skitter s = summon(360, 4, "{Fuel:5000}");
        game.run("give @s create:wrench");
        List<String> said = game.run("!interact " + s.getId());
        assertTrue(said.contains("[action bar] message.create_riftborne.skitter.stay"), said.toString());
        assertTrue(s.isStaying());
        // [I;1,2,3,4] is the int-array UUID form that uuid() also builds, here one that is not the
        // player's.
        Skitter foreign = summon(366, 4, "{Fuel:5000,Owner:[I;1,2,3,4]}");
        // For a skitter owned by someone else, the click prints nothing and the stay flag is
        // unchanged.
        assertTrue(game.run("!interact " + foreign.getId()).isEmpty());
        assertFalse(foreign.isStaying());
    }

    @Test
    void job13AFuelledSkitterFollowsItsOwner() {
        game.run("tp @s 400 64 0");
        // Ten blocks away, fuelled, owned by the player and not staying, so it should walk to the
        // player.
        Skitter s = summon(400, 10, "{Fuel:10000,Owner:" + uuid() + "}");
        game.run("tick step 80");
        // Eighty ticks of following must close the gap to under 5.5 blocks.
        assertTrue(s.distanceTo(game.player) < 5.5, "distance " + s.distanceTo(game.player));
        game.run("kill " + s.getUUID());
        // A raw summon 38 blocks away: too far to walk in two ticks, so the check below covers the
        // teleport to its owner.
        game.run("summon create_riftborne:skitter 400 64 38 {Fuel:10000,Owner:" + uuid() + "}");
        game.run("tick step 2");
        assertTrue(skitters().getFirst().distanceTo(game.player) < 6, "teleported: " + skitters().getFirst().position());
    }

    @Test
    void job14AnArrowInHandLeadsItToTheLookedAtBlock() {
        game.run("tp @s 840 64 0");
        // Unowned and fuelled. The player then moves to 834 64 10 with an arrow in hand and looks
        // at block 841 63 10.
        Skitter s = summon(840, 3, "{Fuel:10000}");
        game.run("give @s minecraft:arrow");
        game.run("tp @s 834 64 10");
        game.run("!look 841 63 10");
        game.run("tick step 100");
        // The expected spot is the top centre of the looked-at block, 841.5 64 10.5.
        assertTrue(s.position().distanceTo(new net.minecraft.world.phys.Vec3(841.5, 64, 10.5)) < 2.5, "at " + s.position());
        // Looking at the sky, out of reach: no order, it stays.
        game.run("!look 840 200 8");
        // The position is saved so the next 20 ticks can be shown to move it less than half a
        // block.
        net.minecraft.world.phys.Vec3 was = s.position();
        game.run("tick step 20");
        assertTrue(s.position().distanceTo(was) < 0.5);
    }

    @Test
    void job15FoldingWithTheWrenchPacksItAndAMissedHeartbeatCancels() {
        game.run("tp @s 440 64 0");
        // Upgrades:3 is Fuel Tank 3, which the rules test shows keeps 45000 fuel on load, so the
        // packed tag below can be checked for fuel over 40000.
        Skitter s = summon(440, 3, "{Fuel:45000,Upgrades:3,Owner:" + uuid() + ",Staying:1b}");
        game.run("give @s create:wrench");
        // Sneaking with a wrench starts a fold instead of the stay toggle from job12.
        game.run("!sneak on");
        game.run("!interact " + s.getId());
        assertTrue(s.isFolding());
        // Eight ticks with no heartbeat cancel the fold.
        game.run("tick step 8");
        assertFalse(s.isFolding());
        // Right-click held on it: the client sends the heartbeat each tick.
        game.run("!interact " + s.getId());
        // Use held for 50 ticks keeps the heartbeat going until the fold completes and the entity
        // is removed.
        game.run("!key key.use hold");
        game.run("tick step 50");
        game.run("!key key.use release");
        assertTrue(s.isRemoved());
        // Searches the whole inventory, not only the hand; orElseThrow fails the test if no packed
        // item was given.
        ItemStack packed = game.player.getInventory().items.stream().filter(st -> st.is(RiftborneItems.PACKED_SKITTER.get())).findFirst().orElseThrow();
        // The packed item keeps the entity's saved tag in ENTITY_DATA: its type id, and fuel that
        // lost less than 5000 over the fold.
        var tag = packed.get(DataComponents.ENTITY_DATA).copyTag();
        assertEquals("create_riftborne:skitter", tag.getString("id"));
        assertTrue(tag.getInt("Fuel") > 40000);
        // Packing puts the item on cooldown; job03 waits this out when it runs afterwards.
        assertTrue(game.player.getCooldowns().isOnCooldown(RiftborneItems.PACKED_SKITTER.get()));
    }

    @Test
    void job16And17TheMenuOpensAndKeepsItsSlotRules() {
        game.run("tp @s 480 64 0");
        Skitter s = summon(480, 3, "{Staying:1b}");
        // Coal goes to inventory slot 0 and cobblestone to slot 1. In the open menu these are
        // slots 61 and 62, which the clicks below rely on.
        game.run("give @s minecraft:coal 10");
        game.run("give @s minecraft:cobblestone 20");
        game.run("!sneak on");
        List<String> said = game.run("!interact " + s.getId());
        // The game reports an opened menu as a line starting with "[menu]".
        assertTrue(said.stream().anyMatch(l -> l.startsWith("[menu]")), said.toString());
        assertTrue(game.player.containerMenu instanceof SkitterMenu);
        // Shift-click on the coal in menu slot 61.
        game.run("!click 61 shift");
        // Shift-click moves the coal into the fuel slot, which burns one a tick into the empty tank.
        assertTrue(game.player.getInventory().items.get(0).isEmpty() && data("FuelSlot").contains("coal"), data("FuelSlot"));
        // Picks up the 20 cobblestone from menu slot 62 and tries to drop them into keep slot 5.
        game.run("!click 62");
        game.run("!click 5");
        assertEquals(20, game.player.containerMenu.getCarried().getCount(), "keep slot 5 is locked at Cargo 0");
        // Slot 1 takes the stack, so keep slot 1 is open at Cargo 0 while slot 5 is not.
        game.run("!click 1");
        assertEquals(20, s.getInventory().getStackInSlot(1).getCount());
        // A teleport 40 blocks away must print the client's screen-closed line and also close the
        // server-side menu.
        assertTrue(game.run("tp @s 480 64 40").contains("[screen] closed"), "out of reach closes the client's screen");
        assertFalse(game.player.containerMenu instanceof SkitterMenu, "out of reach closes it");
    }

    @Test
    void job18TheGridCraftsOnlyWithTheCraftingUpgrade() {
        game.run("tp @s 880 64 0");
        Skitter plain = summon(880, 3, "{Staying:1b}");
        game.run("give @s minecraft:coal 9");
        game.run("!sneak on");
        game.run("!interact " + plain.getId());
        // Picks up all nine coal from slot 61; a right-click on grid slot 70 would place one.
        game.run("!click 61");
        game.run("!click 70 right");
        assertEquals(9, game.player.containerMenu.getCarried().getCount(), "no Crafting: the grid refuses");
        // Puts the coal back and closes the screen so the next skitter's menu starts from an empty
        // cursor.
        game.run("!click 61");
        game.run("!close");
        // Crafting (bits 20-21).
        Skitter s = summon(884, 3, "{Staying:1b,Upgrades:1048576}");
        game.run("!interact " + s.getId());
        game.run("!click 61");
        // Each right-click leaves one coal in a grid slot from 70 to 78: nine coal, the recipe
        // whose result shows in slot 79.
        for (int slot = 70; slot < 79; slot++) game.run("!click " + slot + " right");
        assertTrue(game.player.containerMenu.slots.get(79).getItem().is(net.minecraft.world.item.Items.COAL_BLOCK));
        // Shift-clicking the result moves the coal block into the player inventory.
        game.run("!click 79 shift");
        assertTrue(game.player.getInventory().items.stream().anyMatch(st -> st.is(net.minecraft.world.item.Items.COAL_BLOCK)));
    }

    @Test
    void job19BucketsFillAndDrainTheTankOnlyWithTheUpgrade() {
        game.run("tp @s 1000 64 0");
        Skitter plain = summon(1000, 3, "{Staying:1b}");
        // The water bucket lands in inventory slot 0 (menu 61) and the three empty buckets in slot
        // 1 (menu 62).
        game.run("give @s minecraft:water_bucket");
        game.run("give @s minecraft:bucket 3");
        // openMenu lets go of Shift, so the Alt-click below reaches the screen's Alt action.
        openMenu(plain);
        game.run("!click 61 alt");
        assertTrue(game.player.getInventory().items.get(0).is(net.minecraft.world.item.Items.WATER_BUCKET), "no Fluid Tank: nothing moves");
        game.run("!close");
        // Fluid Tank 1 (bits 22-23).
        Skitter s = summon(1004, 3, "{Staying:1b,Upgrades:4194304}");
        openMenu(s);
        // Alt-click on the water bucket with the upgrade: the tank now holds one bucket's 1000
        // units of water.
        game.run("!click 61 alt");
        assertEquals("minecraft:water", s.getStoredFluidId());
        assertEquals(1000, s.getStoredFluidAmount());
        // Three empty buckets on the cursor, clicked on the tank column: one is filled and goes to the inventory.
        game.run("!click 62");
        // A click with two numbers is a screen coordinate, here on the tank column.
        game.run("!click 285 120");
        // The 1000 units fill exactly one bucket: 3 − 1 leaves 2 on the cursor and one water
        // bucket in the inventory.
        assertEquals(0, s.getStoredFluidAmount());
        assertEquals(2, game.player.containerMenu.getCarried().getCount());
        assertEquals(1, game.player.getInventory().countItem(net.minecraft.world.item.Items.WATER_BUCKET));
    }

    @Test
    void job20To22UpgradesCostTiersAndCreative() {
        game.run("tp @s 520 64 0");
        Skitter s = summon(520, 3, "{Staying:1b}");
        // On its screen (at 36 -51 of the 427x240 window, its top rows above the window's edge): the Fuel Tank row.
        openMenu(s);
        // With nothing in the inventory, the Fuel Tank row click buys nothing and the cap stays at
        // 20000.
        game.run("!click 265 -23");
        assertEquals(20000, s.maxFuel(), "no noctite: refused");
        // The rules test shows costFor(1) for Fuel Tank includes one noctite stack.
        game.run("give @s create_riftborne:noctite_ingot 4");
        game.run("give @s create:fluid_tank");
        game.run("give @s create:spout");
        game.run("!click 265 -23");
        // The first Fuel Tank level lifts the cap by 10000, and the noctite count read afterwards
        // is 0.
        assertEquals(30000, s.maxFuel());
        assertEquals(0, s.countUpgradeItem(game.player, RiftborneItems.NOCTITE_INGOT.get()));
        // Lava Strider is tier 2: its unlock slot takes a Rift Heart from the cursor, not tier 3's Rift Ichor Chunk.
        game.run("give @s create_riftborne:rift_ichor_chunk");
        game.run("give @s create_riftborne:rift_heart");
        game.run("!click 61");
        // The tier 2 unlock slot at 348 71 refuses the chunk, so TierUnlocks stays 0b.
        game.run("!click 348 71");
        assertEquals("0b", data("TierUnlocks"));
        // Returns the chunk, takes the heart and clicks the unlock slot again: TierUnlocks becomes
        // 1b and the heart leaves the cursor.
        game.run("!click 61");
        game.run("!click 62");
        game.run("!click 348 71");
        assertEquals("1b", data("TierUnlocks"));
        assertTrue(game.player.containerMenu.getCarried().isEmpty());
        // Shift-click on the "Upgrades" title.
        game.run("!sneak on");
        // In survival, the shift-click on the title changes nothing.
        game.run("!click 336 -43");
        assertEquals(0, s.getUpgradeLevel(SkitterUpgrade.STACK_SIZE), "survival: no change");
        game.run("gamemode creative");
        // In creative the same click sets Stack Size to 4 and TierUnlocks to 3b.
        game.run("!click 336 -43");
        assertEquals(4, s.getUpgradeLevel(SkitterUpgrade.STACK_SIZE));
        assertEquals("3b", data("TierUnlocks"));
    }

    @Test
    void job23And24SettingsChangeAndNamesAreTrimmed() {
        game.run("tp @s 560 64 0");
        // Worked value: 4112 = 1 << 4 (Nimble Legs 1) + 1 << 12 (Magnet 1) = 16 + 4096.
        Skitter s = summon(560, 3, "{Staying:1b,Upgrades:4112}");
        // Nimble Legs 1 and Magnet 1 owned (bits 4-5, 12-13): the Follow, Magnet and Speed rows. On the screen (at 36 -51):
        // the Follow and Magnet toggles, the Speed slider dragged from its top stop to its lowest, the title typed into.
        openMenu(s);
        // One step per line. "!type   Bob " types the name with spaces on both sides, which the
        // saved name must lose.
        for (String line : List.of("!click 56 -23", "!click 56 -8", "!drag 160 7 136 7", "!click 212 -45", "!type   Bob ", "!close")) game.run(line);
        // The toggles and slider are saved as Staying 0b, MagnetOn 0b and SpeedLevel 0.
        assertEquals("0b", data("Staying"));
        assertEquals("0b", data("MagnetOn"));
        assertEquals("0", data("SpeedLevel"));
        assertEquals("Bob", s.getCustomName().getString());
        openMenu(s);
        // Clicks the title again and removes the three letters of "Bob" with backspace, leaving an
        // empty name.
        for (String line : List.of("!click 212 -45", "!key key.keyboard.backspace", "!key key.keyboard.backspace", "!key key.keyboard.backspace", "!close")) game.run(line);
        assertNull(s.getCustomName(), "an emptied name clears it");
    }

    @Test
    void job25TheMagnetPullsLooseItemsButNotThoseStillInPickupDelay() {
        game.run("tp @s 600 64 0");
        // Magnet 1 (bits 12-13).
        Skitter s = summon(600, 4, "{Fuel:10000,Staying:1b,Upgrades:4096}");
        // The cobblestone can be picked up at once; the diamonds' PickupDelay of 200 ticks
        // outlasts the 10 ticks waited below.
        game.run("summon item 602 64 4 {Item:{id:\"minecraft:cobblestone\",count:5}}");
        game.run("summon item 598 64 4 {PickupDelay:200,Item:{id:\"minecraft:diamond\",count:2}}");
        game.run("tick step 10");
        // countUpgradeItem reads 5 cobblestone and no diamond after the wait.
        assertEquals(5, s.countUpgradeItem(game.player, net.minecraft.world.item.Items.COBBLESTONE));
        assertEquals(0, s.countUpgradeItem(game.player, net.minecraft.world.item.Items.DIAMOND));
        // fresh() does not remove item entities, so they are killed here.
        game.run("kill @e[type=item]");
    }

    @Test
    void job26RapidUnloadPushesCargoIntoAChuteInReach() {
        game.run("tp @s 640 64 0");
        // A sparse InventoryBig entry: the slot count (40) is carried by Count, while the Item
        // stack itself says count 1.
        Skitter s = summon(640, 4, "{Fuel:10000,InventoryBig:[{Slot:9,Count:40,Item:{id:\"minecraft:cobblestone\",count:1}}]}");
        game.run("!ride " + s.getId());
        // G pressed for a tick, with no chute in reach, then beside one.
        game.run("!key key.create_riftborne.skitter_hookup");
        game.run("tick step 1");
        assertEquals(40, s.getInventory().getStackInSlot(9).getCount());
        // A chute 3 blocks east of the skitter, at the same z.
        game.run("setblock 643 64 4 create:chute");
        game.run("!key key.create_riftborne.skitter_hookup");
        game.run("tick step 1");
        // One press moves 16: 40 − 16 = 24.
        assertEquals(24, s.getInventory().getStackInSlot(9).getCount());
    }

    @Test
    void job28TheDockKeyDocksAtAnExtendedConnectorOnlyWithTheUpgrade() {
        game.run("tp @s 920 64 0");
        // "!use" on the connector extends it; the dock key looks for an extended connector.
        game.run("setblock 923 64 6 simulated:docking_connector[facing=up]");
        game.run("!use 923 64 6");
        Skitter plain = summon(920, 4, "{Fuel:5000}");
        game.run("!ride " + plain.getId());
        game.run("!key key.create_riftborne.dock_skitter");
        // Five ticks without the Docking upgrade: not docked.
        game.run("tick step 5");
        assertFalse(plain.isDocked(), "no Docking upgrade");
        // Dismounts and kills it so the upgraded skitter below is the only one.
        game.run("!dismount");
        game.run("kill " + plain.getUUID());
        // Docking (bits 28-29).
        Skitter s = summon(920, 4, "{Fuel:5000,Upgrades:268435456}");
        game.run("!ride " + s.getId());
        game.run("!key key.create_riftborne.dock_skitter");
        game.run("tick step 40");
        assertTrue(s.isDocked());
        // Docked, it sits above the connector's centre, 923.5 6.5, at a height of 65.9.
        assertTrue(s.position().distanceTo(new net.minecraft.world.phys.Vec3(923.5, 65.9, 6.5)) < 0.25, "at " + s.position());
        // The same key undocks at once, with no tick in between.
        game.run("!key key.create_riftborne.dock_skitter");
        assertFalse(s.isDocked());
        game.run("tick step 20");
        // The client copy, after 20 ticks, rests on the connector's top at 65.0.
        assertEquals(65.0, clientCopy().getY(), 0.01, "the undocked skitter falls onto the connector");
    }

    @Test
    void job29ARiftJumpPutsTheDockedSkitterOnItsConnectorAtOnce() {
        // The player stands near z 100 to place the creative anchor, then returns to the build
        // site at z 204.
        game.run("tp @s 1100 64 103");
        game.run("setblock 1100 64 100 create_riftborne:creative_rift_anchor");
        game.run("tp @s 1100 64 204");
        // The rift engine (base facing north, console and lever east), and an extended connector, on one ship.
        for (String l : List.of("fill 1097 64 199 1103 64 201 minecraft:stone", "setblock 1100 65 200 create:creative_motor[facing=up]{ScrollValue:256}",
                "setblock 1100 66 200 create_riftborne:rift_engine_base[facing=north]", "fill 1099 66 200 1101 66 200 create_riftborne:noctite_casing replace minecraft:air",
                "setblock 1098 67 200 create_riftborne:phase_fluid_tank{Tank:{Fluid:{id:\"create_riftborne:stabilized_phase_fluid\",amount:8000}}}",
                "setblock 1100 67 200 create:shaft[axis=y]", "setblock 1102 67 200 create_riftborne:rift_engine_console[facing=north]",
                "setblock 1102 67 199 minecraft:lever[face=wall,facing=north]", "fill 1098 68 200 1098 69 200 create_riftborne:noctite_casing",
                "fill 1102 68 200 1102 69 200 create_riftborne:noctite_casing", "setblock 1100 68 200 create_riftborne:rift_engine_core",
                "setblock 1100 69 200 create:shaft[axis=y]", "fill 1099 70 200 1101 70 200 create_riftborne:noctite_casing",
                "setblock 1100 70 200 create_riftborne:rift_engine_stabilizer{Charge:1.0f}", "setblock 1103 65 201 simulated:docking_connector[facing=up]",
                "!use 1103 65 201"))
            game.run(l);
        // The regex keeps the first and third numbers after "plot block": the plot block's x and
        // z.
        String plot = game.run("sable assemble 1097 64 199 1103 70 201").getFirst().replaceAll(".*plot block (\\d+) \\d+ (\\d+).*", "$1 $2");
        // px and pz are the offset from the world build, centred on 1100 200, to the assembled
        // ship's plot copy; the console and lever are reached through it.
        int px = Integer.parseInt(plot.split(" ")[0]) - 1100, pz = Integer.parseInt(plot.split(" ")[1]) - 200;
        // Twenty ticks for the assembled ship before any skitter is summoned.
        game.run("tick step 20");
        // Docking (bits 28-29).
        Skitter s = summon(1105, 204, "{Fuel:5000,Upgrades:268435456}");
        Skitter free = summon(1108, 204, "{Fuel:5000,Staying:1b}");
        game.run("!ride " + s.getId());
        game.run("!key key.create_riftborne.dock_skitter");
        game.run("tick step 40");
        // z above 200 shows it docked on the connector at z 201.
        assertTrue(s.isDocked() && s.getZ() > 200, "docked at " + s.position());
        // Still riding it: a ridden skitter is not carried along with the ship's riders, only re-snapped.
        game.run("!use " + (px + 1102) + " 67 " + (pz + 200));
        game.run("!click 200 50");
        game.run("!click 308 236");
        game.run("!use " + (px + 1102) + " 67 " + (pz + 199));
        // The skitter's offset from the ship, taken before the jump.
        net.minecraft.world.phys.Vec3 docked = s.position().subtract(shipAt());
        // One tick a line: in the tick of the jump it stands on the moved connector, with no trail from the old spot.
        for (int i = 0; i < 140 && s.getZ() > 150; i++) game.run("sable info");
        // zo equal to z: the previous tick's z already held the new value, so no trail from the
        // old spot is left.
        assertEquals(s.getZ(), s.zo);
        assertTrue(s.position().subtract(shipAt()).distanceTo(docked) < 0.25, "at " + s.position()); // the landed ship settles a little
        // The staying skitter without Docking stays by the old site, above z 200.
        assertTrue(free.getZ() > 200, "an undocked skitter is not moved");
    }

    @Test
    void job30PaintTheHeadOnceAndSandpaperOnlyWhatIsPainted() {
        game.run("tp @s 680 64 0");
        Skitter s = summon(680, 4, "{}");
        // Two red dyes; the first click spends one and saves HeadColor 14, red's dye id.
        game.run("give @s minecraft:red_dye 2");
        click(s, 0, 0, 4, 0, 1.7, 0.85);
        assertEquals("14", data("HeadColor"));
        // A second click with the same colour leaves one dye in hand.
        click(s, 0, 0, 4, 0, 1.7, 0.85);
        assertEquals(1, game.player.getMainHandItem().getCount(), "same colour again spends nothing");
        game.player.getInventory().clearContent();
        // Sand paper resets HeadColor to −1.
        game.run("give @s create:sand_paper");
        click(s, 0, 0, 4, 0, 1.7, 0.85);
        assertEquals("-1", data("HeadColor"));
    }

    @Test
    void job31ItFloatsJustBelowTheWaterSurfaceAsOnGround() {
        game.run("tp @s 960 64 0");
        // Water fills y 60 to 63 around the skitter, so the surface is at 64.
        game.run("fill 957 60 3 963 63 9 minecraft:water");
        Skitter s = summon(960, 6, "{Fuel:5000,Staying:1b}");
        game.run("tick step 40");
        // It must rest between 63.7 and 63.85, just below the surface, and count as on ground.
        assertTrue(s.getY() > 63.7 && s.getY() < 63.85 && s.onGround(), "at " + s.getY());
    }

    @Test
    void job31LavaStriderFloatsOnLavaAndAllTerrainFeetCrossPowderSnowAndSoulSand() {
        game.run("tp @s 1200 64 0");
        // Two lava pools at z 3-9 and two powder-snow pools at z 13-19, one of each at x 1200 and
        // at x 1210.
        game.run("fill 1197 60 3 1203 63 9 minecraft:lava");
        game.run("fill 1207 60 3 1213 63 9 minecraft:lava");
        game.run("fill 1197 61 13 1203 63 19 minecraft:powder_snow");
        game.run("fill 1207 61 13 1213 63 19 minecraft:powder_snow");
        // Lava Strider (bits 8-9), All-Terrain Feet (bits 6-7); the others lack them.
        Skitter strider = summon(1200, 6, "{Fuel:5000,Staying:1b,Upgrades:256}"), sinker = summon(1210, 6, "{Fuel:5000,Staying:1b}");
        Skitter feet = summon(1200, 16, "{Fuel:5000,Staying:1b,Upgrades:64}"), plain = summon(1210, 16, "{Fuel:5000,Staying:1b}");
        game.run("tick step 40");
        assertTrue(strider.getY() > 63.7 && strider.getY() < 63.85 && strider.onGround(), "on lava at " + strider.getY());
        assertTrue(sinker.getY() < 62, "no Lava Strider: sinks to " + sinker.getY());
        // Exactly 64: on top of the powder snow, not sinking into it.
        assertEquals(64, feet.getY(), 1e-6);
        assertTrue(plain.getY() < 62, "sinks into powder snow to " + plain.getY());
        // Following its owner over soul sand, the All-Terrain skitter is not slowed.
        game.run("fill 1218 63 -2 1232 63 30 minecraft:soul_sand");
        game.run("tp @s 1224.5 64 0.5");
        Skitter slow = summon(1220, 15, "{Fuel:10000,Owner:" + uuid() + "}"), fast = summon(1228, 15, "{Fuel:10000,Upgrades:64,Owner:" + uuid() + "}");
        game.run("tick step 30");
        double walkedSlow = slow.position().distanceTo(new net.minecraft.world.phys.Vec3(1220.5, 64, 15.5));
        double walkedFast = fast.position().distanceTo(new net.minecraft.world.phys.Vec3(1228.5, 64, 15.5));
        // Both follow for 30 ticks; the All-Terrain skitter must cover more than 1.3 times the
        // distance of the plain one.
        assertTrue(walkedFast > walkedSlow * 1.3, walkedSlow + " vs " + walkedFast);
    }

    @Test
    void job32OnlyKillHurtsAndAnOwnedSkitterReturnsFromBelowTheWorld() {
        game.run("tp @s 720 64 0");
        Skitter s = summon(720, 4, "{Owner:" + uuid() + ",Staying:1b}");
        // An attack leaves health at 20.
        game.run("!attack " + s.getId());
        assertEquals(20, s.getHealth());
        // Sent to y −200, below the world; two ticks later it is alive and back above 60.
        game.run("tp " + s.getUUID() + " 720 -200 4");
        game.run("tick step 2");
        assertTrue(s.getY() > 60 && s.isAlive(), "back at " + s.position());
    }

    @Test
    void job33ALegacyInventoryIsCompactedAndItsOverflowDropped() throws Exception {
        game.run("tp @s 760 64 0");
        Skitter s = summon(760, 4, "{Staying:1b}");
        // An old save, as a chunk loads it: 40 dense slots under Inventory and no InventoryBig.
        StringBuilder items = new StringBuilder();
        // Dense entries for slots 0 to 39, one cobblestone each.
        for (int i = 0; i < 40; i++) items.append(i == 0 ? "" : ",").append("{Slot:").append(i).append(",id:\"minecraft:cobblestone\",count:1}");
        // Saves the entity, swaps InventoryBig for an old Inventory tag and loads it back into the
        // same entity.
        net.minecraft.nbt.CompoundTag saved = s.saveWithoutId(new net.minecraft.nbt.CompoundTag());
        saved.remove("InventoryBig");
        saved.put("Inventory", TagParser.parseTag("{Size:40,Items:[" + items + "]}"));
        s.load(saved);
        game.run("tick step 1");
        // Seven items dropped within 4 blocks, so 40 − 7 = 33 are kept.
        assertEquals(7, game.player.level().getEntities(EntityTypeTest.forClass(net.minecraft.world.entity.item.ItemEntity.class), e -> e.distanceTo(s) < 4)
                .stream().mapToInt(e -> e.getItem().getCount()).sum());
        // The 33 kept fill slots 0 to 32, so slot 32 is the last one saved.
        assertTrue(data("InventoryBig").contains("Slot: 32"));
        game.run("kill @e[type=item]");
        // The sparse format keeps counts above 99 and skips an out-of-range slot.
        Skitter big = summon(764, 4, "{Staying:1b,StackLevel:2,InventoryBig:[{Slot:9,Count:200,Item:{id:\"minecraft:cobblestone\",count:1}},"
                + "{Slot:99,Count:1,Item:{id:\"minecraft:diamond\",count:1}}]}");
        // The count above 99 survives, and the out-of-range diamond is not counted.
        assertEquals(200, big.getInventory().getStackInSlot(9).getCount());
        assertEquals(0, big.countUpgradeItem(game.player, net.minecraft.world.item.Items.DIAMOND));
    }

    @Test
    void job34TheFrameDrawsTheSkitterWhoseRendererPlacesItsEngineOutlets() {
        game.run("tp @s 1300 64 0");
        summon(1300, 4, "{Fuel:5000,Staying:1b}");
        // Two ticks so the client copy exists and a frame has drawn it.
        game.run("tick step 2");
        Skitter drawn = clientCopy();
        // Each outlet must be set, within 4 blocks of the body and above its feet.
        for (net.minecraft.world.phys.Vec3 p : new net.minecraft.world.phys.Vec3[] {drawn.exhaustA, drawn.exhaustB, drawn.mouthPos, drawn.ventPos})
            assertTrue(p != null && p.distanceTo(drawn.position()) < 4 && p.y > drawn.getY(), "outlet at " + p + ", body at " + drawn.position());
    }

    @Test
    void job35EngineLoopsFollowSleepAndWakingPlaysTheJointSound() {
        game.run("tp @s 1320 64 0");
        Skitter s = summon(1320, 4, "{Staying:1b}");
        game.run("give @s minecraft:coal 2");
        // Forty ticks with no fuel put it to sleep, as job07 shows.
        game.run("tick step 40");
        Skitter heard = clientCopy();
        // Keeps only the spin loops whose skitter field is this client copy, compared by identity.
        List<net.minecraft.client.resources.sounds.SoundInstance> loops = playing().stream()
                .filter(i -> i instanceof com.syneza.create_riftborne.content.skitter.client.SkitterSpinSound && field(i, "skitter") == heard).toList();
        assertEquals(2, loops.size(), "hum and cog");
        // Asleep, the first loop plays at volume 0.
        assertEquals(0f, (float) field(loops.getFirst(), "volume"), "asleep: silent");
        // Fed, it wakes: with the joint volume tuned to 0 that is silent, at its default the joints sound.
        double joint = SkitterTuning.sleepJointVolume;
        SkitterTuning.sleepJointVolume = 0;
        // Feeds it from 2.8 ahead, aiming at the sleeping engine at 0.7 up, with coal in hand.
        click(s, 0, 0, 2.8, 0, 0.7, 0.85);
        // Three ticks at zero joint volume play no joint sound.
        assertFalse(heardJoint(3));
        SkitterTuning.sleepJointVolume = joint;
        // With the value restored, the joint sound plays within ten more ticks.
        assertTrue(heardJoint(10), playing().toString());
        game.run("tick step 40");
        // Forty ticks after waking, the first loop is audible at this distance.
        assertTrue((float) field(loops.getFirst(), "volume") > 0, "awake, near: audible");
    }

    /** Whether a docking-joint sound plays within the next ticks (one line, one tick). */
    private static boolean heardJoint(int ticks) {
        // Each "!hold 0" line advances one tick; a sound counts as heard when its text names the
        // connector's extend sound.
        for (int i = 0; i < ticks; i++) {
            game.run("!hold 0");
            if (playing().stream().anyMatch(p -> p.toString().contains("docking_connector.extend"))) return true;
        }
        return false;
    }

    @Test
    void job36LookingAtTheEngineWithFuelPromptsFeedingAndAtTheHatchOutlinesIt() {
        game.run("tp @s 1340 64 0");
        // Staying and unfuelled, so it falls asleep; the coal makes the feed prompt possible.
        Skitter s = summon(1340, 4, "{Staying:1b}");
        game.run("give @s minecraft:coal");
        // Asleep, the engine and hatches sit one block lower.
        game.run("tp @s " + local(s, 0, 0, 2.8));
        game.run("!look " + local(s, 0, 0.7, 0.85));
        assertTrue(hud().contains(ResourceLocation.parse("create_riftborne:textures/gui/skitter_feed_fuel_icon.png")), hud().toString());
        // From 3 blocks aside, looking at the hatch, the HUD blits the hatch icon.
        game.run("tp @s " + local(s, 3, 0, 0.05));
        game.run("!look " + local(s, 0.7, 0.875, 0.05));
        assertTrue(hud().contains(ResourceLocation.parse("create_riftborne:textures/gui/skitter_item_hatch_icon.png")), hud().toString());
        game.run("!hold 0"); // the next frame draws the skitter, and its renderer the outline
        // Reads the outliner's outlines by reflection and looks for the key ending in the client
        // copy's id.
        assertTrue(field(net.createmod.catnip.outliner.Outliner.getInstance(), "outlines").toString().contains("skitter_hatch_border_" + clientCopy().getId()));
        // Holding a wrench: no prompt.
        game.player.getInventory().clearContent();
        game.run("give @s create:wrench");
        assertFalse(hud().stream().anyMatch(t -> t.getPath().contains("skitter")), hud().toString());
    }

    @Test
    void job37TheGlintFollowsThePackedSkittersOwner() {
        // Collects each render type the renderer asks the buffer source for.
        List<RenderType> asked = new ArrayList<>();
        var renderer = IClientItemExtensions.of(RiftborneItems.PACKED_SKITTER.get()).getCustomRenderer();
        // Three cases: no entity data, a foreign owner and the player.
        for (String owner : new String[] {null, "[I;1,2,3,4]", uuid()}) {
            ItemStack packed = new ItemStack(RiftborneItems.PACKED_SKITTER.get());
            if (owner != null) packed.set(DataComponents.ENTITY_DATA, CustomData.of(parse("{id:\"create_riftborne:skitter\",Owner:" + owner + "}")));
            // The lambda records the requested type and hands back no buffer.
            renderer.renderByItem(packed, ItemDisplayContext.GUI, new com.mojang.blaze3d.vertex.PoseStack(), type -> {
                asked.add(type);
                return null;
            }, 0, 0);
        }
        // Exactly one request per stack, in order.
        assertEquals(List.of(SkitterGlintRenderType.NEUTRAL, SkitterGlintRenderType.FOREIGN, SkitterGlintRenderType.OWN), asked);
    }

    @Test
    void job38TuningLoadsFromTheConfigFolderAndKeepsDefaultsOnABadFile() throws Exception {
        // Kept so the finally block can restore it.
        double fold = SkitterTuning.foldSeconds;
        Path file = FMLPaths.CONFIGDIR.get().resolve("create_riftborne_skitter_tuning.json");
        try {
            // A valid file sets foldSeconds to 3.5.
            Files.writeString(file, "{\"foldSeconds\": 3.5}");
            SkitterTuning.load();
            assertEquals(3.5, SkitterTuning.foldSeconds);
            // A file that is not JSON leaves the last loaded 3.5 in place.
            Files.writeString(file, "not json");
            SkitterTuning.load();
            assertEquals(3.5, SkitterTuning.foldSeconds);
        } finally {
            // Restores the field and deletes the file so later tests see the default tuning.
            SkitterTuning.foldSeconds = fold;
            Files.deleteIfExists(file);
        }
    }

    // ---- rules

    @Test
    void fuelAboveTheBaseTankSurvivesLoadingWithTheFuelTankUpgrade() {
        // Fuel Tank 3 (bits 0-1 of Upgrades) raises the cap to 50000; the first tick burns a little.
        game.run("summon create_riftborne:skitter 3 64 3 {Upgrades:3,Fuel:45000}");
        // Summoned at 3 64 3; the fuel is parsed from the last space-separated token of the "data
        // get" line.
        String fuel = game.run("data get entity @e[type=create_riftborne:skitter,limit=1] Fuel").getFirst();
        int left = Integer.parseInt(fuel.substring(fuel.lastIndexOf(' ') + 1));
        // Above 44900 and at most 45000: kept above the base 20000 cap, less only a little
        // burning.
        assertTrue(left > 44900 && left <= 45000, fuel);
        // This test works near the origin, so it removes its own skitter.
        game.run("kill @e[type=create_riftborne:skitter]");
    }

    @Test
    void packedTooltipCountsStoredStacksAndStackSizeLevels() throws Exception {
        ItemStack packed = new ItemStack(RiftborneItems.PACKED_SKITTER.get());
        // Two sparse entries, 3 stone and 1 dirt, with StackLevel 2.
        packed.set(DataComponents.ENTITY_DATA, CustomData.of(TagParser.parseTag("{id:\"create_riftborne:skitter\",Fuel:100,StackLevel:2,"
                + "InventoryBig:[{Slot:9,Count:3,Item:{id:\"minecraft:stone\",count:1}},{Slot:10,Count:1,Item:{id:\"minecraft:dirt\",count:1}}]}")));
        // Sneaking shows the detailed tooltip lines.
        game.run("!sneak on");
        List<String> lines = tooltip(packed);
        // "2 items" counts the two stored stacks, not the four items in them.
        assertTrue(lines.contains("Storage: 2 items"), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("Upgrades: 2")), lines.toString());
        game.run("!sneak off");
        // A packed item with no entity data shows "Undeployed".
        assertTrue(tooltip(new ItemStack(RiftborneItems.PACKED_SKITTER.get())).contains("Undeployed"));
    }

    @Test
    void upgradeTiersAndPrerequisitesGateTheShop() {
        game.run("tp @s 800 64 0");
        Skitter s = summon(800, 3, "{Staying:1b}");
        // Creative, so every upgrade click is free.
        game.run("gamemode creative");
        // Shift-clicks on the screen, free in creative: tabs at 326 45 (tier 1) and 346 45 (tier 2), rows from 265 -23, 15 apart.
        // Boost Jump (tier 2, second row) needs tier 2 and Nimble Legs 2 (tier 1, third row).
        openMenu(s);
        game.run("!sneak on");
        // The locked tier 2 tab leaves tier 1 showing, so the row click buys Cargo Size 1 instead.
        for (String line : List.of("!click 346 45", "!click 265 -8")) game.run(line);
        assertEquals(1, s.getUpgradeLevel(SkitterUpgrade.CARGO_SIZE), "tier 2's tab is locked: tier 1's second row, Cargo Size");
        // The shift-click on the unlock slot at 348 71 unlocks tier 2 in creative, with nothing on
        // the cursor.
        for (String line : List.of("!click 348 71", "!click 346 45", "!click 265 -8")) game.run(line);
        assertTrue(s.isTierUnlocked(2));
        // Boost Jump is refused without Nimble Legs 2.
        assertEquals(0, s.getUpgradeLevel(SkitterUpgrade.BOOST_JUMP), "no Nimble Legs 2");
        // On the tier 1 tab: the third row twice for Nimble Legs 2, the fourth row twice; then
        // tier 2's second row for Boost Jump.
        for (String line : List.of("!click 326 45", "!click 265 7", "!click 265 7", "!click 265 22", "!click 265 22", "!click 346 45", "!click 265 -8")) game.run(line);
        assertEquals(2, s.getUpgradeLevel(SkitterUpgrade.NIMBLE_LEGS));
        // The second click on the fourth row does nothing: its maximum level is 1.
        assertEquals(1, s.getUpgradeLevel(SkitterUpgrade.ADV_FEET), "max level 1");
        assertEquals(1, s.getUpgradeLevel(SkitterUpgrade.BOOST_JUMP));
        // The first Fuel Tank level's cost holds exactly one noctite stack.
        assertEquals(1, SkitterUpgrade.FUEL_TANK.costFor(1).stream().filter(c -> c.is(RiftborneItems.NOCTITE_INGOT.get())).count());
    }

    // ---- helpers

    private static Skitter summon(double x, double z, String nbt) {
        // Locale.ROOT keeps a dot as the decimal separator; x and z get one decimal and y is
        // always 64.
        List<String> said = game.run(String.format(Locale.ROOT, "summon create_riftborne:skitter %.1f 64 %.1f %s", x, z, nbt));
        // The first output line must start with "Summoned", or the test fails showing the output.
        assertTrue(said.getFirst().startsWith("Summoned"), said.toString());
        // Picks the skitter nearest the player among those within a block of x and z; orElseThrow
        // fails if none is there.
        return skitters().stream().filter(s -> Math.abs(s.getX() - x) < 1 && Math.abs(s.getZ() - z) < 1).findFirst().orElseThrow();
    }

    /** Where the (only) ship is, as "sable info" tells it (before the tick that the line runs). */
    private static net.minecraft.world.phys.Vec3 shipAt() {
        // The regex keeps the three space-separated tokens after ") at ", which are parsed as x, y
        // and z.
        String[] at = game.run("sable info").getFirst().replaceAll(".*\\) at (\\S+ \\S+ \\S+) .*", "$1").split(" ");
        return new net.minecraft.world.phys.Vec3(Double.parseDouble(at[0]), Double.parseDouble(at[1]), Double.parseDouble(at[2]));
    }

    /** Opens its menu by a sneak-click, then lets go of Shift (Shift-clicks skip the screen's Ctrl/Alt actions). */
    private static void openMenu(Skitter s) {
        // Shift is released after the interact, so later plain clicks are not shift-clicks.
        game.run("!sneak on");
        game.run("!interact " + s.getId());
        game.run("!sneak off");
    }

    /** The client's copy of the nearest skitter, which the frame draws and the sounds follow. */
    private static Skitter clientCopy() {
        // Alive skitters in the client level, nearest to the player by squared distance; throws if
        // there are none.
        return net.minecraft.client.Minecraft.getInstance().level.getEntities(EntityTypeTest.forClass(Skitter.class), Entity::isAlive).stream()
                .min(Comparator.comparingDouble(game.player::distanceToSqr)).orElseThrow();
    }

    @SuppressWarnings("unchecked")
    private static List<net.minecraft.client.resources.sounds.SoundInstance> playing() {
        // Reads the sound manager's "playing" field by reflection; List.copyOf snapshots it, so
        // later ticks do not change the list the caller filters.
        return List.copyOf((List<net.minecraft.client.resources.sounds.SoundInstance>) field(net.minecraft.client.Minecraft.getInstance().getSoundManager(), "playing"));
    }

    /** The textures the HUD layers blit, as a frame draws them. */
    private static List<ResourceLocation> hud() {
        var mc = net.minecraft.client.Minecraft.getInstance();
        // Renders the HUD once into a new GuiGraphics with the client's timer, then returns what
        // its textures() reports.
        var g = new net.minecraft.client.gui.GuiGraphics(mc, mc.renderBuffers().bufferSource());
        mc.hud.render(g, mc.getTimer());
        return g.textures();
    }

    private static Object field(Object owner, String name) {
        // Walks from the runtime class up through its superclasses, so inherited private fields
        // are found; when a name is declared twice, the most derived class wins.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                var f = c.getDeclaredField(name);
                // setAccessible lets private fields be read.
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // No class in the chain declares the name.
        throw new IllegalArgumentException(name);
    }

    private static List<Skitter> skitters() {
        // Copied into an ArrayList because the sort needs a mutable list.
        List<Skitter> all = new ArrayList<>(game.player.level().getEntities(EntityTypeTest.forClass(Skitter.class), Entity::isAlive));
        all.sort(Comparator.comparingDouble(game.player::distanceToSqr));
        return all;
    }

    /** Stands at, and looks at, points given in the skitter's body frame, then right-clicks it. */
    private static List<String> click(Skitter s, double sx, double sy, double sz, double lx, double ly, double lz) {
        // Teleports to the stand point, aims at the look point, then right-clicks the entity and
        // returns the printed lines.
        game.run("tp @s " + local(s, sx, sy, sz));
        game.run("!look " + local(s, lx, ly, lz));
        return game.run("!interact " + s.getId());
    }

    private static String local(Skitter s, double x, double y, double z) {
        // Rotates a body-frame offset by the body yaw: x' = x·cos − z·sin, z' = x·sin + z·cos, y
        // unrotated. At yaw 0, (0, 0, 4) is 4 toward +z; at yaw 90, cos is 0 and sin is 1, so it
        // is 4 toward −x.
        double yaw = Math.toRadians(s.yBodyRot), c = Math.cos(yaw), n = Math.sin(yaw);
        // Three decimals in Locale.ROOT, ready for tp and "!look".
        return String.format(Locale.ROOT, "%.3f %.3f %.3f", s.getX() + x * c - z * n, s.getY() + y, s.getZ() + x * n + z * c);
    }

    /** The nearest skitter's saved value at the path, as "data get" answers it. */
    private static String data(String path) {
        // Asks about the nearest skitter only; an empty path returns the whole entity tag.
        String line = game.run("data get entity @e[type=create_riftborne:skitter,sort=nearest,limit=1] " + path).getFirst();
        // Skips past "data: ", whose 6 characters are added to its index.
        return line.substring(line.indexOf("data: ") + 6);
    }

    private static int num(String s) {
        // Keeps only digits and minus signs, so a value such as "-1" or "19200" parses while other
        // characters are dropped.
        return Integer.parseInt(s.replaceAll("[^0-9-]", ""));
    }

    private static String uuid() {
        // The int-array UUID form used in SNBT: the high and low 32 bits of the most significant
        // half, then of the least significant half; each cast keeps the low 32 bits.
        java.util.UUID u = game.player.getUUID();
        long m = u.getMostSignificantBits(), l = u.getLeastSignificantBits();
        return "[I;" + (int) (m >> 32) + "," + (int) m + "," + (int) (l >> 32) + "," + (int) l + "]";
    }

    private static net.minecraft.nbt.CompoundTag parse(String snbt) {
        try {
            return TagParser.parseTag(snbt);
        } catch (Exception e) {
            // Turns the checked parse exception into an unchecked one, so callers need no throws
            // clause.
            throw new IllegalArgumentException(e);
        }
    }

    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // The EMPTY context and NORMAL flag give the plain tooltip with no level attached.
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }
}
