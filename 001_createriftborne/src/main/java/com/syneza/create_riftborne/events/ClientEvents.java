/*
 * Wires the mod's client-side behaviour into the event buses by forwarding each event to static
 * handler classes in a fixed order. The outer class handles per-tick updates, level-render passes,
 * FOV changes, entity joins and player input, where tuners can cancel an input to claim it. The
 * nested ModBusEvents class runs the one-time client registrations: fluid textures, item
 * renderers, model layers, the menu screen, key mappings, render buffers, entity and block-entity
 * renderers, HUD layers and particle providers. The CreateRiftborne.DEV_TOOLS flag gates dev-tool
 * code in both halves, so key mappings and their tick handlers are switched on and off together.
 */
package com.syneza.create_riftborne.events;

import com.syneza.create_riftborne.CreateRiftborne;
import com.syneza.create_riftborne.client.BlockTuner;
import com.syneza.create_riftborne.client.particle.DriftMoteParticle;
import com.syneza.create_riftborne.client.particle.RiftPortalParticle;
import com.syneza.create_riftborne.client.render.ShaftStubRenderer;
import com.syneza.create_riftborne.client.shader.ShaderPlaygroundHandler;
import com.syneza.create_riftborne.client.shader.ShaderSkyRiftKeys;
import com.syneza.create_riftborne.client.shader.ShaderTuner;
import com.syneza.create_riftborne.client.shader.ShaderWarpReplayKey;
import com.syneza.create_riftborne.content.apex.ApexBaseRenderer;
import com.syneza.create_riftborne.content.apex.burner.ShulkerBurnerItemRenderer;
import com.syneza.create_riftborne.content.apex.manipulator.AnomalyManipulatorRenderer;
import com.syneza.create_riftborne.content.apex.nexus.ApexNexusRenderer;
import com.syneza.create_riftborne.content.apex.nexus.NexusBallTearHandler;
import com.syneza.create_riftborne.content.corrupted_enderman.CorruptedEndermanModel;
import com.syneza.create_riftborne.content.corrupted_enderman.CorruptedEndermanRenderer;
import com.syneza.create_riftborne.content.field.AbstractFieldBlockEntity;
import com.syneza.create_riftborne.content.hauler.HaulerBlockEntityRenderer;
import com.syneza.create_riftborne.content.matter_loom.MatterLoomRenderer;
import com.syneza.create_riftborne.content.phase_blight.PhaseBlightWarpHandler;
import com.syneza.create_riftborne.content.phase_sticker.PhaseStickerRenderer;
import com.syneza.create_riftborne.content.phase_sticker.PhaseStickerTearHandler;
import com.syneza.create_riftborne.content.pulse_drive.PulseBurstParticle;
import com.syneza.create_riftborne.content.pulse_drive.PulseDriveRenderer;
import com.syneza.create_riftborne.content.pulse_drive.PulseRingParticle;
import com.syneza.create_riftborne.content.rift_dimension.AnomalyDistortionHandler;
import com.syneza.create_riftborne.content.rift_engine.ProjectionMoteParticle;
import com.syneza.create_riftborne.content.rift_engine.anchor.RiftAnchorRenderer;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseRenderer;
import com.syneza.create_riftborne.content.rift_engine.console.RiftEngineConsoleRenderer;
import com.syneza.create_riftborne.content.rift_engine.core.RiftCoreOrbHandler;
import com.syneza.create_riftborne.content.rift_engine.core.RiftEngineCoreItemRenderer;
import com.syneza.create_riftborne.content.rift_engine.core.RiftEngineCoreRenderer;
import com.syneza.create_riftborne.content.rift_engine.jump.JumpInrushParticle;
import com.syneza.create_riftborne.content.rift_engine.jump.JumpPreview;
import com.syneza.create_riftborne.content.rift_engine.jump.JumpTearHandler;
import com.syneza.create_riftborne.content.rift_engine.jump.RiftWarpEffectHandler;
import com.syneza.create_riftborne.content.rift_engine.remote.RiftGroundParticle;
import com.syneza.create_riftborne.content.rift_engine.stabilizer.RiftEngineStabilizerRenderer;
import com.syneza.create_riftborne.content.rift_engine.tank.PhaseFluidTankRenderer;
import com.syneza.create_riftborne.content.skitter.client.SkitterBoostClient;
import com.syneza.create_riftborne.content.skitter.client.SkitterCallKey;
import com.syneza.create_riftborne.content.skitter.client.SkitterDockClient;
import com.syneza.create_riftborne.content.skitter.client.SkitterDockKey;
import com.syneza.create_riftborne.content.skitter.client.SkitterFoldClient;
import com.syneza.create_riftborne.content.skitter.client.SkitterHookupClient;
import com.syneza.create_riftborne.content.skitter.client.SkitterLegDye;
import com.syneza.create_riftborne.content.skitter.client.SkitterScreen;
import com.syneza.create_riftborne.content.skitter.client.SkitterSpinSound;
import com.syneza.create_riftborne.content.skitter.client.SkitterTuner;
import com.syneza.create_riftborne.content.skitter.render.SkitterGait;
import com.syneza.create_riftborne.content.skitter.render.SkitterGlintRenderType;
import com.syneza.create_riftborne.content.skitter.render.SkitterModel;
import com.syneza.create_riftborne.content.skitter.render.SkitterRenderer;
import com.syneza.create_riftborne.content.slipgate.FluidSlipgateRenderer;
import com.syneza.create_riftborne.content.slipgate.ItemSlipgateRenderer;
import com.syneza.create_riftborne.content.tether_winch.TetherDetachKey;
import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.syneza.create_riftborne.index.RiftborneEntities;
import com.syneza.create_riftborne.index.RiftborneFluids;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.syneza.create_riftborne.index.RiftborneMenus;
import com.syneza.create_riftborne.index.RiftborneParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Client-only event subscribers: ticks, render hooks, input routing and
 * client-side registration (renderers, particles, screens, keys, HUD layers).
 */
@EventBusSubscriber(modid = "create_riftborne", value = Dist.CLIENT)
public final class ClientEvents {

    /**
     * Never instantiated; every handler is static and is called by the event bus.
     */
    private ClientEvents() {
    }

    // ========== game-bus client ticks ==========

    @SubscribeEvent
    public static void onTickPost(ClientTickEvent.Post event) {
        // Runs once per client tick, after the tick. Handlers are called strictly in this order,
        // so any later handler that reads state written by an earlier one sees this tick's value.
        RiftWarpEffectHandler.onClientTick();
        AnomalyDistortionHandler.onClientTick();
        // Key handlers get the event itself; the effect handlers above and below take no
        // arguments.
        SkitterCallKey.onClientTick(event);
        TetherDetachKey.onClientTick(event);
        // Gated by the same flag as registerKeyMappings, so the dev-tool key handlers only tick
        // when their mappings were registered.
        if (CreateRiftborne.DEV_TOOLS) {
            ShaderPlaygroundHandler.onClientTick();
            ShaderWarpReplayKey.onClientTick(event);
            ShaderSkyRiftKeys.onClientTick(event);
            JumpPreview.onClientTick(event);
        }
        // The skitter client handlers run after the call and tether key handlers in the same tick.
        SkitterFoldClient.onClientTick(event);
        SkitterBoostClient.onClientTick(event);
        SkitterHookupClient.onClientTick(event);
        SkitterDockClient.onClientTick(event);
        SkitterDockKey.onClientTick(event);
        SkitterGait.onClientTick(event);

        // These tear, orb, shimmer and heal handlers are also called from onRenderLevel; the tick
        // call here runs before any render of the next frame.
        JumpTearHandler.onClientTick();
        PhaseBlightWarpHandler.onClientTick();

        PhaseStickerTearHandler.onClientTick();
        NexusBallTearHandler.onClientTick();
        RiftCoreOrbHandler.onClientTick();
        // FieldShimmerHandler and HealChannelHandler are named by full path rather than imported;
        // FieldShimmerHandler also appears in onRenderLevel and HealChannelHandler in
        // onComputeFov.
        com.syneza.create_riftborne.content.field.FieldShimmerHandler.onClientTick();
        com.syneza.create_riftborne.content.apex.nexus.HealChannelHandler.onClientTick();
    }

    // ========== render-level FX ==========

    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
    public static void onRenderLevelFirst(RenderLevelStageEvent event) {
        // Runs at highest priority so the scene-depth capture happens before the other render hooks.
        com.syneza.create_riftborne.client.SceneDepthCapture.onRenderLevel(event);
    }

    /**
     * Default priority, so for each stage it runs after onRenderLevelFirst. No stage filter is
     * applied here: every handler is called for every stage the event fires for and has to pick
     * its own stage.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        AnomalyDistortionHandler.onRenderLevel(event);

        // The shader playground renders only with dev tools on, matching its tick call above.
        if (CreateRiftborne.DEV_TOOLS) {
            ShaderPlaygroundHandler.onRenderLevel(event);
        }

        JumpTearHandler.onRenderLevel(event);

        PhaseStickerTearHandler.onRenderLevel(event);
        NexusBallTearHandler.onRenderLevel(event);
        RiftCoreOrbHandler.onRenderLevel(event);
        com.syneza.create_riftborne.content.field.FieldShimmerHandler.onRenderLevel(event);
    }

    /**
     * All three handlers receive the same event object, so each one sees whatever FOV modifier the
     * previous handler left.
     */
    @SubscribeEvent
    public static void onComputeFov(ComputeFovModifierEvent event) {
        RiftWarpEffectHandler.onComputeFov(event);
        PhaseBlightWarpHandler.onComputeFov(event);
        com.syneza.create_riftborne.content.apex.nexus.HealChannelHandler.onComputeFov(event);
    }

    // ========== skitter spin sound ==========

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Every entity joining any level passes through here; SkitterSpinSound decides which ones
        // matter.
        SkitterSpinSound.onEntityJoin(event);
    }

    // ========== skitter dye ==========

    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        // Fires for any interaction key mapping (attack, use or pick block), not only use;
        // SkitterLegDye must pick the case it handles.
        SkitterLegDye.onUse(event);
    }

    // ========== tuners — scroll + interact ==========
    // A tuner that consumes an input cancels it, so the handlers after it
    // don't see it; the order below decides who gets first pick.

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        // SkitterTuner gets first pick with no cancel check in front of it. If it cancels, the
        // loop returns on its first pass before any BlockTuner runs.
        SkitterTuner.onScroll(event);
        // The cancel check comes before each tuner. For example, if the second tuner in ALL
        // cancels, the third is never called and the method returns, skipping ShaderTuner too.
        for (BlockTuner tuner : BlockTuner.ALL) {
            if (event.isCanceled()) return;
            tuner.onScroll(event);
        }
        // This check is still needed because the loop only checks before a call: a cancel by the
        // last BlockTuner, or by SkitterTuner when ALL is empty, is caught only here.
        if (!event.isCanceled()) {
            ShaderTuner.onScroll(event);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Same claim-and-stop pattern as scrolling, but with no handler after the loop. If ALL is
        // empty, right-clicks on blocks pass through untouched.
        for (BlockTuner tuner : BlockTuner.ALL) {
            if (event.isCanceled()) return;
            tuner.onInteract(event);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Entity interactions go only to the skitter tuner.
        SkitterTuner.onInteract(event);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Right-clicking with an item goes only to the shader tuner, which is not gated by
        // DEV_TOOLS here.
        ShaderTuner.onInteract(event);
    }

    // ========== client setup ==========

    @EventBusSubscriber(modid = "create_riftborne", value = Dist.CLIENT)
    public static final class ModBusEvents {

        /**
         * Holds only static registration handlers; never instantiated.
         */
        private ModBusEvents() {
        }

        // Still/flowing textures at block/<name>_still and block/<name>_flow.
        private static IClientFluidTypeExtensions fluidExtensions(String name) {
            // Both ids are built once per call and captured by the anonymous object. For example,
            // "unstable_phase_slurry" gives create_riftborne:block/unstable_phase_slurry_still and
            // create_riftborne:block/unstable_phase_slurry_flow. Only the two texture getters are
            // overridden; everything else keeps the interface defaults.
            ResourceLocation still = id("block/" + name + "_still");
            ResourceLocation flow = id("block/" + name + "_flow");
            return new IClientFluidTypeExtensions() {
                @Override public ResourceLocation getStillTexture() { return still; }
                @Override public ResourceLocation getFlowingTexture() { return flow; }
            };
        }

        @SubscribeEvent
        public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
            // The name string must match the texture file names, since fluidExtensions derives
            // both paths from it.
            event.registerFluidType(fluidExtensions("unstable_phase_slurry"),
                RiftborneFluids.UNSTABLE_PHASE_SLURRY_TYPE.get());
            event.registerFluidType(fluidExtensions("stabilized_phase_fluid"),
                RiftborneFluids.STABILIZED_PHASE_FLUID_TYPE.get());
            // Each anonymous extension builds its renderer once, when it is created.
            // getCustomRenderer returns that same instance every time, so every stack of the item
            // shares it.
            event.registerItem(new IClientItemExtensions() {
                private final RiftEngineCoreItemRenderer renderer = new RiftEngineCoreItemRenderer();
                @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return renderer; }
            }, RiftborneItems.RIFT_ENGINE_CORE.get());
            event.registerItem(new IClientItemExtensions() {
                private final ShulkerBurnerItemRenderer renderer = new ShulkerBurnerItemRenderer();
                @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return renderer; }
            }, RiftborneItems.SHULKER_BURNER.get());
            // The packed skitter's model is drawn in the glint type of its owner (forStack).
            event.registerItem(new IClientItemExtensions() {
                private final BlockEntityWithoutLevelRenderer renderer = new BlockEntityWithoutLevelRenderer(
                        Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels()) {
                    @Override public void renderByItem(ItemStack stack, net.minecraft.world.item.ItemDisplayContext ctx,
                            com.mojang.blaze3d.vertex.PoseStack pose, net.minecraft.client.renderer.MultiBufferSource buffers, int light, int overlay) {
                        net.minecraft.client.renderer.entity.ItemRenderer items = Minecraft.getInstance().getItemRenderer();
                        items.renderModelLists(items.getModel(stack, null, null, 0), stack, light, overlay, pose,
                            buffers.getBuffer(SkitterGlintRenderType.forStack(stack)));
                    }
                };
                @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return renderer; }
            }, RiftborneItems.PACKED_SKITTER.get());
        }

        @SubscribeEvent
        public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
            // Each model's LAYER location is paired with the static method that builds its mesh.
            event.registerLayerDefinition(CorruptedEndermanModel.LAYER, CorruptedEndermanModel::createBodyLayer);
            event.registerLayerDefinition(SkitterModel.LAYER, SkitterModel::createBodyLayer);
        }

        @SubscribeEvent
        public static void registerMenuScreens(RegisterMenuScreensEvent event) {
            // Binds the skitter menu type to a factory that creates a new SkitterScreen each time
            // that menu opens.
            event.register(RiftborneMenus.SKITTER.get(), (menu, inventory, title) -> new SkitterScreen(menu, inventory, title));
        }

        // Dev-tool key mappings are only registered while DEV_TOOLS is on.
        @SubscribeEvent
        public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
            // The non-dev key mappings are always registered; their handlers tick unconditionally
            // in onTickPost.
            SkitterCallKey.register(event);
            SkitterHookupClient.register(event);
            SkitterDockKey.register(event);
            TetherDetachKey.register(event);
            if (CreateRiftborne.DEV_TOOLS) {
                ShaderWarpReplayKey.register(event);
                ShaderSkyRiftKeys.register(event);
                JumpPreview.register(event);
            }
        }

        @SubscribeEvent
        public static void registerRenderBuffers(net.neoforged.neoforge.client.event.RegisterRenderBuffersEvent event) {
            // Each of the three glint render types gets its own dedicated buffer, whatever the
            // DEV_TOOLS setting.
            event.registerRenderBuffer(SkitterGlintRenderType.OWN);
            event.registerRenderBuffer(SkitterGlintRenderType.FOREIGN);
            event.registerRenderBuffer(SkitterGlintRenderType.NEUTRAL);
        }

        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // Each entity type is mapped to a constructor reference that builds its renderer from
            // the context.
            event.registerEntityRenderer(RiftborneEntities.CORRUPTED_ENDERMAN.get(), CorruptedEndermanRenderer::new);
            event.registerEntityRenderer(RiftborneEntities.SKITTER.get(), SkitterRenderer::new);
            event.registerBlockEntityRenderer(RiftborneBlockEntities.RIFT_ENGINE_BASE.get(), RiftEngineBaseRenderer::new);
            event.registerBlockEntityRenderer(RiftborneBlockEntities.HAULER.get(), HaulerBlockEntityRenderer::new);
            event.registerBlockEntityRenderer(RiftborneBlockEntities.MATTER_LOOM.get(), MatterLoomRenderer::new);
            event.registerBlockEntityRenderer(RiftborneBlockEntities.PHASE_FLUID_TANK.get(), PhaseFluidTankRenderer::new);
            event.registerBlockEntityRenderer(RiftborneBlockEntities.RIFT_ENGINE_CONSOLE.get(), RiftEngineConsoleRenderer::new);
            event.registerBlockEntityRenderer(RiftborneBlockEntities.RIFT_ENGINE_CORE.get(), RiftEngineCoreRenderer::new);
            event.registerBlockEntityRenderer(RiftborneBlockEntities.RIFT_ENGINE_STABILIZER.get(), RiftEngineStabilizerRenderer::new);
            event.registerBlockEntityRenderer(RiftborneBlockEntities.RIFT_ANCHOR.get(), RiftAnchorRenderer::new);
            event.registerBlockEntityRenderer(RiftborneBlockEntities.ITEM_SLIPGATE.get(), ItemSlipgateRenderer::new);
            event.registerBlockEntityRenderer(RiftborneBlockEntities.FLUID_SLIPGATE.get(), FluidSlipgateRenderer::new);
            event.registerBlockEntityRenderer(RiftborneBlockEntities.PHASE_STICKER.get(), PhaseStickerRenderer::new);
            // The pulse drive and its creative variant share one renderer.
            event.registerBlockEntityRenderer(RiftborneBlockEntities.PULSE_DRIVE.get(), PulseDriveRenderer::new);
            event.registerBlockEntityRenderer(RiftborneBlockEntities.CREATIVE_PULSE_DRIVE.get(), PulseDriveRenderer::new);
            // The apex base gets its own renderer; the apex tap below is built from the shared
            // shaft-stub helper instead.
            event.registerBlockEntityRenderer(RiftborneBlockEntities.APEX_BASE.get(), ApexBaseRenderer::new);
            // Apex taps render a single shaft stub on their top face.
            event.registerBlockEntityRenderer(RiftborneBlockEntities.APEX_TAP.get(),
                ctx -> ShaftStubRenderer.singleFace(ctx, state -> Direction.UP));
            event.registerBlockEntityRenderer(RiftborneBlockEntities.APEX_NEXUS.get(), ApexNexusRenderer::new);
            event.registerBlockEntityRenderer(RiftborneBlockEntities.SHULKER_BURNER.get(), com.syneza.create_riftborne.content.apex.burner.ShulkerBurnerRenderer::new);
            event.registerBlockEntityRenderer(RiftborneBlockEntities.ANOMALY_MANIPULATOR.get(), AnomalyManipulatorRenderer::new);
            // A constructor reference, named by full path rather than imported.
            event.registerBlockEntityRenderer(RiftborneBlockEntities.STASIS_CORE.get(),
                com.syneza.create_riftborne.content.stasis_core.StasisCoreRenderer::new);
            // The field renderer is given functions rather than values: zone box, frame animation,
            // a primary colour and a secondary colour. Each colour call allocates a fresh
            // three-element array.
            event.registerBlockEntityRenderer(RiftborneBlockEntities.STASIS_FIELD.get(),
                ctx -> new com.syneza.create_riftborne.content.field.StasisFieldRenderer(ctx,
                    AbstractFieldBlockEntity::getLocalZoneBox,
                    AbstractFieldBlockEntity::getFrameAnimation,
                    be -> new float[] { 0.35f, 0.85f, 1.0f },
                    // No secondary colour while the field is in friction mode.
                    be -> be.isFriction() ? null : new float[] { 0.7f, 0.3f, 1.0f }));
            // The repulsor field takes the same box and animation functions but only one colour
            // function, with no secondary colour.
            event.registerBlockEntityRenderer(RiftborneBlockEntities.REPULSOR_FIELD.get(),
                ctx -> new com.syneza.create_riftborne.content.field.RepulsorFieldRenderer(ctx,
                    AbstractFieldBlockEntity::getLocalZoneBox,
                    AbstractFieldBlockEntity::getFrameAnimation,
                    be -> new float[] { 1.0f, 0.45f, 0.1f }));
            // Registered last; named by full path like the stasis renderers.
            event.registerBlockEntityRenderer(RiftborneBlockEntities.TETHER_WINCH.get(),
                com.syneza.create_riftborne.content.tether_winch.TetherWinchRenderer::new);
        }

        @SubscribeEvent
        public static void registerGuiLayers(net.neoforged.neoforge.client.event.RegisterGuiLayersEvent event) {
            // Each registerAboveAll call appends the layer on top of those registered before it.
            // Later registrations therefore draw over earlier ones, so this order sets the
            // stacking order.
            event.registerAboveAll(id("tether_range"),
                com.syneza.create_riftborne.content.tether_winch.TetherHud.LAYER);
            event.registerAboveAll(id("phase_blight_hearts"),
                com.syneza.create_riftborne.content.phase_blight.PhaseBlightClient.HEARTS);
            event.registerAboveAll(id("rift_call_hud"),
                com.syneza.create_riftborne.content.rift_engine.remote.RiftCallHud.LAYER);
            // Tuner panels are only registered while DEV_TOOLS is on.
            if (com.syneza.create_riftborne.CreateRiftborne.DEV_TOOLS) {
                event.registerAboveAll(id("skitter_tuner"), SkitterTuner.LAYER);
                // Each BlockTuner is itself the layer and supplies its own id() as the path, so
                // panels appear in the order of ALL.
                for (BlockTuner tuner : BlockTuner.ALL) event.registerAboveAll(id(tuner.id()), tuner);
            }
            // The skitter HUDs are always registered and draw above the dev tuner panels when
            // those are present.
            event.registerAboveAll(id("skitter_ride_hud"), com.syneza.create_riftborne.content.skitter.client.SkitterRideHud.LAYER);
            event.registerAboveAll(id("skitter_fold"), com.syneza.create_riftborne.content.skitter.client.SkitterFoldHud.LAYER);
            event.registerAboveAll(id("skitter_hookup"), com.syneza.create_riftborne.content.skitter.client.SkitterHookupHud.LAYER);
            event.registerAboveAll(id("skitter_dock"), com.syneza.create_riftborne.content.skitter.client.SkitterDockHud.LAYER);
            event.registerAboveAll(id("skitter_interact"), com.syneza.create_riftborne.content.skitter.client.SkitterInteractHud.LAYER);
            // The perf HUD is registered unconditionally, above the skitter HUDs.
            event.registerAboveAll(id("perf_hud"), com.syneza.create_riftborne.client.PerfHud.LAYER);
            // The shader tuner is registered last, so when dev tools are on its panel draws above
            // every other layer here.
            if (com.syneza.create_riftborne.CreateRiftborne.DEV_TOOLS)
                event.registerAboveAll(id("shader_tuner"), com.syneza.create_riftborne.client.shader.ShaderTuner.LAYER);
        }

        @SubscribeEvent
        public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
            // Each particle type is bound to a factory that receives the sprite set loaded for
            // that type.
            event.registerSpriteSet(RiftborneParticles.PULSE_BURST.get(), PulseBurstParticle.Provider::new);
            event.registerSpriteSet(RiftborneParticles.PULSE_RING.get(), PulseRingParticle.Provider::new);
            // DriftMoteParticle serves three types (this one, the receiver and the ambient
            // variant) that differ only in their three float arguments.
            event.registerSpriteSet(RiftborneParticles.RIFT_DRIFT.get(),
                sprites -> new DriftMoteParticle.Provider(sprites, 0.898f, 0.424f, 1.0f));
            event.registerSpriteSet(RiftborneParticles.RIFT_DRIFT_RECEIVER.get(),
                sprites -> new DriftMoteParticle.Provider(sprites, 0.541f, 0.235f, 0.714f));
            // Despite its name, RIFT_DRIFT_BLUE is built by ProjectionMoteParticle, not
            // DriftMoteParticle.
            event.registerSpriteSet(RiftborneParticles.RIFT_DRIFT_BLUE.get(),
                sprites -> new ProjectionMoteParticle.Provider(sprites, 0.12f, 0.34f, 0.72f));
            event.registerSpriteSet(RiftborneParticles.RIFT_DRIFT_AMBIENT.get(),
                sprites -> new DriftMoteParticle.Provider(sprites, 0.45f, 0.55f, 1.0f));
            event.registerSpriteSet(RiftborneParticles.RIFT_PORTAL.get(),
                sprites -> new RiftPortalParticle.Provider(sprites, 0.15f, 0.5f, 1.0f));
            // Same particle as the rift portal, with a near-black tint.
            event.registerSpriteSet(RiftborneParticles.NEXUS_MOTE.get(),
                sprites -> new RiftPortalParticle.Provider(sprites, 0.03f, 0.03f, 0.05f));
            // Reuses the vanilla soul particle.
            event.registerSpriteSet(RiftborneParticles.RIFT_SOUL.get(),
                net.minecraft.client.particle.SoulParticle.Provider::new);
            // The jump vortex type is built by JumpInrushParticle with its own three float
            // arguments.
            event.registerSpriteSet(RiftborneParticles.JUMP_VORTEX.get(),
                sprites -> new JumpInrushParticle.Provider(sprites, 0.3f, 0.62f, 1.0f));
            // RiftGroundParticle's provider takes only the sprite set, with no float arguments.
            event.registerSpriteSet(RiftborneParticles.RIFT_GROUND.get(),
                RiftGroundParticle.Provider::new);
        }

        /**
         * Every id here uses the same namespace string as the modid in both EventBusSubscriber
         * annotations; these must stay in sync, or textures, layers and HUD names resolve under a
         * different namespace.
         */
        private static ResourceLocation id(String path) {
            return ResourceLocation.fromNamespaceAndPath("create_riftborne", path);
        }
    }
}
