/*
 * The rift engine's jobs, run in the stand-in game as the start joins the mods: blocks placed, used
 * and broken as the player does it, time let pass, the result read back.
 */
package com.syneza.create_riftborne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syneza.create_riftborne.content.rift_engine.core.RiftEngineCoreBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.jump.NavigationLogic;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInGame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RiftEngineTest {
    static StandInGame game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = StandInGame.start(dir);
    }

    @Test
    void coreTakesTheShardUpgradeAndOneOfEachResourceAndDropsThemWhenBroken() {
        ServerLevel level = game.server.overworld();
        BlockPos pos = new BlockPos(2, 64, 2);
        game.run("setblock 2 64 2 create_riftborne:rift_engine_core");
        game.run("give @s minecraft:netherrack 2");
        game.run("!use 2 64 2 north");
        RiftEngineCoreBlockEntity core = (RiftEngineCoreBlockEntity) level.getBlockEntity(pos);
        assertFalse(core.hasLoadedResources(), "a core without the upgrade takes nothing");
        game.run("give @s create_riftborne:corrupted_shard");
        game.run("!hold 1");
        game.run("!use 2 64 2 north");
        assertTrue(core.isInterdimensional());
        assertTrue(game.player.getMainHandItem().isEmpty(), "the shard is used");
        game.run("!hold 0");
        game.run("!use 2 64 2 north");
        game.run("!use 2 64 2 north");
        assertEquals(1, core.getLoadedResources().size());
        assertEquals(1, game.player.getMainHandItem().getCount(), "a duplicate stays in the hand");

        core.startCooldown(30);
        game.run("setblock 3 64 2 minecraft:stone");
        game.run("!break 2 64 2");
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3)).stream()
                .anyMatch(e -> e.getItem().is(Items.NETHERRACK)), "the loaded netherrack drops");
        assertTrue(level.getBlockState(pos.east()).is(net.minecraft.world.level.block.Blocks.STONE), "the burst breaks no block");
    }

    @Test
    void anchorTurnsOnFromACogwheelBesideItAtThirtyTwoRpm() {
        game.run("setblock 6 64 2 create_riftborne:rift_anchor");
        game.run("setblock 6 63 3 create:creative_motor[facing=up]{ScrollValue:16}");
        game.run("setblock 6 64 3 create:cogwheel[axis=y]");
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
        NavigationLogic.preloadDestinationChunks(overworld, BlockPos.ZERO, Level.NETHER, 8000.5, 8000.5);
        assertTrue(nether.getChunkSource().hasChunk(500, 500));
        assertFalse(overworld.getChunkSource().hasChunk(500, 500));
        assertTrue(NavigationLogic.isDestinationLoaded(overworld, BlockPos.ZERO, target));
    }
}
