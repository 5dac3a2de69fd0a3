/* Stand-in for Minecraft's client singleton: holds the client level, player, options and the (no-op) render/sound services. */
package net.minecraft.client;

import java.util.function.Function;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    /**
     * Fixed to false in this stub, whereas Minecraft sets it from the operating system it runs on.
     */
    public static final boolean ON_OSX = false;
    private static Minecraft instance;

    @Nullable public ClientLevel level;
    @Nullable public LocalPlayer player;
    @Nullable public Screen screen;
    @Nullable public HitResult hitResult;
    @Nullable public Entity crosshairPickEntity;
    @Nullable public Entity cameraEntity;
    @Nullable private ClientPacketListener connection;
    @Nullable private net.minecraft.server.packs.resources.ResourceManager resourceManager;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    /** The HUD layers drawn over the level, in registration order. */
    public final net.minecraft.client.gui.LayeredDraw hud = new net.minecraft.client.gui.LayeredDraw();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget = new RenderTarget();
    public final net.minecraft.client.particle.ParticleEngine particleEngine = new net.minecraft.client.particle.ParticleEngine();

    /**
     * This stub creates the client lazily on the first call; Minecraft sets its instance once,
     * when the game starts.
     */
    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /**
     * Always false in this stub, whereas Minecraft returns true when the Fabulous graphics setting
     * is on.
     */
    public static boolean useShaderTransparency() { return false; }

    public Window getWindow() { return window; }

    public SoundManager getSoundManager() { return soundManager; }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    public ItemRenderer getItemRenderer() { return itemRenderer; }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    public EntityModelSet getEntityModels() { return entityModels; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    /** Frames are not interpolated here: the frame is always drawn at the end of the last tick. */
    public DeltaTracker getTimer() { return runsNormally -> 1f; }

    /** The client's resource manager, if the host has set one (null otherwise: textures are not shipped here). */
    @Nullable
    public net.minecraft.server.packs.resources.ResourceManager getResourceManager() { return resourceManager; }

    public void setResourceManager(@Nullable net.minecraft.server.packs.resources.ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /**
     * Each lookup builds a new sprite from the atlas and the id, where Minecraft looks the sprite
     * up in the loaded atlas.
     */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return sprite -> new TextureAtlasSprite(atlas, sprite);
    }

    @Nullable
    public ClientPacketListener getConnection() { return connection; }

    public void setConnection(@Nullable ClientPacketListener connection) { this.connection = connection; }

    /** The game pauses while a pausing screen is open (single player). */
    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }

    /**
     * This only swaps and initialises screens. Among other steps, Minecraft also opens the title
     * screen when null is set with no level, and calls added on the new screen.
     */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
