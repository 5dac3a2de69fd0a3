/*
 * Stand-in for the game's own start-up, the host side of the stand-in: boots the game's registries
 * and the mods once per process (client side, as an integrated game), firing the mod-bus events
 * in the game's order (registration, configs, payloads, capabilities, attributes, spawn
 * placements, ticket controllers, pack finders, common setup, the client registrations and client
 * setup, load complete, the baked models' ModifyBakingResult with a plain model for each block state), then lets Ponder take its plugins, finds the JEI plugins and builds the
 * creative tabs. It then starts an integrated server on a world folder, lets an operator player
 * join, with its client-side copy, loads the JEI plugins with the recipes the server sent, and
 * runs lines as that player: commands, or inputs beginning with "!" (see StandInInputs), ticking
 * the server, and after it the client, after each one: the client tick first follows the server (the swap-hands key swaps the player's hands, the client's
 * player takes the server's look, held slot and inventory), opens the inventory (the creative screen in
 * creative mode) on its key, cycles the camera on the perspective key (Sable's sub-level views too while riding inside a sub-level, falling back to first person
 * otherwise), then draws a frame: the camera, the level's render stages with its entities and block entities drawn by their renderers, the HUD layers (Create's goggle overlay, then the mods'), the open screen
 * and its ScreenEvent.Render.Post. Stopping logs the player out (LoggingOut, the client level's unload). It answers with what the player was told:
 * chat as it is, the action bar marked "[action bar] ", and the title of a screen ("[screen] ")
 * or menu ("[menu] ") that opened, or "[screen] closed", and the camera's view when it changed ("[view] "). The start and the tests share it.
 */
package net.neoforged.fml.loading;

import com.mojang.datafixers.DataFixer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import java.util.LinkedHashMap;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.StandInJei;

import net.createmod.ponder.foundation.PonderIndex;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.renderer.culling.Frustum;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.Services;
import net.minecraft.server.WorldStem;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderBuffersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegistryManager;

public final class StandInGame {
    private static boolean booted;
    public final MinecraftServer server;
    public final ServerPlayer player;
    private final List<String> messages = new ArrayList<>();
    private final StandInInputs inputs;

    private StandInGame(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        player.setMessageSink(message -> messages.add(message.getString()));
        player.setActionBarSink(message -> messages.add("[action bar] " + message.getString()));
        LocalPlayer client = Minecraft.getInstance().player;
        client.setMessageSink(message -> messages.add(message.getString()));
        client.setActionBarSink(message -> messages.add("[action bar] " + message.getString()));
        inputs = new StandInInputs(this, messages::add);
    }

    /** Registers the game's content and loads every mod, once per process. */
    public static synchronized void boot(Path gameDir) {
        if (booted) return;
        booted = true;
        FMLPaths.loadAbsolutePaths(gameDir);
        Blocks.bootstrap();
        com.simibubi.create.AllBlocks.register();
        dev.ryanhcode.sable.Sable.init();
        dev.simulated_team.simulated.Simulated.init();
        StandInLoader.loadMods(Dist.CLIENT);
        RegistryManager.postRegisterEvents(StandInLoader::postModEvent);
        StandInLoader.loadConfigs();
        StandInLoader.postModEvent(new RegisterPayloadHandlersEvent());
        List<ItemLike> buckets = new ArrayList<>(List.of(Items.BUCKET));
        for (Item item : BuiltInRegistries.ITEM) if (item instanceof BucketItem) buckets.add(item);
        Capabilities.FluidHandler.ITEM.registerItem((stack, context) -> new FluidBucketWrapper(stack), buckets.toArray(ItemLike[]::new));
        StandInLoader.postModEvent(new RegisterCapabilitiesEvent());
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
        StandInLoader.postModEvent(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        StandInLoader.postModEvent(new RegisterSpawnPlacementsEvent(new LinkedHashMap<>()));
        StandInLoader.postModEvent(new RegisterTicketControllersEvent(new LinkedHashMap<>()));
        StandInLoader.postModEvent(new AddPackFindersEvent(PackType.SERVER_DATA, PACK_FINDERS::add));
        StandInLoader.postModEvent(new FMLCommonSetupEvent());
        StandInLoader.postModEvent(new RegisterKeyMappingsEvent());
        StandInLoader.postModEvent(new RegisterParticleProvidersEvent());
        StandInLoader.postModEvent(new EntityRenderersEvent.RegisterLayerDefinitions());
        StandInLoader.postModEvent(new EntityRenderersEvent.RegisterRenderers());
        Minecraft.getInstance().hud.add(com.simibubi.create.content.equipment.goggles.GoggleOverlayRenderer::renderOverlay); // Create's layer first
        StandInLoader.postModEvent(new RegisterGuiLayersEvent());
        StandInLoader.postModEvent(new RegisterRenderBuffersEvent());
        StandInLoader.postModEvent(new RegisterMenuScreensEvent());
        StandInLoader.postModEvent(new RegisterClientExtensionsEvent());
        StandInLoader.postModEvent(new FMLClientSetupEvent());
        StandInLoader.postModEvent(new FMLLoadCompleteEvent());
        Map<ModelResourceLocation, BakedModel> models = new LinkedHashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) for (BlockState state : block.getStateDefinition().getPossibleStates()) models.put(BlockModelShaper.stateToModelLocation(state), new BakedModel() {});
        StandInLoader.postModEvent(new ModelEvent.ModifyBakingResult(models));
        Minecraft.getInstance().getBlockRenderer().setModels(models);
        PonderIndex.registerAll();
        jeiPlugins.add(new mezz.jei.library.plugins.vanilla.VanillaPlugin()); // JEI's own for the game's recipes, first
        for (Class<?> plugin : StandInLoader.findAnnotated(JeiPlugin.class)) {
            try {
                jeiPlugins.add((IModPlugin) plugin.getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot build JEI plugin " + plugin.getName(), e);
            }
        }
        jeiPlugins.add(new com.simibubi.create.compat.jei.CreateJEI()); // Create's own, after the mods'
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> tickClient());
    }

    /** The game being played; its client follows its server at each client tick. */
    private static StandInGame current;

    /** One client tick, after each server tick: the client follows the server, then the tick events around the open screen's tick, then the frame. */
    private static void tickClient() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;
        if (current != null) current.followServer();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (client.screen != null) client.screen.tick();
        client.particleEngine.tick();
        client.getSoundManager().tick();
        while (client.options.keyInventory.consumeClick())
            if (client.screen == null && client.player.isCreative()) client.setScreen(new CreativeModeInventoryScreen(client.player));
        while (client.options.keyTogglePerspective.consumeClick()) client.options.setCameraType(nextView(client));
        // Sable's sub-level views hold only while the player rides a vehicle inside a sub-level; else the view falls back to first person.
        if (client.options.getCameraType().ordinal() > CameraType.THIRD_PERSON_FRONT.ordinal() && !ridesInSubLevel(client))
            client.options.setCameraType(CameraType.FIRST_PERSON);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        renderFrame(client);
    }

    /** The perspective key's next view, cycled as the game does (first person, third back, third front), then Sable's sub-level views while the player rides inside a sub-level. */
    private static CameraType nextView(Minecraft client) {
        int next = (client.options.getCameraType().ordinal() + 1) % CameraType.values().length;
        return next > CameraType.THIRD_PERSON_FRONT.ordinal() && !ridesInSubLevel(client) ? CameraType.FIRST_PERSON : CameraType.values()[next];
    }

    private static boolean ridesInSubLevel(Minecraft client) {
        net.minecraft.world.entity.Entity vehicle = client.player.getVehicle();
        return vehicle != null && dev.ryanhcode.sable.Sable.HELPER.getContaining(client.level, vehicle.position()) != null;
    }

    private static int frames;

    /** The texts the HUD and the open screen drew in the last frame (`!hud` prints them). */
    static List<String> hudTexts = List.of();

    /** One frame, drawn after each client tick at the tick's end: the camera, the level's render stages, the HUD, the screen. */
    private static void renderFrame(Minecraft client) {
        DeltaTracker delta = client.getTimer();
        Camera camera = client.gameRenderer.getMainCamera();
        camera.setup(client.level, client.cameraEntity != null ? client.cameraEntity : client.player, client.options.getCameraType() != CameraType.FIRST_PERSON,
                client.options.getCameraType() == CameraType.THIRD_PERSON_FRONT, 1f);
        Matrix4f view = new Matrix4f().rotation(camera.rotation().conjugate(new Quaternionf()));
        for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_PARTICLES, RenderLevelStageEvent.Stage.AFTER_WEATHER)) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, null, new PoseStack(), view, new Matrix4f(), frames, delta, camera, new Frustum()));
            if (stage == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
                drawEntities(client, camera);
                drawBlockEntities(client, camera);
            }
        }
        frames++;
        GuiGraphics graphics = new GuiGraphics(client, client.renderBuffers().bufferSource());
        client.hud.render(graphics, delta);
        if (client.screen != null) {
            client.screen.render(graphics, 0, 0, 1f);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(client.screen, graphics));
        }
        hudTexts = List.copyOf(graphics.texts());
    }

    private static java.util.Map<net.minecraft.world.entity.EntityType<?>, net.minecraft.client.renderer.entity.EntityRenderer<?>> entityRenderers;

    /** The client level's entities (not the player's own in first person), each drawn by its type's renderer where in view, relative to the camera. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void drawEntities(Minecraft client, Camera camera) {
        if (entityRenderers == null) entityRenderers = net.minecraft.client.renderer.entity.EntityRenderers.createEntityRenderers(
                new net.minecraft.client.renderer.entity.EntityRendererProvider.Context(client.getItemRenderer(), client.getBlockRenderer(), client.getEntityModels(), client.font));
        Vec3 cam = camera.getPosition();
        for (net.minecraft.world.entity.Entity entity : client.level.entitiesForRendering()) {
            net.minecraft.client.renderer.entity.EntityRenderer renderer = entityRenderers.get(entity.getType());
            if (renderer == null || entity == client.player && client.options.getCameraType() == CameraType.FIRST_PERSON
                    || !renderer.shouldRender(entity, new Frustum(), cam.x, cam.y, cam.z)) continue;
            PoseStack pose = new PoseStack();
            pose.translate(entity.getX() - cam.x, entity.getY() - cam.y, entity.getZ() - cam.z);
            try {
                renderer.render(entity, entity.getYRot(), 1f, pose, client.renderBuffers().bufferSource(), net.minecraft.client.renderer.LightTexture.FULL_BRIGHT);
            } catch (RuntimeException e) {
                org.slf4j.LoggerFactory.getLogger(StandInGame.class).warn("Could not draw {}: {}", entity, e.toString());
            }
        }
    }

    /**
     * The client level's block entities within their renderer's view distance of the camera (those on a Sable sub-level where
     * its pose puts them), each drawn by its type's renderer, relative to the camera.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void drawBlockEntities(Minecraft client, Camera camera) {
        Vec3 cam = camera.getPosition();
        for (net.minecraft.world.level.block.entity.BlockEntity be : client.level.blockEntities()) {
            net.minecraft.client.renderer.blockentity.BlockEntityRenderer renderer = client.getBlockEntityRenderDispatcher().getRenderer(be);
            Vec3 corner = dev.ryanhcode.sable.Sable.HELPER.projectOutOfSubLevel(client.level, Vec3.atLowerCornerOf(be.getBlockPos()));
            if (renderer == null || !dev.ryanhcode.sable.Sable.HELPER.projectOutOfSubLevel(client.level, Vec3.atCenterOf(be.getBlockPos()))
                    .closerThan(cam, renderer.getViewDistance())) continue;
            PoseStack pose = new PoseStack();
            pose.translate(corner.x - cam.x, corner.y - cam.y, corner.z - cam.z);
            try {
                renderer.render(be, 1f, pose, client.renderBuffers().bufferSource(), net.minecraft.client.renderer.LevelRenderer.getLightColor(client.level, be.getBlockPos()),
                        net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY);
            } catch (RuntimeException e) {
                org.slf4j.LoggerFactory.getLogger(StandInGame.class).warn("Could not draw {}: {}", be, e.toString());
            }
        }
    }

    /** The mods' JEI plugins, loaded each time the player joins a world, as JEI does. */
    private static final List<IModPlugin> jeiPlugins = new ArrayList<>();

    /** The pack sources that mods added; their packs are optional: none is enabled at start, /datapack enables them. */
    public static final List<RepositorySource> PACK_FINDERS = new ArrayList<>();

    /** Starts an integrated server on the world folder {@code gameDir/saves/world} and lets the operator "Dev" join at the overworld's origin. */
    public static StandInGame start(Path gameDir) {
        boot(gameDir);
        try {
            PackRepository packs = new PackRepository(PACK_FINDERS.toArray(new RepositorySource[0]));
            LevelStorageSource.LevelStorageAccess access = new LevelStorageSource(gameDir.resolve("saves")).createAccess("world");
            MinecraftServer server = new MinecraftServer(Thread.currentThread(), access, packs, WorldStem.load(packs), Proxy.NO_PROXY,
                    new DataFixer() {}, new Services(), null);
            server.startServer();
            ServerPlayer player = server.joinPlayer("Dev", server.overworld(), new Vec3(0.5, 64, 0.5), 4);
            Minecraft client = Minecraft.getInstance();
            client.setResourceManager(packs::listJson);
            packs.listJson("assets", "lang").forEach((id, json) -> {
                if (id.getPath().equals("en_us")) json.getAsJsonObject().entrySet().forEach(e -> net.minecraft.client.resources.language.I18n.load(java.util.Map.of(e.getKey(), e.getValue().getAsString())));
            });
            client.level = new ClientLevel(server.overworld().dimension(), server.overworld().dimensionType());
            client.level.setRecipeManager(server.getRecipeManager());
            client.player = new LocalPlayer(client.level, "Dev");
            client.player.setUUID(player.getUUID());
            client.player.setPos(player.position());
            NetworkRegistry.setLocalPlayers(() -> player, () -> Minecraft.getInstance().player);
            StandInJei.load(jeiPlugins);
            return current = new StandInGame(server, player);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs one line as the player (a command, or an input beginning with "!"), ticks once, and returns what the player was told. */
    public List<String> run(String line) {
        messages.clear();
        Minecraft client = Minecraft.getInstance();
        Screen before = client.screen;
        CameraType view = client.options.getCameraType();
        if (line.startsWith("!")) inputs.run(line.substring(1));
        else server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
        tick();
        inputs.afterTick();
        if (client.screen != null && client.screen != before)
            messages.add((client.screen instanceof AbstractContainerScreen<?> ? "[menu] " : "[screen] ") + client.screen.getTitle().getString());
        else if (client.screen == null && before != null) messages.add("[screen] closed");
        if (client.options.getCameraType() != view) messages.add("[view] " + client.options.getCameraType().name().toLowerCase(java.util.Locale.ROOT));
        return List.copyOf(messages);
    }

    /** One tick of the server, then of the client. */
    void tick() {
        server.tickServer();
    }

    /** At the client tick's start: the swap key is sent, then the client's player follows the server's look, sneaking, inventory and the open menu's cursor; the crosshair picks blocks and entities. */
    private void followServer() {
        // The swap key (F): the client asks, and the server swaps the main-hand and off-hand items.
        while (Minecraft.getInstance().options.keySwapOffhand.consumeClick() && !player.isSpectator()) {
            net.minecraft.world.item.ItemStack off = player.getOffhandItem();
            player.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, player.getMainHandItem());
            player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, off);
        }
        syncClient();
    }

    void syncClient() {
        LocalPlayer client = Minecraft.getInstance().player;
        if (client == null) return;
        client.setPos(player.position());
        client.setYRot(player.getYRot());
        client.setXRot(player.getXRot());
        client.setShiftKeyDown(player.isShiftKeyDown());
        client.getAbilities().instabuild = player.getAbilities().instabuild;
        Minecraft.getInstance().hitResult = pickBlock(client);
        Minecraft.getInstance().crosshairPickEntity = pickEntity(client);
        client.getInventory().selected = player.getInventory().selected;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) client.getInventory().setItem(i, player.getInventory().getItem(i).copy());
        if (client.containerMenu.containerId == player.containerMenu.containerId) client.containerMenu.setCarried(player.containerMenu.getCarried().copy());
    }

    /**
     * The block that the player's view meets first within 4.5 blocks: the world's, or a Sable sub-level's (the ray taken into its plot
     * through the inverse pose and clipped there), whose hit names the block at its plot position.
     */
    private static net.minecraft.world.phys.HitResult pickBlock(LocalPlayer client) {
        net.minecraft.world.phys.HitResult best = client.pick(4.5, 1f, false);
        Vec3 eye = client.getEyePosition(), far = eye.add(client.getViewVector(1).scale(4.5));
        double nearest = best.getType() == net.minecraft.world.phys.HitResult.Type.MISS ? Double.MAX_VALUE : eye.distanceToSqr(best.getLocation());
        for (dev.ryanhcode.sable.sublevel.SubLevel s : dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(client.level()).getAllSubLevels()) {
            net.minecraft.world.phys.BlockHitResult hit = client.level().clip(new net.minecraft.world.level.ClipContext(s.logicalPose().transformPositionInverse(eye),
                    s.logicalPose().transformPositionInverse(far), net.minecraft.world.level.ClipContext.Block.OUTLINE, net.minecraft.world.level.ClipContext.Fluid.NONE, client));
            double d = eye.distanceToSqr(s.logicalPose().transformPosition(hit.getLocation()));
            if (hit.getType() != net.minecraft.world.phys.HitResult.Type.MISS && s.getPlot().contains(hit.getBlockPos().getX(), hit.getBlockPos().getZ()) && d < nearest) {
                nearest = d;
                best = hit;
            }
        }
        return best;
    }

    /** The entity, or part of a multipart one, that the player's view meets first within 3 blocks and before the block it looks at. */
    private static net.minecraft.world.entity.Entity pickEntity(LocalPlayer client) {
        Vec3 eye = client.getEyePosition(), far = eye.add(client.getViewVector(1).scale(3));
        net.minecraft.world.phys.HitResult block = Minecraft.getInstance().hitResult;
        double best = block != null && block.getType() != net.minecraft.world.phys.HitResult.Type.MISS ? eye.distanceToSqr(dev.ryanhcode.sable.Sable.HELPER.projectOutOfSubLevel(client.level(), block.getLocation())) : 9;
        net.minecraft.world.entity.Entity picked = null;
        for (net.minecraft.world.entity.Entity e : client.level().entitiesForRendering()) {
            if (e == client) continue;
            for (net.minecraft.world.entity.Entity c : e.isMultipartEntity() && e.getParts() != null ? List.of(e.getParts()) : List.of(e)) {
                Vec3 hit = c.getBoundingBox().clip(eye, far).orElse(null);
                if (hit != null && eye.distanceToSqr(hit) < best) {
                    best = eye.distanceToSqr(hit);
                    picked = c;
                }
            }
        }
        return picked;
    }

    public void stop() {
        Minecraft client = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(client.player));
        if (client.level != null) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(client.level));
        server.stopServer();
    }
}
