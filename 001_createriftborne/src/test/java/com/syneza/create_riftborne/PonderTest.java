/* Tests of the Ponder plugin, its index pages and storyboards, played from the start's !ponder input, and the schematics they need. */
package com.syneza.create_riftborne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.stabilizer.RiftEngineStabilizerBlockEntity;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper.StoryBoardEntry;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.StandInGame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests share one game, started once before all tests. Each test reads the Ponder index directly,
 * or drives it through the game's !ponder input and parses the printed lines.
 */
class PonderTest {
    /**
     * Namespace used to keep only this mod's scenes, tags and lang keys, so Create's own entries
     * are never counted.
     */
    static final String NS = "create_riftborne";
    /**
     * Set once in start and used by every test, so state left by one test is seen by the next.
     */
    static StandInGame game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // The @TempDir of a static @BeforeAll method is made once for the whole class, so all
        // tests play in the same game directory.
        game = StandInGame.start(dir);
    }

    /**
     * Builds a fresh map on each call, so callers may not rely on it staying in step with later
     * index changes. The LinkedHashMap keeps the index's iteration order, which matters where a
     * storyboard is picked by its position in a list.
     */
    static Map<ResourceLocation, List<StoryBoardEntry>> modScenes() {
        Map<ResourceLocation, List<StoryBoardEntry>> scenes = new LinkedHashMap<>();
        PonderIndex.getScenes().forEach((id, entries) -> {
            if (id.getNamespace().equals(NS)) scenes.put(id, entries);
        });
        return scenes;
    }

    /** Jobs 20-48: every storyboard, opened from one item each, plays to its end and shows every text it has. */
    @Test
    void everyPonderScenePlaysToItsEndShowingItsTexts() {
        // Joins the 17 item ids into one input, e.g. "!ponder create_riftborne:rift_engine_base
        // create_riftborne:rift_anchor ...". Each item opens its own storyboards, which play back
        // to back in the returned lines.
        List<String> out = game.run("!ponder " + List.of("rift_engine_base", "rift_anchor", "stasis_core", "stasis_field", "repulsor_field",
                "pulse_drive", "item_slipgate", "fluid_slipgate", "tether_winch", "phase_jelly", "corrupted_shard", "hauler", "phase_sticker",
                "empty_shulker_burner", "shulker_burner", "apex_base", "apex_nexus").stream().map(i -> NS + ":" + i).collect(Collectors.joining(" ")));
        // Maps each scene id to the number of text lines printed for it. Insertion order is the
        // order the scenes started, which the end-order check below depends on.
        Map<String, Integer> shown = new LinkedHashMap<>();
        List<String> ended = new ArrayList<>();
        // The scene whose header was seen last; text lines are charged to it.
        String scene = null;
        for (String line : out) {
            String[] w = line.split(" ");
            // The branches are tried in this order for a reason. Text lines begin with the prefix
            // plus two more spaces, so they must be caught before the plain-prefix header test.
            // The end test also comes before the header test, so an end line is never read as a
            // header. A header's id is its fourth word with the last character cut, and starts a
            // count of 0.
            if (line.startsWith("[ponder]   ")) shown.merge(scene, 1, Integer::sum);
            else if (line.contains(" ended at tick ")) ended.add(w[1]);
            else if (line.startsWith("[ponder] ")) shown.put(scene = w[3].substring(0, w[3].length() - 1), 0);
        }
        // Sorted set of every lang key the mod provides; a key offered twice is counted once.
        Set<String> keys = new TreeSet<>();
        PonderIndex.getLangAccess().provideLang(NS, (key, text) -> keys.add(key));
        Map<String, Integer> texts = new HashMap<>();
        for (String key : keys) {
            // Only four-part keys of the form namespace.ponder.scene.text_N count. For example,
            // "create_riftborne.ponder.rift_engine_operate.text_1" adds one to
            // "create_riftborne:rift_engine_operate". Keys with more or fewer dots are skipped.
            String[] k = key.split("\\.");
            if (k.length == 4 && k[1].equals("ponder") && k[3].startsWith("text_")) texts.merge(NS + ":" + k[2], 1, Integer::sum);
        }
        // The full output is the failure message, so a wrong count shows which scenes played.
        assertEquals(29, shown.size(), String.join("\n", out));
        // The ended ids must match the started ids one for one and in the same order. This proves
        // each scene ran to its end before the next one began.
        assertEquals(List.copyOf(shown.keySet()), ended, String.join("\n", out));
        // A scene that printed no text would sit in shown with 0 but be absent from texts, so this
        // also fails on a scene without text keys.
        assertEquals(texts, shown);
    }

    /** Job 19: the plugin files 33 items under 89 storyboards, opens five index pages and adds items to seven of Create's tags. */
    @Test
    void pluginFilesItsItemsAndIndexPages() {
        // Keyed by item id, so its size is the number of items that have scenes.
        Map<ResourceLocation, List<StoryBoardEntry>> scenes = modScenes();
        assertEquals(33, scenes.size());
        // Each item maps to a list of storyboards; summing the list sizes counts storyboards,
        // including ones shared across items.
        assertEquals(89, scenes.values().stream().mapToInt(List::size).sum());
        // Fewer schematics than storyboards, because several storyboards reuse one schematic.
        assertEquals(23, scenes.values().stream().flatMap(List::stream).map(StoryBoardEntry::schematic).distinct().count());
        assertEquals(Set.of("rift_engine", "slipgates", "fields", "ship_equipment", "apex"), PonderIndex.getTags().values().stream()
                .filter(t -> t.id().getNamespace().equals(NS) && t.inIndex()).map(t -> t.id().getPath()).collect(Collectors.toSet()));
        // Counts Create's tags whose component list holds at least one of this mod's ids, however
        // many it holds.
        assertEquals(7, PonderIndex.getTagComponents().entrySet().stream().filter(e -> e.getKey().getNamespace().equals("create")
                && e.getValue().stream().anyMatch(id -> id.getNamespace().equals(NS))).count());

        // Opening a tag page prints a header ending in "(in the index)", followed by the tag's
        // items.
        List<String> page = game.run("!ponder #create_riftborne:apex");
        assertTrue(page.getFirst().startsWith("[ponder] #create_riftborne:apex: ") && page.getFirst().endsWith("(in the index)"), page.toString());
        assertTrue(page.get(1).contains("create_riftborne:apex_base"), page.toString());
        // Harmless mistakes: an item without scenes, a tag that does not exist.
        assertEquals(List.of("No Ponder scenes for minecraft:stone"), game.run("!ponder minecraft:stone"));
        assertEquals(List.of("No Ponder tag create_riftborne:nope"), game.run("!ponder #create_riftborne:nope"));
    }

    /**
     * Job 49 and the rules under the scenes: every storyboard's schematic is generated onto the classpath; a scene plays
     * in a level holding its schematic's block entities, which its script changes; without the schematic it still plays
     * to its end, and the charge ramp passes over the missing block entity.
     */
    @Test
    void aScenePlaysInItsSchematic() {
        // The tree set collapses the storyboards that share a schematic, so the 89 entries end as
        // 23 distinct file paths.
        Set<String> files = new TreeSet<>();
        for (List<StoryBoardEntry> entries : modScenes().values())
            for (StoryBoardEntry entry : entries) {
                // The leading slash makes getResource resolve from the classpath root, not from
                // this class's package.
                String file = "/assets/" + NS + "/ponder/" + entry.schematic().getPath() + ".nbt";
                assertNotNull(getClass().getResource(file), file);
                files.add(file);
            }
        assertEquals(23, files.size());

        // Index 1 is the second storyboard filed under rift_engine_base, relying on the order the
        // index keeps.
        StoryBoardEntry operate = modScenes().get(ResourceLocation.fromNamespaceAndPath(NS, "rift_engine_base")).get(1);
        // Coordinates are in the scene's own level, laid out by the schematic, not in the game's
        // world.
        BlockPos stabilizer = new BlockPos(7, 7, 5);
        PonderScene scene = play(operate);
        assertEquals("rift_engine_operate", scene.getSceneId());
        // A block entity of another type would fail here with a ClassCastException; a missing one
        // would fail at the next line.
        RiftEngineStabilizerBlockEntity be = (RiftEngineStabilizerBlockEntity) scene.getWorld().getBlockEntity(stabilizer);
        // Charged to full by the ramps, then the jump leaves 0.9.
        assertEquals(0.9f, be.saveWithFullMetadata(scene.getWorld().registryAccess()).getFloat("Charge"), 1e-4);
        // The kinetic block entity at this position must run at the full 256 once the script has
        // finished.
        assertEquals(256f, ((KineticBlockEntity) scene.getWorld().getBlockEntity(new BlockPos(7, 4, 5))).getSpeed());
        assertTrue(scene.getKeyframeTimes().size() >= 5);

        // Same component and board, but a schematic id with no file behind it, compiled into the
        // client's level.
        PonderScene empty = PonderIndex.compile(new StoryBoardEntry(NS, operate.component(), ResourceLocation.fromNamespaceAndPath(NS, "missing"),
                operate.board()), Minecraft.getInstance().level);
        // With no schematic there is no block entity for the script to change, yet the loop below
        // must still reach the end.
        assertNull(empty.getWorld().getBlockEntity(stabilizer));
        while (!empty.isFinished()) empty.tick();
        // The missing schematic changes no text: both runs show the same texts.
        assertEquals(scene.getShownTexts(), empty.getShownTexts());
    }

    /**
     * Compiles the entry into the client level and ticks it until it reports finished, so callers
     * always read the final state.
     */
    static PonderScene play(StoryBoardEntry entry) {
        PonderScene scene = PonderIndex.compile(entry, Minecraft.getInstance().level);
        while (!scene.isFinished()) scene.tick();
        return scene;
    }
}
