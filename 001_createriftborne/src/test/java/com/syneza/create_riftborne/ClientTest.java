/*
 * The client jobs of create_riftborne, run from the start's lines in the stand-in game (a dev launch, as the tests
 * run with fml.production=false): tooltips, the creative tab, the dev tuners and their files, logging out, the frame
 * time HUD, a rift engine base's renderer feeding the core orb and the skitter screen's blueprint buffers as frames run, JEI's tabs, the dock
 * camera after a mouse move, and the data run's loot tables, block tags, lang, and its stop on an APEX ponder schematic
 * source without its marker; then the config rules they rest on.
 */
package com.syneza.create_riftborne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syneza.create_riftborne.client.ConfigItemDescription;
import com.syneza.create_riftborne.client.RiftborneTabSections;
import com.syneza.create_riftborne.config.RiftborneClientConfig;
import com.syneza.create_riftborne.client.shader.ShaderTuning;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.apex.ClientApexPulse;
import com.syneza.create_riftborne.content.stasis_core.StasisCoreTuning;
import com.syneza.create_riftborne.util.TuningOption;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import foundry.veil.api.client.render.VeilRenderSystem;
import foundry.veil.api.client.render.post.PostProcessingManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.StandInGame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientTest {
    static StandInGame game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // A `@TempDir` parameter on a `@BeforeAll` method gives one directory that lasts for the
        // whole class, so the game's files stay put between tests.
        game = StandInGame.start(dir);
    }

    /** Gives the item and holds the hotbar slot it went to. */
    private static void hold(String id) {
        // Only hotbar slots 0 to 8 are searched, so an item that lands in the main inventory is
        // given but not held; if it sits in several hotbar slots, each is held in turn and the
        // highest slot ends up selected.
        game.run("give @s " + id);
        for (int i = 0; i < 9; i++)
            if (BuiltInRegistries.ITEM.getKey(game.player.getInventory().getItem(i).getItem()).toString().equals(id)) game.run("!hold " + i);
    }

    /**
     * Builds the item id in the mod's namespace, holds that item and returns the tooltip lines
     * printed for the given modifier keys.
     */
    private static List<String> tooltip(String item, String keys) {
        hold("create_riftborne:" + item);
        // The trim drops the trailing space when `keys` is empty, so the plain case runs a bare
        // `!tooltip`.
        return game.run(("!tooltip " + keys).trim());
    }

    @Test
    void tooltipsShowDescriptionsOnShiftMaterialsOnCtrlAndMarkerLines() {
        // With no modifier held, only the hold-shift hint shows and no summary line is present.
        List<String> plain = tooltip("item_slipgate", "");
        assertTrue(plain.contains("[tooltip] create.tooltip.holdForDescription create.tooltip.keyShift"), plain.toString());
        assertFalse(plain.stream().anyMatch(l -> l.contains("tooltip.summary")), plain.toString());
        // The expected shift line starts with the configured slurry loss chance as
        // `ConfigItemDescription.percent` formats it, so the check follows whatever value the
        // config holds.
        String loss = ConfigItemDescription.percent(RiftborneConfig.SLIPGATE_SLURRY_LOSS_CHANCE.get());
        assertTrue(tooltip("item_slipgate", "shift").stream().anyMatch(l -> l.startsWith("[tooltip] " + loss + " ")));
        // Material counts such as `8x block.` are hidden until ctrl is held, and then appear
        // indented by two spaces.
        assertFalse(tooltip("rift_engine_base", "").stream().anyMatch(l -> l.contains("x block.")));
        assertTrue(tooltip("rift_engine_base", "ctrl").contains("[tooltip]   8x block.create_riftborne.noctite_casing"));
        List<String> core = tooltip("primordial_heavy_core", "");
        // The second printed line of the heavy core's tooltip is the placeholder marker line.
        assertEquals("[tooltip] tooltip.create_riftborne.placeholder_visuals", core.get(1));
        // An ordinary block must not carry that same marker line.
        assertFalse(tooltip("noctite_casing", "").contains(core.get(1)));
    }

    @Test
    void creativeTabOpensOnTheInventoryKeyPaddedIntoBanneredSections() {
        // Creative mode is needed for the inventory key to open the creative screen; survival is
        // restored at the end for the tests that follow.
        game.run("gamemode creative");
        assertTrue(game.run("!key key.inventory").contains("[menu] "));
        assertTrue(Minecraft.getInstance().screen instanceof CreativeModeInventoryScreen);
        game.run("!press itemGroup.create_riftborne");
        game.run("!scroll -3");
        // Three rows down is only reachable in the padded list (95 slots); the 61 items alone scroll two.
        assertEquals(3, RiftborneTabSections.CURRENT_ROW);
        // Sections start at padded rows 0, 5 and 8.
        assertEquals(List.of(0, 5, 8), java.util.Arrays.stream(RiftborneTabSections.SECTION_ROW).boxed().toList());
        game.run("!close");
        game.run("gamemode survival");
    }

    @Test
    void blockTunerPicksAnOptionByWheelNudgesItOnClickAndItsFileReadsBack() throws Exception {
        // Every step below needs the dev tools flag to be on.
        assertTrue(CreateRiftborne.DEV_TOOLS);
        // The option's value is read first, so the asserts check steps relative to it and hold
        // whatever earlier runs left in the value.
        TuningOption option = StasisCoreTuning.OPTIONS.get(1);
        double before = option.value();
        hold("create_riftborne:debug_tuner");
        game.run("setblock 20 64 0 create_riftborne:stasis_core");
        game.run("setblock 20 64 2 minecraft:stone");
        // Stands two blocks west of the core and looks at it, so the uses below hit the core
        // block.
        game.run("tp @s 18.5 64 0.5");
        game.run("!look 20 64 0");
        // These two wheel moves leave option 1 as the one the clicks change, as the asserts show.
        game.run("!scroll 0");
        game.run("!scroll -1");
        // One use on the core adds one step; the use on plain stone changes nothing, so the total
        // stays `before + step`.
        game.run("!use 20 64 0");
        game.run("!use 20 64 2");
        assertEquals(before + option.step(), option.value(), 1e-9);
        // With sprint held, each use subtracts a step: two uses take `before + step` to `before +
        // step - 2*step = before - step`.
        game.run("!key key.sprint hold");
        game.run("!use 20 64 0");
        game.run("!use 20 64 0");
        game.run("!key key.sprint release");
        assertEquals(before - option.step(), option.value(), 1e-9);
        Path file = FMLPaths.CONFIGDIR.get().resolve("create_riftborne_stasis_tuning.json");
        // The tuner writes its file as soon as a value changes, keyed by the option key.
        assertEquals(option.value(), JsonParser.parseString(Files.readString(file)).getAsJsonObject().get(option.key()).getAsDouble(), 1e-9);
        // A malformed file keeps the keys read before the fault; a missing one is skipped.
        Files.writeString(file, "{\"" + option.key() + "\": 42.5, \"" + StasisCoreTuning.OPTIONS.get(2).key() + "\": {}}");
        // Reads 42.5 for the first key, then meets `{}` where a number is expected for the second
        // key and stops, keeping 42.5.
        StasisCoreTuning.load();
        assertEquals(42.5, option.value());
        Files.delete(file);
        // With the file gone, `load` leaves the values in memory as they were.
        StasisCoreTuning.load();
        assertEquals(42.5, option.value());
    }

    @Test
    void shaderTunerNudgesItsPickedOptionAndTheReplayKeyHoldsThePlaygroundPipelineForItsArc() throws Exception {
        PostProcessingManager post = VeilRenderSystem.renderer().getPostProcessingManager();
        ResourceLocation playground = ResourceLocation.fromNamespaceAndPath("create_riftborne", "shader_playground");
        // Slot 8 is picked so the tuner is not held when the replay key is first pressed.
        game.run("!hold 8");
        game.run("!key key.create_riftborne.replay_warp");
        assertFalse(post.isActive(playground), "without the tuner the key is dropped");
        hold("create_riftborne:shader_tuner");
        TuningOption option = ShaderTuning.OPTIONS.get(1);
        double before = option.value();
        // One wheel step down picks option 1 and one use adds one step; the JSON file is rewritten
        // at once with that key.
        game.run("!scroll -1");
        game.run("!use");
        assertEquals(before + option.step(), option.value(), 1e-9);
        assertTrue(Files.readString(FMLPaths.CONFIGDIR.get().resolve("create_riftborne_shader_tuning.json")).contains("\"" + option.key() + "\""));
        // With the tuner held, the key turns the playground pipeline on within one tick, and it is
        // off again 50 ticks later.
        game.run("!key key.create_riftborne.replay_warp");
        game.run("tick step 1");
        assertTrue(post.isActive(playground));
        game.run("tick step 50");
        assertFalse(post.isActive(playground));
    }

    @Test
    void leavingTheClientLevelClearsItsEffectCaches() {
        // Seeds an entry keyed 7; moving to another dimension leaves the client level, after which
        // the lookup answers 0.
        ClientApexPulse.put(7L, 0.5f);
        game.run("execute in create_riftborne:rift run tp @s 0 120 0");
        assertEquals(0f, ClientApexPulse.get(7L));
        // Returns to the overworld so later tests run where they expect.
        game.run("execute in minecraft:overworld run tp @s 0.5 64 0.5");
    }

    @Test
    void dataRunTablesAndTagsAreReadByTheGameAndItsLangByTheClient() {
        // Survival and slot 8 make the first break a break by hand rather than with a tool held
        // from an earlier test.
        game.run("gamemode survival");
        game.run("!hold 8");
        game.run("setblock 30 64 0 create_riftborne:nocturnal_end_stone_noctite_ore");
        BlockState ore = game.player.serverLevel().getBlockState(new BlockPos(30, 64, 0));
        // Both the pickaxe tag and the correct-tool rule must be in effect for the bare-hand break
        // to drop nothing.
        assertTrue(ore.is(BlockTags.MINEABLE_WITH_PICKAXE) && ore.requiresCorrectToolForDrops());
        game.run("!break 30 64 0");
        assertTrue(drops(30).isEmpty(), "no drop by hand");
        game.run("setblock 30 64 0 create_riftborne:nocturnal_end_stone_noctite_ore");
        hold("create_riftborne:noctite_ingot");
        game.run("!break 30 64 0");
        // With the ingot held the ore drops exactly one `raw_noctite`; any second item entity in
        // the box would make the list differ.
        assertEquals(List.of("create_riftborne:raw_noctite"), drops(30));
        game.run("setblock 32 64 0 create_riftborne:corrupted_diurnal_end_stone");
        game.run("!break 32 64 0");
        // The corrupted stone drops nothing, even with the ingot still in hand.
        assertTrue(drops(32).isEmpty());
        // `I18n.get` returns the key itself when no translation exists, so a result still starting
        // with `create_riftborne.` means the lang entry is missing.
        assertFalse(I18n.get("create_riftborne.ponder.apex_build.header").startsWith("create_riftborne."));
    }

    /**
     * Lists the ids of item entities in a box from x-1 to x+2, y 62 to 67 and z -1 to 2, which is
     * one block past the broken block at (x, 64, 0) on each side.
     */
    private static List<String> drops(int x) {
        return game.player.serverLevel().getEntitiesOfClass(ItemEntity.class, new AABB(x - 1, 62, -1, x + 2, 67, 2)).stream()
                .map(e -> BuiltInRegistries.ITEM.getKey(e.getItem().getItem()).toString()).toList();
    }

    // client job 15: the rift portal puffs come from the mod's provider and each lives its own 20 to 34 ticks.
    @Test
    void riftPortalParticlesLiveTwentyToThirtyFourTicks() {
        var engine = Minecraft.getInstance().particleEngine;
        // `countParticles` returns text, so it is parsed; comparing against this baseline leaves
        // other particles out of the count.
        int before = Integer.parseInt(engine.countParticles());
        game.run("particle create_riftborne:rift_portal 0 66 40 0.2 0.4 0.2 0.02 6");
        game.run("tick step 18"); // 20 ticks since they spawned
        // All six are still alive at tick 20, and none is left at tick 35, which brackets each
        // one's lifetime.
        assertEquals(before + 6, Integer.parseInt(engine.countParticles()));
        game.run("tick step 14"); // 35 ticks
        assertEquals(before, Integer.parseInt(engine.countParticles()));
    }

    @Test
    void aSkitterDockedUnderADownwardConnectorRollsTheCameraAndFlipsTheMouse() {
        game.run("tp @s 960 64 0");
        // A downward-facing docking connector three blocks above and six blocks south of the
        // player gives the skitter something to dock beneath.
        game.run("setblock 963 67 6 simulated:docking_connector[facing=down]");
        game.run("!use 963 67 6");
        game.run("summon create_riftborne:skitter 960 64 4 {Fuel:5000,Upgrades:268435456}");
        // The server-side entity is found by its box so that its network id can be passed to
        // `!ride`.
        var server = game.player.serverLevel().getEntitiesOfClass(com.syneza.create_riftborne.content.skitter.Skitter.class, new AABB(955, 60, 0, 965, 70, 10)).getFirst();
        game.run("!ride " + server.getId());
        game.run("!key key.create_riftborne.dock_skitter");
        // Forty ticks are given for the docking move to finish before the camera is checked.
        game.run("tick step 40");
        var client = Minecraft.getInstance();
        var seat = (com.syneza.create_riftborne.content.skitter.Skitter) client.player.getVehicle();
        var cam = client.gameRenderer.getMainCamera();
        // Docked under a downward connector, the camera is rolled a half turn.
        assertEquals(-180f, cam.getRoll(), 1e-3);
        assertTrue(cam.getPosition().y < seat.getY(), "the eye hangs below the flipped seat: " + cam.getPosition());
        float yaw = client.player.getYRot();
        List<String> seen = game.run("!mouse 10 0");
        // Formatting with `Locale.ROOT` keeps a `.` as the decimal mark, so the expected line
        // matches the printed one on any system locale.
        assertTrue(seen.contains(String.format(java.util.Locale.ROOT, "[camera] yaw %.1f pitch %.1f roll -180.0", cam.getYRot(), cam.getXRot())), seen.toString());
        // A positive mouse x move lowers the yaw here, which is the reverse of the upright
        // direction.
        assertTrue(client.player.getYRot() < yaw, "upside down, the mouse turns the other way");
        game.run("!dismount");
        // After dismounting, the camera line reports a roll of 0.0 again.
        assertTrue(game.run("!mouse 10 0").stream().anyMatch(l -> l.endsWith(" roll 0.0")), "not seated: no roll");
    }

    @Test
    void jeiLookupOfNoctiteIngotPutsCreatesDeployingTabFirst() {
        // Asserts JEI's exact tab order for a lookup, with Create's deploying tab listed ahead of
        // crafting.
        assertTrue(game.run("!jei create_riftborne:noctite_ingot").contains(
                "[jei] create_riftborne:noctite_ingot tabs: [create:deploying, minecraft:crafting]"));
        assertTrue(game.run("!jei create_riftborne:phase_jelly").contains(
                "[jei] create_riftborne:phase_jelly tabs: [create:mystery_conversion]"));
    }

    @Test
    void forceDiagramHidesTheNeutralizationTabAndDrawsItsArrowsWithGravity() {
        // Asserts the diagram keeps only the gravity tab and draws both the gravity arrow and the
        // neutralization arrow; asked for the neutralization force directly, it draws no arrows.
        assertEquals(List.of("[diagram] tabs: [sable:gravity] arrows: [sable:gravity, create_riftborne:gravity_neutralization]"),
                game.run("!diagram sable:gravity"));
        assertEquals(List.of("[diagram] tabs: [sable:gravity] arrows: []"), game.run("!diagram create_riftborne:gravity_neutralization"));
    }

    @Test
    void configRulesGuardTheListsAndDisableAllSilencesEveryEffect() throws Exception {
        // The rule is private and static and takes `Object`, so it is reached by reflection and
        // invoked with a null target.
        Method ratio = RiftborneConfig.class.getDeclaredMethod("isDimRatioEntry", Object.class);
        ratio.setAccessible(true);
        // An entry is `dimension=number`; the same entry with a word in place of 8 is rejected.
        assertTrue((boolean) ratio.invoke(null, "minecraft:the_end=8"));
        assertFalse((boolean) ratio.invoke(null, "minecraft:the_end=eight"));
        assertTrue(RiftborneClientConfig.jumpWarp());
        // The `finally` block turns the flag off again even if an assert fails, since later tests
        // in the shared game expect the effects on.
        RiftborneClientConfig.DISABLE_ALL.set(true);
        try {
            assertFalse(RiftborneClientConfig.jumpWarp() || RiftborneClientConfig.jumpTear() || RiftborneClientConfig.anomalyDistortion()
                    || RiftborneClientConfig.phaseBlightWarp() || RiftborneClientConfig.jumpFovKick());
        } finally {
            RiftborneClientConfig.DISABLE_ALL.set(false);
        }
    }

    /**
     * Reads a declared field by reflection; `on` is null for static fields.
     */
    private static Object field(Class<?> c, String name, Object on) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(on);
    }

    @Test
    void perfHudTimesFramesWhileOnAndResetsWhenTurnedOff() throws Exception {
        Class<?> hud = com.syneza.create_riftborne.client.PerfHud.class;
        // The `finally` block switches the HUD off even if an assert fails, so later tests run
        // with it off.
        RiftborneClientConfig.FPS_HUD.set(true);
        try {
            game.run("tick step 3");
            // While on, the frame timer has stored nonzero start times after a few ticks.
            assertTrue((long) field(hud, "lastNanos", null) != 0L);
            assertTrue((long) field(hud, "windowStartNanos", null) != 0L);
        } finally {
            RiftborneClientConfig.FPS_HUD.set(false);
        }
        // One tick after the HUD is turned off, its last-frame time is back to 0.
        game.run("tick step 1");
        assertEquals(0L, (long) field(hud, "lastNanos", null));
    }

    // rift_engine job 33 as the frame draws it: a lone rift engine base's renderer parks the projector orb beside it each
    // frame (ClientActiveCoreOrbs), and the orb handler switches the rift_core_orb pipeline on.
    @Test
    void aLoneRiftEngineBaseDrawnByTheFrameParksItsOrbAndTurnsTheOrbPipelineOn() {
        PostProcessingManager post = VeilRenderSystem.renderer().getPostProcessingManager();
        BlockPos base = new BlockPos(3, 64, -6);
        game.run("tp @s 0.5 64 0.5");
        game.run("setblock 3 64 -6 create_riftborne:rift_engine_base");
        game.run("tick step 2");
        // The active orbs are keyed by the base's position, so the lookup returns null if the
        // renderer has not parked an orb for this base.
        var orb = com.syneza.create_riftborne.content.rift_engine.core.ClientActiveCoreOrbs.active().get(base);
        // The orb must sit within three blocks of the base's center.
        assertTrue(orb != null && orb.world().distanceTo(base.getCenter()) < 3, String.valueOf(orb));
        assertTrue(post.isActive(ResourceLocation.fromNamespaceAndPath("create_riftborne", "rift_core_orb")));
        // Removes the base so its orb and pipeline do not carry into later tests.
        game.run("setblock 3 64 -6 minecraft:air");
    }

    @Test
    void skitterScreenDrawsItsDollThroughWindowSizedBlueprintBuffersAndFreesThemOnClose() throws Exception {
        game.run("tp @s 1040 64 0");
        // `Staying:1b` is set on the summoned skitter; its menu is then opened below by a sneaking
        // interaction.
        game.run("summon create_riftborne:skitter 1040 64 3 {Staying:1b}");
        game.run("!sneak on");
        List<String> said = game.run("!interact create_riftborne:skitter");
        game.run("!sneak off");
        assertTrue(said.contains("[menu] entity.create_riftborne.skitter"), said.toString());
        Class<?> renderer = com.syneza.create_riftborne.client.render.BlueprintRenderer.class;
        // The renderer is read from the open screen's private `blueprint` field.
        Object blueprint = field(com.syneza.create_riftborne.content.skitter.client.SkitterScreen.class, "blueprint", Minecraft.getInstance().screen);
        // The offscreen buffers match the window's pixel size.
        assertEquals(Minecraft.getInstance().getWindow().getWidth(), field(renderer, "fboW", blueprint));
        assertEquals(Minecraft.getInstance().getWindow().getHeight(), field(renderer, "fboH", blueprint));
        assertTrue(field(renderer, "previewGait", blueprint) != null);
        // The renderer keeps its own gait, while `SkitterModel`'s static gait is back to null
        // outside the draw.
        assertTrue(com.syneza.create_riftborne.content.skitter.render.SkitterModel.previewGait == null, "the doll's gait lasts only its draw");
        game.run("!close");
        // After close, a buffer width of -1 marks the buffers as freed.
        assertEquals(-1, field(renderer, "fboW", blueprint));
        game.run("kill @e[type=create_riftborne:skitter,x=1040,y=64,z=3,distance=..5]");
    }

    @Test
    void aDataRunOnAnApexSourceWithoutItsBurnerStopsAtThatFileWithItsName(@TempDir Path dir) throws Exception {
        // The run's own classes, loaded afresh so that their classpath source is the bad one: a tier 1 unit of only a base.
        Path bad = dir.resolve("apex_tier_1.nbt");
        // A one-block structure whose whole palette is `apex_base`, so it has no shulker burner.
        net.minecraft.nbt.NbtIo.writeCompressed(net.minecraft.nbt.TagParser.parseTag(
                "{size:[1,1,1],palette:[{Name:\"create_riftborne:apex_base\"}],blocks:[{pos:[0,0,0],state:0}],entities:[]}"), bad);
        ClassLoader parent = ClientTest.class.getClassLoader();
        // Loads the datagen package itself from the parent's class bytes, so those classes belong
        // to this loader and their resource lookups reach the `getResource` override below; all
        // other classes come from the parent as usual.
        ClassLoader loader = new ClassLoader(parent) {
            @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("com.syneza.create_riftborne.datagen.")) return super.loadClass(name, resolve);
                // `findLoadedClass` under the per-name lock keeps a class from being defined
                // twice, which would throw a `LinkageError`.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    if (c != null) return c;
                    try (var in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                        byte[] b = in.readAllBytes();
                        return defineClass(name, b, 0, b.length);
                    } catch (java.io.IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
            @Override public java.net.URL getResource(String name) {
                try {
                    // Only the tier 1 schematic is redirected to the bad file; every other
                    // resource resolves through the parent.
                    return name.equals("riftborne_schematics/apex_tier_1.nbt") ? bad.toUri().toURL() : super.getResource(name);
                } catch (java.net.MalformedURLException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        net.minecraft.data.DataGenerator generator = new net.minecraft.data.DataGenerator(dir.resolve("out"));
        // `gatherData` is called on the freshly loaded copy so that it is that copy's providers
        // which read the redirected schematic.
        loader.loadClass(com.syneza.create_riftborne.datagen.RiftborneDataGenerators.class.getName())
                .getMethod("gatherData", net.neoforged.neoforge.data.event.GatherDataEvent.class)
                .invoke(null, new net.neoforged.neoforge.data.event.GatherDataEvent(generator, new net.neoforged.neoforge.common.data.ExistingFileHelper(),
                        java.util.concurrent.CompletableFuture.completedFuture(net.minecraft.core.HolderLookup.Provider.STATIC), true, true));
        // The failure comes back wrapped twice, so the message is read from the cause of the
        // cause.
        Exception e = org.junit.jupiter.api.Assertions.assertThrows(java.util.concurrent.CompletionException.class, generator::run);
        assertEquals("APEX ponder schematic has no create_riftborne:shulker_burner: /riftborne_schematics/apex_tier_1.nbt", e.getCause().getCause().getMessage());
        Path ponder = dir.resolve("out/assets/create_riftborne/ponder");
        // The shulker burner file exists while `apex_base.nbt` does not, so output written before
        // the bad schematic stays on disk.
        assertTrue(Files.exists(ponder.resolve("shulker_burner.nbt")), "the files before it are written");
        assertFalse(Files.exists(ponder.resolve("apex_base.nbt")));
    }

    @Test
    void jumpPreviewKeysWithTheShaderTunerRunTheTearAndTheRidersWarp() throws InterruptedException {
        PostProcessingManager post = VeilRenderSystem.renderer().getPostProcessingManager();
        ResourceLocation tear = ResourceLocation.fromNamespaceAndPath("create_riftborne", "jump_tear");
        ResourceLocation warp = ResourceLocation.fromNamespaceAndPath("create_riftborne", "rift_tear");
        // With slot 8 selected the tuner is not held, so the preview key is ignored.
        game.run("!hold 8");
        game.run("!key key.create_riftborne.preview_jump_outside");
        game.run("tick step 1");
        assertFalse(post.isActive(tear), "without the tuner the key is dropped");
        hold("create_riftborne:shader_tuner");
        // The preview delay is cut to 1 and restored after the ticks; the 1100 ms real-time sleep
        // outlasts that delay before the two ticks run.
        double time = ShaderTuning.jumpPreviewTime;
        ShaderTuning.jumpPreviewTime = 1;
        game.run("!key key.create_riftborne.preview_jump_outside");
        game.run("!key key.create_riftborne.preview_jump_riding");
        Thread.sleep(1100);
        game.run("tick step 2");
        ShaderTuning.jumpPreviewTime = time;
        // Both pipelines, one per preview key, are on after the delay.
        assertTrue(post.isActive(tear) && post.isActive(warp), "both previews ran their second and fired");
    }

    // apex_machines job 36 as the dev launch runs it: the Shader Tuner's last option fires a test hit at the nearest
    // running field, which ripples; the tuner's HUD line counts the ripples.
    @Test
    void shaderTunersFieldImpactOptionRipplesTheNearestField() {
        // A stasis field holding 4000 of stabilized phase fluid, with a creative motor right
        // behind it, gives a running field for the hit to land on.
        game.run("setblock -14 70 -5 create_riftborne:stasis_field[facing=north]{ScrollValue:4,ZoneLength:4,Tank:{Fluid:{id:\"create_riftborne:stabilized_phase_fluid\",amount:4000}}}");
        game.run("setblock -14 70 -4 create:creative_motor[facing=north]{ScrollValue:256}");
        // Stands seven blocks north of the field.
        game.run("tp @s -14 70 -12");
        hold("create_riftborne:shader_tuner");
        // One wheel step up selects the field impact option.
        game.run("!scroll 1");
        try {
            // The ripple count is read first, and the HUD line prints it with three decimals, so 2
            // shows as `2.000`.
            int ripples = com.syneza.create_riftborne.content.field.ClientFieldShimmers.ripples().size();
            List<String> hud = game.run("!hud");
            assertTrue(hud.contains(String.format(java.util.Locale.ROOT, "[hud] > Field impact play (R-Click): %d.000", ripples)), hud.toString());
            game.run("!use");
            game.run("tick step 1");
            // One use plus one tick adds exactly one ripple to the count.
            assertTrue(game.run("!hud").contains(String.format(java.util.Locale.ROOT, "[hud] > Field impact play (R-Click): %d.000", ripples + 1)));
        } finally {
            game.run("!scroll -1"); // the tuner's first option again
            game.run("tp @s 0.5 64 0.5");
        }
    }
}
