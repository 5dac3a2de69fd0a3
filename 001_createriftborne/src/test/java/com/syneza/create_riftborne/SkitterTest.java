/*
 * The skitter's jobs, run in the stand-in game as the start joins the mods: summoned, saved and
 * loaded, packed, as the player does it.
 */
package com.syneza.create_riftborne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syneza.create_riftborne.index.RiftborneItems;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.fml.loading.StandInGame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkitterTest {
    static StandInGame game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = StandInGame.start(dir);
    }

    @AfterEach
    void releaseKeys() {
        InputConstants.HELD.clear();
    }

    @Test
    void fuelAboveTheBaseTankSurvivesLoadingWithTheFuelTankUpgrade() {
        // Fuel Tank 3 (bits 0-1 of Upgrades) raises the cap to 50000; the first tick burns a little.
        game.run("summon create_riftborne:skitter 3 64 3 {Upgrades:3,Fuel:45000}");
        String fuel = game.run("data get entity @e[type=create_riftborne:skitter,limit=1] Fuel").getFirst();
        int left = Integer.parseInt(fuel.substring(fuel.lastIndexOf(' ') + 1));
        assertTrue(left > 44900 && left <= 45000, fuel);
        game.run("kill @e[type=create_riftborne:skitter]");
    }

    @Test
    void packedTooltipCountsStoredStacksAndStackSizeLevels() throws Exception {
        ItemStack packed = new ItemStack(RiftborneItems.PACKED_SKITTER.get());
        packed.set(DataComponents.ENTITY_DATA, CustomData.of(TagParser.parseTag("{id:\"create_riftborne:skitter\",Fuel:100,StackLevel:2,"
                + "InventoryBig:[{Slot:9,Count:3,Item:{id:\"minecraft:stone\",count:1}},{Slot:10,Count:1,Item:{id:\"minecraft:dirt\",count:1}}]}")));
        game.run("!sneak on");
        List<String> lines = tooltip(packed);
        assertTrue(lines.contains("Storage: 2 items"), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("Upgrades: 2")), lines.toString());
        game.run("!sneak off");
    }

    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }
}
