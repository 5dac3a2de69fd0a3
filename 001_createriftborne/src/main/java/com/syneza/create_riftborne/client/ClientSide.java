/*
 * The client side of the mod. init, called by the entry class on a client only, makes the partial
 * models and sprite shifts known before models load and hooks the client wiring: once the models are
 * baked it wraps each state's model of the noctite casing in Create's connected-texture model with
 * NoctiteCasingCTBehaviour and the four casing shifts; in client setup it
 * loads the saved tuning and preference files, starts each Veil uniform hook, registers the item
 * descriptions and adds the Ponder plugin to Ponder's index; on the game bus it runs
 * SceneDepthCapture.beforeTranslucentTerrain at the last stage before translucent terrain, and
 * draws the creative tab's section banners over its screen. The accessors give common code the
 * local player and the client level; Minecraft's client class is referenced here and loaded with
 * this class alone, never by the callers on a dedicated server. Both return null when no world is
 * open.
 */
package com.syneza.create_riftborne.client;

import com.syneza.create_riftborne.client.shader.ShaderPlaygroundHandler;
import com.syneza.create_riftborne.client.shader.ShaderTuning;
import com.syneza.create_riftborne.content.apex.ApexTuning;
import com.syneza.create_riftborne.content.apex.nexus.HealChannelHandler;
import com.syneza.create_riftborne.content.apex.nexus.NexusBallTearHandler;
import com.syneza.create_riftborne.content.field.FieldShimmerHandler;
import com.syneza.create_riftborne.content.rift_engine.NoctiteCasingCTBehaviour;
import com.syneza.create_riftborne.content.phase_blight.PhaseBlightWarpHandler;
import com.syneza.create_riftborne.content.phase_sticker.PhaseStickerTearHandler;
import com.syneza.create_riftborne.content.phase_sticker.PhaseStickerTuning;
import com.syneza.create_riftborne.content.rift_dimension.AnomalyDistortionHandler;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseTuning;
import com.syneza.create_riftborne.content.rift_engine.console.ConsolePanelTuning;
import com.syneza.create_riftborne.content.rift_engine.console.ConsolePrefs;
import com.syneza.create_riftborne.content.rift_engine.core.RiftCoreOrbHandler;
import com.syneza.create_riftborne.content.rift_engine.jump.JumpTearHandler;
import com.syneza.create_riftborne.content.rift_engine.jump.RiftWarpEffectHandler;
import com.syneza.create_riftborne.content.rift_engine.stabilizer.StabilizerGaugeTuning;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.syneza.create_riftborne.content.stasis_core.StasisCoreTuning;
import com.syneza.create_riftborne.content.tether_winch.TetherWinchTuning;
import com.syneza.create_riftborne.index.RiftborneCreativeModeTabs;
import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.syneza.create_riftborne.index.RiftborneSpriteShifts;
import com.syneza.create_riftborne.mixin.CreativeModeInventoryScreenAccessor;
import com.syneza.create_riftborne.ponder.RiftbornePonderPlugin;

import com.simibubi.create.foundation.block.connected.CTModel;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client wiring, and the local player and the client level, reached without touching client classes elsewhere. */
public final class ClientSide {

    private ClientSide() {}

    public static void init(IEventBus modEventBus) {
        RiftbornePartialModels.init();
        RiftborneSpriteShifts.init();
        modEventBus.addListener(ClientSide::clientSetup);
        modEventBus.addListener(ClientSide::wrapCasingModels);
        NeoForge.EVENT_BUS.addListener(ClientSide::beforeTranslucentTerrain);
        NeoForge.EVENT_BUS.addListener(ClientSide::renderTabBanners);
    }

    private static void clientSetup(FMLClientSetupEvent event) {
        // The tunings come first, since the hooks read them.
        ShaderTuning.load();
        ApexTuning.load();
        PhaseStickerTuning.load();
        RiftEngineBaseTuning.load();
        StabilizerGaugeTuning.load();
        StasisCoreTuning.load();
        TetherWinchTuning.load();
        SkitterTuning.load();
        ConsolePrefs.load();
        ConsolePanelTuning.load();

        ShaderPlaygroundHandler.init();
        SceneDepthCapture.init();
        AnomalyDistortionHandler.init();
        FieldShimmerHandler.init();
        HealChannelHandler.init();
        JumpTearHandler.init();
        NexusBallTearHandler.init();
        PhaseBlightWarpHandler.init();
        PhaseStickerTearHandler.init();
        RiftCoreOrbHandler.init();
        RiftWarpEffectHandler.init();

        event.enqueueWork(() -> {
            RiftborneItemDescriptions.register();
            PonderIndex.addPlugin(new RiftbornePonderPlugin());
        });
    }

    private static void wrapCasingModels(ModelEvent.ModifyBakingResult event) {
        for (BlockState state : RiftborneBlocks.NOCTITE_CASING.get().getStateDefinition().getPossibleStates())
            event.getModels().computeIfPresent(BlockModelShaper.stateToModelLocation(state), (key, model) -> new CTModel(model,
                    new NoctiteCasingCTBehaviour(RiftborneSpriteShifts.CASING_CT, RiftborneSpriteShifts.CASING_ACTIVE_CT,
                            RiftborneSpriteShifts.REINFORCED_CASING_CT, RiftborneSpriteShifts.REINFORCED_CASING_ACTIVE_CT)));
    }

    private static void beforeTranslucentTerrain(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) SceneDepthCapture.beforeTranslucentTerrain();
    }

    private static void renderTabBanners(ScreenEvent.Render.Post event) {
        if (event.getScreen() instanceof CreativeModeInventoryScreen screen
                && CreativeModeInventoryScreenAccessor.create_riftborne$getSelectedTab() == RiftborneCreativeModeTabs.NOCTITE_TAB.get()) {
            RiftborneTabSections.renderBanners(screen, event.getGuiGraphics());
        }
    }

    /** The local player, or null outside a world. */
    public static Player player() {
        return Minecraft.getInstance().player;
    }

    /** The client level, or null outside a world. */
    public static Level level() {
        return Minecraft.getInstance().level;
    }
}
