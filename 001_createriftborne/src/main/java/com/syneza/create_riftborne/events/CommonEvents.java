/*
 * Routes NeoForge game-bus events to the mod's feature classes and holds no state of its own; what
 * it fixes is which handlers run for each event and in what order. Player post-tick work fans out
 * to six features in a fixed sequence. Right-click-block handling runs in two stages: first a
 * high-priority slipgate claim, then a cancel-aware packaging and ignition chain. The server
 * post-tick drives per-level crystallizer, end stone, anomaly and collapse updates, along with
 * periodic slipgate pruning and ship call ticking. Server start and stop hooks let the anomaly,
 * collapse, ship call and ship hold managers set up or be reset between sessions.
 */
package com.syneza.create_riftborne.events;

import com.syneza.create_riftborne.command.NexusDebugCommand;
import com.syneza.create_riftborne.command.PhaseBlightCommand;
import com.syneza.create_riftborne.command.RiftAnomalyCommand;
import com.syneza.create_riftborne.compat.ShipHoldManager;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.apex.ApexCollapse;
import com.syneza.create_riftborne.content.apex.ApexPackaging;
import com.syneza.create_riftborne.content.apex.nexus.AscensionEvents;
import com.syneza.create_riftborne.content.apex.nexus.NexusPackaging;
import com.syneza.create_riftborne.content.apex.nexus.PrimordialCoreWeight;
import com.syneza.create_riftborne.content.enchantment.CollectionEvents;
import com.syneza.create_riftborne.content.end_stone.EndStoneReactionData;
import com.syneza.create_riftborne.content.end_stone.NocturnalFeeding;
import com.syneza.create_riftborne.content.field.FieldFlightEvents;
import com.syneza.create_riftborne.content.field.WeightlessHold;
import com.syneza.create_riftborne.content.noctite.UnstableIngotJitter;
import com.syneza.create_riftborne.content.phase_blight.PhaseBlight;
import com.syneza.create_riftborne.content.phase_fluid.PhaseCrystallizer;
import com.syneza.create_riftborne.content.phase_fluid.PhaseIgnitionEvents;
import com.syneza.create_riftborne.content.rift_dimension.RiftAnomalyManager;
import com.syneza.create_riftborne.content.rift_dimension.RiftDimension;
import com.syneza.create_riftborne.content.rift_dimension.RiftPlacementGate;
import com.syneza.create_riftborne.content.rift_engine.RiftEnginePackaging;
import com.syneza.create_riftborne.content.rift_engine.remote.ShipCallManager;
import com.syneza.create_riftborne.content.slipgate.SlipgateOwnerClaim;
import com.syneza.create_riftborne.content.slipgate.SlipgateSavedData;
import com.syneza.create_riftborne.content.tether_winch.AutoWinchConnector;
import com.syneza.create_riftborne.difficulty.RiftborneDifficultyReloadListener;
import com.syneza.create_riftborne.difficulty.RiftborneDifficultySync;

import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * NeoForge (game) bus subscribers; each handler forwards to the feature
 * classes that implement it.
 */
@EventBusSubscriber(modid = "create_riftborne")
public final class CommonEvents {
    /**
     * Every handler is static, and the subscriber annotation registers the class's static methods,
     * so an instance is never needed.
     */
    private CommonEvents() {}

    @SubscribeEvent
    public static void onPrePhysicsTick(ForgeSablePrePhysicsTickEvent event) {
        // The Sable pre-physics tick goes only to ShipHoldManager; no other feature listens for it
        // here.
        ShipHoldManager.onPrePhysicsTick(event);
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // A fresh listener is added each time this event fires, which happens on every datapack
        // load or reload, so difficulty data is re-read each time.
        event.addListener(new RiftborneDifficultyReloadListener());
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // Datapack sync fires when a player joins and after a reload, so clients get current
        // difficulty data in both cases.
        RiftborneDifficultySync.onDatapackSync(event);
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        FieldFlightEvents.onLivingFall(event);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // These six calls run in this exact sequence for each player after the player's own tick.
        // Reordering them changes which feature sees another's changes within the same tick.
        FieldFlightEvents.onPlayerTick(event);
        PhaseBlight.onPlayerTick(event);
        AutoWinchConnector.onPlayerTick(event);
        UnstableIngotJitter.onPlayerTick(event);
        PrimordialCoreWeight.onPlayerTick(event);
        NocturnalFeeding.onPlayerTick(event);
    }

    // Runs for every entity so any ticking entity releases an expired hold.
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        WeightlessHold.releaseIfExpired(event.getEntity());
    }

    // Each handler bails once a prior one cancels the event.
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Example: if RiftEnginePackaging cancels a click, NexusPackaging and PhaseIgnitionEvents
        // never see it, so one click triggers at most one packaging action. No check follows the
        // last call because nothing runs after it.
        ApexPackaging.onRightClickBlock(event);
        if (event.isCanceled()) return;
        RiftEnginePackaging.onRightClickBlock(event);
        if (event.isCanceled()) return;
        NexusPackaging.onRightClickBlock(event);
        if (event.isCanceled()) return;
        PhaseIgnitionEvents.onRightClickBlock(event);
    }

    // High priority so the ownership claim runs before Create's link handling.
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickBlockBeforeCreateLinks(PlayerInteractEvent.RightClickBlock event) {
        // This handler runs before onRightClickBlock. If the claim cancels the event, NeoForge
        // skips lower-priority subscribers that do not receive cancelled events, so the packaging
        // chain does not run for that click.
        SlipgateOwnerClaim.onRightClickBlock(event);
    }

    @SubscribeEvent
    public static void onEntityPlace(BlockEvent.EntityPlaceEvent event) {
        RiftPlacementGate.onEntityPlace(event);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        RiftDimension.onChangedDimension(event);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // All three command trees are registered on every RegisterCommandsEvent, which fires
        // whenever the server builds its command dispatcher.
        PhaseBlightCommand.onRegisterCommands(event);
        RiftAnomalyCommand.onRegisterCommands(event);
        NexusDebugCommand.onRegisterCommands(event);
    }

    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        CollectionEvents.onBlockDrops(event);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        AscensionEvents.onEntityInteract(event);
    }

    @SubscribeEvent
    public static void onServerTickPost(ServerTickEvent.Post event) {
        // Order each server tick: crystallizers, end stone reactions, slipgate pruning, ship
        // calls, then anomalies and collapse. This runs in the Post phase, after every level has
        // finished ticking.
        tickPhaseCrystallizers(event);
        tickEndStoneReactions(event);
        pruneSlipgates(event);
        ShipCallManager.tick(event.getServer());
        tickAnomalies(event);
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Only the anomaly manager gets a start hook, and it receives the running server.
        RiftAnomalyManager.onServerStarted(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // All four managers are reset on stop, so any server-scoped state they keep does not carry
        // into a later server started in the same process.
        RiftAnomalyManager.onServerStopped();
        ApexCollapse.onServerStopped();
        ShipCallManager.onServerStopped();
        ShipHoldManager.onServerStopped();
    }

    private static void tickPhaseCrystallizers(ServerTickEvent.Post event) {
        // Every loaded level is handed to PhaseCrystallizer on every tick, with no interval gate.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            PhaseCrystallizer.tick(level);
        }
    }

    private static void tickEndStoneReactions(ServerTickEvent.Post event) {
        // Only levels that already have reaction data are ticked, every configured interval.
        if (RiftborneConfig.END_STONE_REACTION.get() == RiftborneConfig.EndStoneReaction.OFF) return;
        // Example: with an interval of 20, reactions run on server ticks 0, 20, 40 and so on. With
        // an interval of 1 they run every tick.
        if (event.getServer().getTickCount() % RiftborneConfig.END_STONE_CHECK_INTERVAL.get() != 0) return;
        for (ServerLevel level : event.getServer().getAllLevels()) {
            EndStoneReactionData data = EndStoneReactionData.getExisting(level);
            if (data == null) continue;
            // The level is passed back in because the reaction data object is looked up per level.
            data.crossFrameTick(level);
        }
    }

    private static void pruneSlipgates(ServerTickEvent.Post event) {
        // Pruning happens every 200 ticks, which is every ten seconds at the normal 20 ticks per
        // second.
        if (event.getServer().getTickCount() % 200 != 0) return;
        // The saved data is fetched from the server rather than from a level, so one prune call
        // covers slipgates in every dimension. The server is passed in so pruneStale can reach any
        // level.
        SlipgateSavedData.get(event.getServer()).pruneStale(event.getServer());
    }

    private static void tickAnomalies(ServerTickEvent.Post event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // Both run on every tick for each level, with anomalies before collapse.
            RiftAnomalyManager.tick(level);
            ApexCollapse.tick(level);
        }
    }
}
