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

class ApexTest {
    static StandInGame game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = StandInGame.start(dir);
    }

    @BeforeEach
    void emptyHands() {
        game.player.getInventory().clearContent();
        game.run("!sneak off");
        game.run("gamemode creative");
    }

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
        run("give @s create:wrench", "setblock " + x + " " + y + " " + z + " create_riftborne:apex_base[facing=east]");
        if (tier == 2) run("!scroll " + x + " " + y + " " + z + " 1");
        run("!hold 0", "!sneak on", "!use " + x + " " + y + " " + z, "!sneak off");
        game.player.getInventory().clearContent();
    }

    /** Right-clicks the block with a fresh stack of the item in an otherwise empty hotbar; returns the answers. */
    static String useWith(String item, String pos) {
        game.player.getInventory().clearContent();
        return run("give @s " + item, "!hold 0", "!use " + pos);
    }

    @Test
    void plainWrenchFlipsTheAssemblyHint() {
        run("tp @s 0 64 -30", "give @s create:wrench", "setblock 3 64 -30 create_riftborne:apex_base[facing=east]");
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
        assertTrue(level().getBlockState(new BlockPos(9, 64, -53)).is(RiftborneBlocks.SHULKER_BURNER.get()));
        assertTrue(level().getBlockState(new BlockPos(9, 70, -50)).is(RiftborneBlocks.APEX_TAP.get()));
        run("tick step 20");
        assertTrue(run("data get block 12 64 -50").contains("CasingsLit: 1b"));
        assertTrue(level().getBlockState(new BlockPos(9, 70, -50)).getValue(com.syneza.create_riftborne.content.apex.ApexTapBlock.ACTIVE));
    }

    @Test
    void cakeAndAFilledColumnTurnTheTapAndTheShaftOnIt() {
        run("tp @s 9 64 -86");
        buildUnit(12, 64, -80, 1);
        run("gamemode survival");
        useWith("create_riftborne:shulker_cake", "9 64 -83");
        useWith("create_riftborne:stabilized_phase_fluid_bucket", "9 65 -83");
        run("setblock 9 71 -80 create:shaft[axis=y]", "tick step 40");
        assertTrue(level().getBlockState(new BlockPos(9, 64, -83)).getValue(com.syneza.create_riftborne.content.apex.burner.ShulkerBurnerBlock.SUPER));
        String tap = run("data get block 9 70 -80");
        assertTrue(tap.contains("SuppliedRpm: 256, SuppliedSu: 524288") && tap.contains("EffLevel: 5"), tap);
        assertTrue(run("data get block 9 71 -80 Speed").contains("256.0f"));
    }

    @Test
    void twoTier2UnitsChargeTheNexusWhichConvertsAPoppyAndSignals() {
        run("tp @s 20 64 110");
        buildUnit(40, 64, 100, 2);
        buildUnit(40, 64, 120, 2);
        useWith("create_riftborne:shulker_cake 2", "34 64 94");
        run("!use 34 64 114");
        for (int i = 0; i < 3; i++) {
            useWith("create_riftborne:stabilized_phase_fluid_bucket", "34 65 94");
            useWith("create_riftborne:stabilized_phase_fluid_bucket", "34 65 114");
        }
        game.player.getInventory().clearContent();
        run("give @s create:wrench", "setblock 26 64 110 minecraft:netherite_block", "setblock 26 65 110 create_riftborne:apex_nexus",
                "!sneak on", "!use 26 65 110", "!sneak off", "tick step 100");
        assertTrue(run("data get block 34 74 100").contains("SuppliedSu: 8388608"));
        run("tick step 400");
        String charge = run("data get block 26 65 110 Charge");
        assertTrue(charge.endsWith(": 1.0f\n"), charge);
        assertEquals(5, level().getBestNeighborSignal(new BlockPos(27, 65, 110)));
        run("!look 26 65 110");
        assertTrue(run("create_riftborne nexus fill").contains("Nexus filled"));
        assertEquals(15, level().getBestNeighborSignal(new BlockPos(27, 65, 110)));
        run("summon minecraft:item 26 67 108 {Item:{id:\"minecraft:poppy\",count:1}}", "tick step 60");
        assertTrue(run("data get entity @e[type=minecraft:item,limit=1,sort=nearest] Item").contains("minecraft:iron_block"));
    }
}
