/*
 * The jobs of the A.P.E.X. unit, its machines and the JEI plugin, run in the stand-in game as the
 * start joins the mods.
 */
package com.syneza.create_riftborne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syneza.create_riftborne.compat.jei.NexusConversionCategory;
import com.syneza.create_riftborne.content.apex.nexus.NexusConversionRecipe;
import com.syneza.create_riftborne.index.RiftborneItems;

import java.nio.file.Path;
import java.util.List;

import mezz.jei.library.StandInJei;

import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.loading.StandInGame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApexMachinesTest {
    static StandInGame game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = StandInGame.start(dir);
    }

    @Test
    void jeiShowsTheNexusConversionsWithTheNexusAsCatalyst() {
        List<Object> recipes = StandInJei.getRecipes(NexusConversionCategory.RECIPE_TYPE);
        assertTrue(recipes.stream().map(r -> ((RecipeHolder<?>) r).value()).anyMatch(r -> r instanceof NexusConversionRecipe
                && ((NexusConversionRecipe) r).output().is(Items.IRON_BLOCK)), recipes.toString());
        assertEquals(List.of(RiftborneItems.APEX_NEXUS.get()), StandInJei.getCatalysts(NexusConversionCategory.RECIPE_TYPE).stream().map(s -> s.getItem()).toList());
    }
}
