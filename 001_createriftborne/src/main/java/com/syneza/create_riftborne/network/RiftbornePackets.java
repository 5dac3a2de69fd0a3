/*
 * Registers every network payload under registrar version "1" and routes each one to its receiver.
 * Client-bound payloads pass their decoded fields to static client-side handlers. Server-bound
 * payloads go to the private handlers below. Each of those handlers ignores the packet unless the
 * sender is a ServerPlayer, then finds its target: a rift-engine controller located from a console
 * position, a block entity at a position, or a Skitter looked up by entity id or by the player's
 * vehicle. It re-checks reach, ownership or index bounds before changing that target. Some server
 * handlers answer with another payload through PacketDistributor, such as the console state, an
 * anchor preview or a code result.
 */
package com.syneza.create_riftborne.network;

import com.syneza.create_riftborne.CreateRiftborne;
import com.syneza.create_riftborne.compat.DockingCheck;
import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.apex.nexus.HealChannelHandler;
import com.syneza.create_riftborne.content.field.AbstractFieldBlockEntity;
import com.syneza.create_riftborne.content.field.ClientFieldShimmers;
import com.syneza.create_riftborne.content.phase_blight.PhaseBlightClient;
import com.syneza.create_riftborne.content.phase_blight.PhaseBlightWarpHandler;
import com.syneza.create_riftborne.content.rift_dimension.ClientRiftAnomalies;
import com.syneza.create_riftborne.content.rift_engine.anchor.ClientAnchorNamingHandler;
import com.syneza.create_riftborne.content.rift_engine.anchor.ClientAnchorPreview;
import com.syneza.create_riftborne.content.rift_engine.anchor.RiftAnchorBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.anchor.RiftAnchorSavedData;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.console.ClientNavigationHandler;
import com.syneza.create_riftborne.content.rift_engine.jump.ClientJumpSnap;
import com.syneza.create_riftborne.content.rift_engine.jump.JumpTearHandler;
import com.syneza.create_riftborne.content.rift_engine.jump.NavigationLogic;
import com.syneza.create_riftborne.content.rift_engine.jump.RiftWarpEffectHandler;
import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterMenu;
import com.syneza.create_riftborne.content.skitter.SkitterSetting;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.syneza.create_riftborne.content.skitter.SkitterUpgrade;
import com.syneza.create_riftborne.content.skitter.client.SkitterBoostSound;
import com.syneza.create_riftborne.content.skitter.client.SkitterHatchClient;
import com.syneza.create_riftborne.content.tether_winch.TetherDetachKey;
import com.syneza.create_riftborne.content.tether_winch.TetherWinchBlockEntity;
import com.syneza.create_riftborne.difficulty.RiftborneDifficulty;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * All packet registration for the mod. Payloads are grouped by direction; every
 * handler runs its work on the main thread via enqueueWork.
 */
public final class RiftbornePackets {
    /**
     * Holder for static registration and handler methods only, so it cannot be instantiated.
     */
    private RiftbornePackets() {}

    /**
     * Called with the payload registration event. The string given to the registrar is the
     * protocol version that both sides of a connection must agree on, so a change to any codec
     * below means a change to this string.
     */
    public static void register(final RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar reg = event.registrar("1");

        // Client-bound registrations: each lambda only unpacks the payload and hands its fields to
        // a client-side receiver; no state is kept in this class.
        reg.playToClient(OpenConsolePayload.TYPE, OpenConsolePayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> ClientNavigationHandler.open(p)));
        reg.playToClient(OpenAnchorNamingPayload.TYPE, OpenAnchorNamingPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> ClientAnchorNamingHandler.open(p)));
        reg.playToClient(CodeResultPayload.TYPE, CodeResultPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> ClientNavigationHandler.codeResult(p)));

        reg.playToClient(PhaseBlightPayload.TYPE, PhaseBlightPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> PhaseBlightClient.set(p.blight())));
        reg.playToClient(WarpEffectPayload.TYPE, WarpEffectPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> RiftWarpEffectHandler.onWarp(p.progress(), p.punch())));
        reg.playToClient(JumpSnapPayload.TYPE, JumpSnapPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> ClientJumpSnap.arm(p.shipIds())));
        reg.playToClient(PhaseBlightWarpPayload.TYPE, PhaseBlightWarpPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> PhaseBlightWarpHandler.onWarp(p.progress(), p.punch())));
        reg.playToClient(HealChannelPayload.TYPE, HealChannelPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> HealChannelHandler.onHeal(p.progress(), p.punch())));
        reg.playToClient(AnomalySyncPayload.TYPE, AnomalySyncPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> ClientRiftAnomalies.set(p.dimension(), p.anomalies())));
        // The twelve JumpTearPayload fields are passed by position, so their order here must match
        // the parameter order of JumpTearHandler.onTear.
        reg.playToClient(JumpTearPayload.TYPE, JumpTearPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> JumpTearHandler.onTear(p.progress(), p.cx(), p.cy(), p.cz(),
                        p.radius(), p.destX(), p.destY(), p.destZ(), p.destRadius(), p.fired(), p.anchor(), p.localCenter())));
        reg.playToClient(FieldRipplePayload.TYPE, FieldRipplePayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> ClientFieldShimmers.addRipple(p.field(), p.localContact(), p.face(), p.power())));
        reg.playToClient(SkitterBoostSoundPayload.TYPE, SkitterBoostSoundPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> SkitterBoostSound.play(p.entityId())));
        reg.playToClient(SkitterHatchOpenPayload.TYPE, SkitterHatchOpenPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> SkitterHatchClient.open(p.entityId())));
        reg.playToClient(AnchorPreviewPayload.TYPE, AnchorPreviewPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> ClientAnchorPreview.set(p)));
        // The payload's contents are ignored; receiving it is enough to show the attach hint.
        reg.playToClient(TetherAttachedPayload.TYPE, TetherAttachedPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(TetherDetachKey::showAttachHint));
        reg.playToClient(SyncRiftborneDifficultyPayload.TYPE, SyncRiftborneDifficultyPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> RiftborneDifficulty.applySynced(p.settings())));

        // Server-bound registrations: each maps to a private handler in this class that
        // re-validates the client's data before acting on it.
        reg.playToServer(SelectAnchorPayload.TYPE, SelectAnchorPayload.STREAM_CODEC, RiftbornePackets::handleSelectAnchor);
        reg.playToServer(SelectDirectionalJumpPayload.TYPE, SelectDirectionalJumpPayload.STREAM_CODEC, RiftbornePackets::handleSelectDirectionalJump);
        reg.playToServer(SetAnchorNamePayload.TYPE, SetAnchorNamePayload.STREAM_CODEC, RiftbornePackets::handleSetAnchorName);
        reg.playToServer(RenameShipPayload.TYPE, RenameShipPayload.STREAM_CODEC, RiftbornePackets::handleRenameShip);
        reg.playToServer(SetAllowBlockedJumpsPayload.TYPE, SetAllowBlockedJumpsPayload.STREAM_CODEC, RiftbornePackets::handleSetAllowBlockedJumps);
        reg.playToServer(RequestConsoleRefreshPayload.TYPE, RequestConsoleRefreshPayload.STREAM_CODEC, RiftbornePackets::handleConsoleRefresh);
        reg.playToServer(RequestAnchorPreviewPayload.TYPE, RequestAnchorPreviewPayload.STREAM_CODEC, RiftbornePackets::handleRequestAnchorPreview);
        reg.playToServer(ScanAnchorsPayload.TYPE, ScanAnchorsPayload.STREAM_CODEC, RiftbornePackets::handleScanAnchors);
        reg.playToServer(AddAnchorByCodePayload.TYPE, AddAnchorByCodePayload.STREAM_CODEC, RiftbornePackets::handleAddAnchorByCode);
        reg.playToServer(ToggleAnchorSyncPayload.TYPE, ToggleAnchorSyncPayload.STREAM_CODEC, RiftbornePackets::handleToggleAnchorSync);
        reg.playToServer(CallSkitterPayload.TYPE, CallSkitterPayload.STREAM_CODEC, RiftbornePackets::handleCallSkitter);
        reg.playToServer(FoldSkitterPayload.TYPE, FoldSkitterPayload.STREAM_CODEC, RiftbornePackets::handleFoldSkitter);
        reg.playToServer(ReleaseFoldPayload.TYPE, ReleaseFoldPayload.STREAM_CODEC, RiftbornePackets::handleReleaseFold);
        reg.playToServer(BoostSkitterPayload.TYPE, BoostSkitterPayload.STREAM_CODEC, RiftbornePackets::handleBoostSkitter);
        reg.playToServer(BoostChargePayload.TYPE, BoostChargePayload.STREAM_CODEC, RiftbornePackets::handleBoostCharge);
        reg.playToServer(HookupSkitterPayload.TYPE, HookupSkitterPayload.STREAM_CODEC, RiftbornePackets::handleHookupSkitter);
        reg.playToServer(DockSkitterPayload.TYPE, DockSkitterPayload.STREAM_CODEC, RiftbornePackets::handleDockSkitter);
        reg.playToServer(SetSkitterNamePayload.TYPE, SetSkitterNamePayload.STREAM_CODEC, RiftbornePackets::handleSetSkitterName);
        reg.playToServer(UnlockSkitterTierPayload.TYPE, UnlockSkitterTierPayload.STREAM_CODEC, RiftbornePackets::handleUnlockSkitterTier);
        reg.playToServer(CreativeUnlockAllPayload.TYPE, CreativeUnlockAllPayload.STREAM_CODEC, RiftbornePackets::handleCreativeUnlockAll);
        reg.playToServer(DyeSkitterLegPayload.TYPE, DyeSkitterLegPayload.STREAM_CODEC, RiftbornePackets::handleDyeSkitterLeg);
        reg.playToServer(BuySkitterUpgradePayload.TYPE, BuySkitterUpgradePayload.STREAM_CODEC, RiftbornePackets::handleBuySkitterUpgrade);
        reg.playToServer(UseSkitterFluidPayload.TYPE, UseSkitterFluidPayload.STREAM_CODEC, RiftbornePackets::handleUseSkitterFluid);
        reg.playToServer(SkitterInvActionPayload.TYPE, SkitterInvActionPayload.STREAM_CODEC, RiftbornePackets::handleSkitterInvAction);
        reg.playToServer(SetSkitterSettingPayload.TYPE, SetSkitterSettingPayload.STREAM_CODEC, RiftbornePackets::handleSetSkitterSetting);
        reg.playToServer(DetachTetherPayload.TYPE, DetachTetherPayload.STREAM_CODEC, RiftbornePackets::handleDetachTether);
        reg.playToServer(FieldImpactTestPayload.TYPE, FieldImpactTestPayload.STREAM_CODEC, RiftbornePackets::handleFieldImpactTest);
    }

    /**
     * The requested distance goes through NavigationLogic.clampDistance before it is stored, so
     * the controller only ever holds a clamped value; a console position with no controller drops
     * the packet silently.
     */
    private static void handleSelectDirectionalJump(final SelectDirectionalJumpPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            var controller = RiftEngineBaseBlockEntity.findController(sp.level(), payload.consolePos());
            if (controller != null) {
                controller.setDirectionalJump(NavigationLogic.clampDistance(payload.distance()));
            }
        });
    }

    private static void handleSetAnchorName(final SetAnchorNamePayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // The anchor must be in a loaded position and within 12 blocks of the player, measured
            // from the block's centre. Because of this check, getBlockEntity below never reads an
            // unloaded position.
            if (!sp.level().isLoaded(payload.pos()) || !payload.pos().closerToCenterThan(sp.position(), 12)) return;
            // The name is trimmed before the checks. For example, "  Home  " becomes "Home", and a
            // name of only spaces becomes empty and is rejected. A name longer than
            // MAX_NAME_LENGTH is rejected outright rather than cut short.
            String name = payload.name().trim();
            if (name.isEmpty() || name.length() > SetAnchorNamePayload.MAX_NAME_LENGTH) return;

            if (sp.level().getBlockEntity(payload.pos()) instanceof RiftAnchorBlockEntity anchor) {
                // Ownership rule: an anchor owned by someone else cannot be renamed, and an
                // unowned anchor is claimed by the first player who names it. The claim happens
                // before the name and visibility are written.
                UUID owner = anchor.getOwner();
                if (owner != null && !owner.equals(sp.getUUID())) return;
                if (owner == null) anchor.setOwner(sp.getUUID());

                anchor.setAnchorName(name);
                // Visibility is set from the same packet as the name, so every rename also
                // restates whether the anchor is public.
                anchor.setPublic(payload.isPublic());
            }
        });
    }


    private static void handleSelectAnchor(final SelectAnchorPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            var controller = RiftEngineBaseBlockEntity.findController(sp.level(), payload.consolePos());
            // The selection is stored against the sender's UUID, so each player at the console
            // keeps a separate last-selected anchor.
            if (controller != null) controller.setLastSelectedAnchor(payload.anchor(), sp.getUUID());
        });
    }

    private static void handleRenameShip(final RenameShipPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            var controller = RiftEngineBaseBlockEntity.findController(sp.level(), payload.consolePos());
            if (controller != null) {
                // The name is trimmed and then truncated rather than rejected, so an overlong name
                // keeps only its first MAX_NAME_LENGTH characters. An empty name is passed through
                // unchanged.
                String name = payload.name().trim();
                if (name.length() > RenameShipPayload.MAX_NAME_LENGTH) name = name.substring(0, RenameShipPayload.MAX_NAME_LENGTH);
                controller.setShipName(name);
            }
        });
    }

    private static void handleSetAllowBlockedJumps(final SetAllowBlockedJumpsPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            var controller = RiftEngineBaseBlockEntity.findController(sp.level(), payload.consolePos());
            // The flag is written as sent; the controller lookup is the only gate.
            if (controller != null) controller.setAllowBlockedJumps(payload.allow());
        });
    }

    // Dispatch server-side work back onto the main thread so the payload never
    // touches the level from the network thread.
    private static void handleConsoleRefresh(final RequestConsoleRefreshPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The refresh is answered only when a controller exists at the console position.
            if (!(ctx.player() instanceof ServerPlayer sp) || !(sp.level() instanceof ServerLevel level)) return;
            if (RiftEngineBaseBlockEntity.findController(level, payload.consolePos()) == null) return;
            // The full console state is rebuilt for this player's UUID and the showAll choice. It
            // is sent as the same OpenConsolePayload that opens the console, so the client's
            // ClientNavigationHandler.open path handles refreshes too.
            PacketDistributor.sendToPlayer(sp,
                    new OpenConsolePayload(NavigationLogic.build(level, payload.consolePos(), sp.getUUID(), payload.showAll())));
        });
    }


    // Builds a top-down height/water map around the preview target and sends it back
    // for the console minimap to draw. Any step that can't resolve simply sends nothing.
    // A normal selection previews the given anchor or return target; a directional request previews the
    // computed jump target ahead of the ship.
    private static void handleRequestAnchorPreview(final RequestAnchorPreviewPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            var controller = RiftEngineBaseBlockEntity.findController(sp.level(), payload.consolePos());
            if (controller == null) return;

            GlobalPos target;
            ServerLevel level;
            if (payload.directional()) {
                if (!(sp.level() instanceof ServerLevel sourceLevel)) return;
                // The engine state is read from the console's own level, because a directional
                // target is always in the ship's current dimension.
                NavigationLogic.EngineState eng = NavigationLogic.gather(sourceLevel, payload.consolePos());
                // Horizontal heading from the ship's front yaw; falls back to north when unknown.
                float yaw = ShipPhysics.shipFrontYaw(sourceLevel, payload.consolePos(), controller.getForward());
                double dirX, dirZ;
                // Yaw becomes a unit XZ vector. For example, yaw 0 gives (0, -1), the same as the
                // north fallback. Yaw 90 gives sin = 1 and -cos = 0, so (1, 0), which points east
                // along +X.
                if (Float.isNaN(yaw)) { dirX = 0; dirZ = -1; }
                else { double rad = Math.toRadians(yaw); dirX = Math.sin(rad); dirZ = -Math.cos(rad); }
                // This uses the same clamp as handleSelectDirectionalJump, so the preview and the
                // stored jump distance agree.
                int dist = NavigationLogic.clampDistance(payload.distance());
                target = NavigationLogic.directionalXZTarget(sourceLevel, eng, dirX, dirZ, dist);
                level = sourceLevel;
            } else {
                target = payload.target();
                MinecraftServer server = sp.getServer();
                // As validateJump: a registered anchor the player may see, or the engine's return target.
                if (server != null && (RiftAnchorSavedData.get(server).get(target) == null
                        ? !target.equals(controller.getReturnTarget())
                        : !NavigationLogic.isSavedTargetAuthorized(sp.serverLevel(), controller, target, sp.getUUID()))) return;
                // This looks up the target's dimension on the server; it is null when the server
                // does not have that dimension, and the null check below then drops the request.
                level = server == null ? null : server.getLevel(target.dimension());
            }
            if (level == null) return;

            // Clamped so the client can't force an unbounded area load.
            final int size = Mth.clamp(payload.span(), 16, 128);
            // Half the size is subtracted on each axis so the target sits in the middle. For
            // example, x = 100 with size 16 gives minX = 92 and covers x 92 to 107.
            int minX = target.pos().getX() - size / 2;
            int minZ = target.pos().getZ() - size / 2;
            // Load the footprint so the height scan sees real terrain.
            for (int cx = minX >> 4; cx <= (minX + size - 1) >> 4; cx++)
                for (int cz = minZ >> 4; cz <= (minZ + size - 1) >> 4; cz++)
                    level.getChunk(cx, cz);

            // Both arrays are row-major, with cell index dz * size + dx.
            int[] topYs = new int[size * size];
            boolean[] water = new boolean[size * size];
            int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
            for (int dz = 0; dz < size; dz++) {
                for (int dx = 0; dx < size; dx++) {
                    int wx = minX + dx, wz = minZ + dz;
                    // The motion-blocking heightmap that ignores leaves gives the first free Y
                    // above the top solid block. That is why the surface block read just below
                    // sits at topY - 1.
                    int topY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, wx, wz);
                    BlockPos surface = new BlockPos(wx, topY - 1, wz);
                    int i = dz * size + dx;
                    topYs[i] = topY;
                    // The check uses the block's fluid state, so a waterlogged block at the
                    // surface also counts as water.
                    water[i] = level.getBlockState(surface).getFluidState().is(FluidTags.WATER);
                    minY = Math.min(minY, topY);
                    maxY = Math.max(maxY, topY);
                }
            }
            // The range is at least 1 so the division below never divides by zero. On perfectly
            // flat ground every cell gets a relative height of 0.
            int range = Math.max(1, maxY - minY);
            int[] colors = new int[size * size];
            for (int i = 0; i < colors.length; i++) {
                // Top byte = relative height (0..255), low bit = water flag.
                int relativeHeight = ((topYs[i] - minY) * 255) / range;
                // A relative height of 128 or more sets the sign bit, so the packed int can be
                // negative. An unsigned shift (c >>> 24) recovers the value in the range 0 to 255.
                colors[i] = (relativeHeight << 24) | (water[i] ? 1 : 0);
            }
            // The reply echoes the request's raw distance and directional flag alongside the
            // clamped size and the packed grid.
            PacketDistributor.sendToPlayer(sp, new AnchorPreviewPayload(target, size, colors, payload.directional(), payload.distance()));
        });
    }


    private static void handleScanAnchors(final ScanAnchorsPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp) || !(sp.level() instanceof ServerLevel level)) return;
            var controller = RiftEngineBaseBlockEntity.findController(level, payload.consolePos());
            if (controller == null) return;

            // The scan cost is read from config on each request, so config changes apply to the
            // next scan.
            float scanCharge = (float) RiftborneConfig.ANCHOR_SCAN_CHARGE.get().doubleValue();
            int scanFluid = RiftborneConfig.ANCHOR_SCAN_FLUID.get();
            // Both the charge and the fluid must be available before either one is drained. For
            // example, enough charge but a short tank consumes nothing and only shows the no-power
            // message.
            if (controller.getStabilizerCharge() < scanCharge || controller.getTankAmount() < scanFluid) {
                sp.displayClientMessage(Component.translatable("message.create_riftborne.console.scan_no_power"), true);
                return;
            }
            // The cost is paid before scanning, so a scan that finds 0 anchors still consumes the
            // charge and the fluid.
            controller.drainStabilizerCharge(scanCharge);
            controller.consumeFluid(scanFluid);

            int found = NavigationLogic.scanNearbyAnchors(level, payload.consolePos(), controller);
            // Passing true shows the count in the action bar rather than in chat.
            sp.displayClientMessage(
                    Component.translatable("message.create_riftborne.console.scan_result", found), true);
        });
    }

    // Look up a public anchor by its code and add it to the engine's discovered set.
    // A private code reports the same failure as an unknown one.
    private static void handleAddAnchorByCode(final AddAnchorByCodePayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp) || !(sp.level() instanceof ServerLevel level)) return;
            var controller = RiftEngineBaseBlockEntity.findController(level, payload.consolePos());
            if (controller == null) return;

            RiftAnchorSavedData.AnchorEntry match = NavigationLogic.resolveAnchorCode(level, payload.code());
            boolean ok = match != null && match.isPublic(); // private/unknown => same generic "no match"
            // The code stored on the matched entry is recorded, not the text the player typed.
            if (ok) controller.discoverAnchor(match.code());
            // A result is always returned, carrying only a success flag and the console position,
            // so the client can update that console either way.
            PacketDistributor.sendToPlayer(sp, new CodeResultPayload(payload.consolePos(), ok));
        });
    }

    private static void handleToggleAnchorSync(final ToggleAnchorSyncPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            var controller = RiftEngineBaseBlockEntity.findController(sp.level(), payload.consolePos());
            // Sync is stored per player UUID on the controller.
            if (controller != null) controller.setSynced(sp.getUUID(), payload.sync());
        });
    }

    // Speed and jump settings are clamped server-side to the upgrade levels the
    // skitter actually has.
    private static void handleSetSkitterSetting(final SetSkitterSettingPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            SkitterSetting[] all = SkitterSetting.values();
            // The index is bounds-checked before it is used to index values(); a negative or
            // too-large setting is dropped.
            if (payload.setting() < 0 || payload.setting() >= all.length) return;
            // The skitter must exist in the player's level, be alive, and be within reach. The 8
            // passed to canInteractWithEntity is extra slack added to the player's interaction
            // range.
            if (!(sp.level().getEntity(payload.entityId()) instanceof Skitter skitter)
                    || !skitter.isAlive() || !sp.canInteractWithEntity(skitter, 8)) return;
            int v = payload.value();
            switch (all[payload.setting()]) {
                // Value 0 for FOLLOW means stay, and any other value means follow; for MAGNET any
                // non-zero value enables it.
                case FOLLOW -> skitter.setStaying(v == 0);
                case MAGNET -> skitter.setMagnetEnabled(v != 0);
                // The value is bounded between -1 and the owned upgrade level. For example, with
                // NIMBLE_LEGS at level 2, a requested 5 becomes 2 and a requested -3 becomes -1.
                case SPEED -> skitter.setSpeedLevelSetting(Math.max(-1, Math.min(v, skitter.getUpgradeLevel(SkitterUpgrade.NIMBLE_LEGS))));
                case JUMP -> skitter.setJumpLevelSetting(Math.max(-1, Math.min(v, skitter.getUpgradeLevel(SkitterUpgrade.BOOST_JUMP))));
                // Settings not listed in this switch are accepted and ignored.
                default -> { }
            }
        });
    }

    private static void handleHookupSkitter(final HookupSkitterPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // Re-validate the target block and the hookup range server-side.
            if (!Skitter.isUnloadTarget(sp.level().getBlockState(payload.targetPos()))) return;
            // The payload names no skitter, so the player's current vehicle is used; a player who
            // is not riding a skitter is ignored.
            if (sp.getVehicle() instanceof Skitter skitter) {
                // The reach adds 1.5 blocks of slack to hookupRange and is compared squared
                // against the distance to the block's centre. For example, a hookupRange of 4
                // gives 5.5, compared as 30.25.
                double reach = SkitterTuning.hookupRange + 1.5;
                if (skitter.distanceToSqr(Vec3.atCenterOf(payload.targetPos())) <= reach * reach)
                    skitter.unloadTo(payload.targetPos());
            }
        });
    }

    private static void handleDockSkitter(final DockSkitterPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // The docking range is re-checked server-side.
            if (!(sp.getVehicle() instanceof Skitter skitter) || !skitter.hasDocking()) return;
            // The same packet toggles docking: a docked skitter undocks, and the handler returns
            // without searching for a connector.
            if (skitter.isDocked()) { skitter.undock(); return; }
            double reach = SkitterTuning.dockRange + 1.5;
            // The nearest active connector within reach is chosen, with the targets that
            // Skitter.occupiedDockTargets reports for the same reach passed in alongside. When no
            // connector is found, nothing happens.
            BlockPos connector = DockingCheck.nearestActiveConnector(skitter.level(), skitter, reach,
                    Skitter.occupiedDockTargets(skitter.level(), skitter, reach));
            if (connector != null) skitter.dockTo(connector);
        });
    }

    private static void handleBoostCharge(final BoostChargePayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // Only the player currently controlling this skitter can set its boost charge; the
            // charge value is passed on as sent.
            if (sp.level().getEntity(payload.entityId()) instanceof Skitter skitter
                    && skitter.getControllingPassenger() == sp)
                skitter.setBoostChargeFromClient(payload.charge());
        });
    }

    private static void handleBoostSkitter(final BoostSkitterPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // This uses the same controlling-passenger gate as handleBoostCharge, so charge
            // updates and the boost cost both come only from the rider in control.
            if (sp.level().getEntity(payload.entityId()) instanceof Skitter skitter
                    && skitter.getControllingPassenger() == sp) {
                skitter.applyBoostCost();
            }
        });
    }

    private static void handleFoldSkitter(final FoldSkitterPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // The only check here is that the entity is a Skitter in the player's level; the
            // sending player is handed to onFoldHeartbeat.
            if (sp.level().getEntity(payload.entityId()) instanceof Skitter skitter)
                skitter.onFoldHeartbeat(sp);
        });
    }

    private static void handleSetSkitterName(final SetSkitterNamePayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            String name = payload.name().trim();
            // The length is checked after trimming and before the entity lookup. An empty name is
            // allowed and clears the custom name instead of setting a blank one.
            if (name.length() > SetSkitterNamePayload.MAX_NAME_LENGTH) return;
            if (sp.level().getEntity(payload.entityId()) instanceof Skitter skitter
                    && skitter.isAlive() && sp.canInteractWithEntity(skitter, 8)) {
                skitter.setCustomName(name.isEmpty() ? null : Component.literal(name));
            }
        });
    }

    private static void handleReleaseFold(final ReleaseFoldPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // This uses the same lookup as the fold heartbeat; the sender is passed to
            // onFoldRelease.
            if (sp.level().getEntity(payload.entityId()) instanceof Skitter skitter)
                skitter.onFoldRelease(sp);
        });
    }

    // Recall only the player's own living skitters that have the RIFT_RECALL upgrade,
    // so a tampered client can't summon someone else's or one without the upgrade.
    private static void handleCallSkitter(final CallSkitterPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp) || !(sp.level() instanceof ServerLevel level)) return;
            // Only skitters in the player's current level are searched, so owned skitters in other
            // dimensions are not recalled.
            for (Skitter skitter : level.getEntities(EntityTypeTest.forClass(Skitter.class),
                    s -> s.isAlive() && s.isOwnedBy(sp) && s.getUpgradeLevel(SkitterUpgrade.RIFT_RECALL) > 0)) {
                // When teleportNear fails, the skitter is moved straight to the player's exact
                // position with its own rotation kept. Its navigation is then stopped so it does
                // not resume an old path.
                if (!skitter.teleportNear(sp)) {
                    skitter.moveTo(sp.getX(), sp.getY(), sp.getZ(), skitter.getYRot(), skitter.getXRot());
                    skitter.getNavigation().stop();
                }
            }
        });
    }

    private static void handleCreativeUnlockAll(final CreativeUnlockAllPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            if (sp.level().getEntity(payload.entityId()) instanceof Skitter skitter
                    && skitter.isAlive() && sp.canInteractWithEntity(skitter, 8)) {
                // This uses the same alive-and-reach gate as the other menu actions; the sender is
                // passed on to creativeUnlockAll.
                skitter.creativeUnlockAll(sp);
            }
        });
    }

    private static void handleDyeSkitterLeg(final DyeSkitterLegPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            if (sp.level().getEntity(payload.entityId()) instanceof Skitter skitter
                    && skitter.isAlive() && sp.canInteractWithEntity(skitter, 8)) {
                // A negative colour id becomes a null colour; any other id is resolved through
                // DyeColor.byId.
                DyeColor color = payload.colorId() < 0 ? null : DyeColor.byId(payload.colorId());
                skitter.applyLegDye(sp, color);
            }
        });
    }

    private static void handleUnlockSkitterTier(final UnlockSkitterTierPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            if (sp.level().getEntity(payload.entityId()) instanceof Skitter skitter
                    && skitter.isAlive() && sp.canInteractWithEntity(skitter, 8)) {
                // The free flag counts only when the sender is in creative mode. For example, free
                // = true from a survival player becomes a normal unlock. The tier number is passed
                // on as sent.
                skitter.unlockTier(sp, payload.tier(), payload.free() && sp.isCreative());
            }
        });
    }

    // Apply the chosen upgrade to the skitter addressed by entity id.
    private static void handleBuySkitterUpgrade(final BuySkitterUpgradePayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            SkitterUpgrade[] all = SkitterUpgrade.values();
            // The upgrade index is bounds-checked before indexing values(); an out-of-range index
            // is dropped.
            if (payload.upgrade() < 0 || payload.upgrade() >= all.length) return;
            if (sp.level().getEntity(payload.entityId()) instanceof Skitter skitter
                    && skitter.isAlive() && sp.canInteractWithEntity(skitter, 8)) {
                // This uses the same rule as tier unlocks: the upgrade is free only when requested
                // and the sender is in creative mode.
                skitter.buyUpgrade(sp, all[payload.upgrade()], payload.free() && sp.isCreative());
            }
        });
    }

    // Use the carried bucket on the skitter's tank.
    private static void handleUseSkitterFluid(final UseSkitterFluidPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // The skitter must be alive and within reach, as in the other skitter handlers.
            if (sp.level().getEntity(payload.entityId()) instanceof Skitter skitter
                    && skitter.isAlive() && sp.canInteractWithEntity(skitter, 8)) {
                // Replace the carried stack with the result, if there is one.
                ItemStack result = skitter.useFluidBucket(sp, sp.containerMenu.getCarried());
                // A null result leaves the carried stack unchanged.
                if (result != null) sp.containerMenu.setCarried(result);
            }
        });
    }

    // Slot action in the skitter inventory: mode 1 fills the tank from the slot, any other
    // mode moves the slot into the keep zone. Revalidated against the open menu so a stale
    // packet can't touch some other skitter.
    private static void handleSkitterInvAction(final SkitterInvActionPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // The open menu must be a SkitterMenu whose skitter matches the packet's entity id, is
            // alive, and is within reach.
            if (sp.containerMenu instanceof SkitterMenu menu
                    && menu.skitter != null && menu.skitter.getId() == payload.entityId()
                    && menu.skitter.isAlive() && sp.canInteractWithEntity(menu.skitter, 8)) {
                // The slot index is passed to the menu as sent.
                if (payload.mode() == SkitterInvActionPayload.MODE_FLUID) menu.fillTankFromSlot(sp, payload.slotIndex());
                else menu.transferToKeepZone(payload.slotIndex());
            }
        });
    }

    private static void handleDetachTether(final DetachTetherPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The payload carries no data; the detach acts on the sending player.
            if (ctx.player() instanceof ServerPlayer sp) TetherWinchBlockEntity.detachFor(sp);
        });
    }

    private static void handleFieldImpactTest(final FieldImpactTestPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The DEV_TOOLS flag is checked first, so when it is off every impact-test packet is
            // dropped before anything else is read.
            if (!CreateRiftborne.DEV_TOOLS) return;
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // The block entity at the given position must be a field block; the client's contact
            // point and face are passed to testImpact unchanged.
            if (sp.level().getBlockEntity(payload.field()) instanceof AbstractFieldBlockEntity f)
                f.testImpact(payload.localContact(), payload.face());
        });
    }
}
