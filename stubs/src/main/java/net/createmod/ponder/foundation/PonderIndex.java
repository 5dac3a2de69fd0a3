/*
 * Stand-in for Ponder's PonderIndex: the plugins, and the scenes and tags they registered; provides their lang entries,
 * and compiles a storyboard into a scene that plays in a Ponder level holding its schematic.
 */
package net.createmod.ponder.foundation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper.StoryBoardEntry;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper.TagInfo;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PonderIndex {
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final Map<ResourceLocation, List<StoryBoardEntry>> SCENES = new LinkedHashMap<>();
    private static final Map<ResourceLocation, TagInfo> TAGS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, Set<ResourceLocation>> TAG_COMPONENTS = new LinkedHashMap<>();

    private static final Logger LOGGER = LoggerFactory.getLogger(PonderIndex.class);

    private PonderIndex() {}

    public static void addPlugin(PonderPlugin plugin) { PLUGINS.add(plugin); }

    /** Clears what was registered and lets every plugin register again. */
    public static void registerAll() {
        SCENES.clear();
        TAGS.clear();
        TAG_COMPONENTS.clear();
        for (PonderPlugin plugin : PLUGINS) {
            plugin.registerScenes(new PonderSceneRegistrationHelper<>(plugin.getModId(), Function.identity(), SCENES));
            plugin.registerTags(new PonderTagRegistrationHelper<>(Function.identity(), TAGS, TAG_COMPONENTS));
        }
    }

    /** Storyboards per component id. */
    public static Map<ResourceLocation, List<StoryBoardEntry>> getScenes() { return Collections.unmodifiableMap(SCENES); }

    public static Map<ResourceLocation, TagInfo> getTags() { return Collections.unmodifiableMap(TAGS); }

    /** Component ids per tag id. */
    public static Map<ResourceLocation, Set<ResourceLocation>> getTagComponents() {
        return Collections.unmodifiableMap(TAG_COMPONENTS);
    }

    /**
     * Builds the storyboard's scene as Ponder does when it is opened: a Ponder level beside the original one, holding
     * the schematic assets/<namespace>/ponder/<path>.nbt read from the classpath (left empty, with an error logged, when
     * the file is missing or unreadable), then the storyboard's script over the schematic's size.
     */
    public static PonderScene compile(StoryBoardEntry entry, Level original) {
        PonderLevel level = new PonderLevel(original);
        int[] size = {5, 5, 5};
        String file = "/assets/" + entry.schematic().getNamespace() + "/ponder/" + entry.schematic().getPath() + ".nbt";
        try (InputStream in = PonderIndex.class.getResourceAsStream(file)) {
            if (in == null) LOGGER.error("Ponder schematic not found: {}", file);
            else size = level.load(NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()));
        } catch (IOException e) {
            LOGGER.error("Failed to read Ponder schematic {}", file, e);
        }
        PonderScene scene = new PonderScene(level, entry.namespace());
        entry.board().program(new PonderSceneBuilder(scene), new SceneBuildingUtil(size[0], size[2]));
        return scene;
    }

    public static LangAccess getLangAccess() { return PonderIndex::provideLang; }

    /**
     * Tag titles and descriptions of the namespace, then the title and text of each of its storyboards, found by
     * playing the storyboard into a scene without a level; a storyboard that needs the level is skipped.
     */
    private static void provideLang(String namespace, BiConsumer<String, String> consumer) {
        TAGS.values().stream().filter(tag -> tag.id().getNamespace().equals(namespace)).forEach(tag -> {
            String key = namespace + ".ponder.tag." + tag.id().getPath();
            consumer.accept(key, tag.title());
            consumer.accept(key + ".description", tag.description());
        });
        for (List<StoryBoardEntry> entries : SCENES.values())
            for (StoryBoardEntry entry : entries) {
                if (!entry.namespace().equals(namespace)) continue;
                PonderScene scene = new PonderScene(null, namespace);
                try {
                    entry.board().program(new PonderSceneBuilder(scene), new SceneBuildingUtil(5, 5));
                } catch (RuntimeException e) {
                    continue;
                }
                scene.getLang().forEach(consumer);
            }
    }

    @FunctionalInterface
    public interface LangAccess {
        void provideLang(String namespace, BiConsumer<String, String> consumer);
    }
}
