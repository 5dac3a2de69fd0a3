/*
 * Server and client logic for the Rift Engine console block: each server tick keeps the block's
 * ACTIVE property current and, for a console in REMOTE mode, latches the position of the ship's
 * engine. A wired console only ever clears ACTIVE when its engine goes away or is unassembled. A
 * remote console waits through a short deploy delay, then rechecks for an engine every 20 ticks.
 * The latched position travels to clients in the update tag, so the goggle tooltip and
 * getDestinationLine can resolve the same engine on either side. The public animation fields are
 * owned by the renderer.
 */
package com.syneza.create_riftborne.content.rift_engine.console;

import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlockEntity;
import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class RiftEngineConsoleBlockEntity extends BlockEntity implements IHaveGoggleInformation {

    /**
     * Shared by both branches of serverTick as a countdown to the next engine lookup; each lookup
     * resets it to 20, so lookups happen at most once every 20 ticks.
     */
    private int activeCheckCooldown = 0;

    // Link to the ship's Rift Engine. Latched by serverTick() once this remote console has been
    // deployed and finds an engine; null while unlinked or whenever the link is severed. Synced to
    // clients via getUpdateTag so the goggle tooltip can read it.
    private BlockPos linkedEnginePos = null;

    // Counts up to a small threshold on deployment so linking only begins once the console is deployed.
    private static final int CONNECT_DELAY = 8;
    /**
     * Saturates at CONNECT_DELAY, so after 8 consecutive remote ticks it reads 8 and the console
     * counts as deployed. Any wired tick resets it to 0, so turning remote again restarts the full
     * delay.
     */
    private int connectTimer = 0;

    /** Smoothed 0→1 progress for the antenna rise (advanced and read by the renderer). */
    public float antennaProgress;
    /** Smoothed 0→1 progress for the display tilt (advanced and read by the renderer). */
    public float displayProgress;
    /** World game-time (partials included) of the last animation advance; NaN until first rendered. */
    public double lastAnimTime = Double.NaN;

    public RiftEngineConsoleBlockEntity(BlockPos pos, BlockState state) {
        super(RiftborneBlockEntities.RIFT_ENGINE_CONSOLE.get(), pos, state);
    }

    /**
     * The block-type test comes first because getValue on a state that lacks the REMOTE property
     * throws.
     */
    private boolean isRemote() {
        return getBlockState().getBlock() instanceof RiftEngineConsoleBlock
                && getBlockState().getValue(RiftEngineConsoleBlock.REMOTE);
    }

    /**
     * Resolve the engine this console is currently bound to, or null. Tries the wired neighbourhood
     * first, then falls back to the latched link for a remote console. Used by both
     * {@link #addToGoggleTooltip} and {@link #getDestinationLine}.
     */
    private RiftEngineBaseBlockEntity resolveController() {
        if (level == null) return null;
        RiftEngineBaseBlockEntity via = RiftEngineBaseBlockEntity.findController(level, worldPosition);
        if (via != null) return via;
        // The latched link is consulted only in remote mode. The instanceof check returns null if
        // that position no longer holds a base engine, for example after the engine is broken.
        if (isRemote() && linkedEnginePos != null
                && level.getBlockEntity(linkedEnginePos) instanceof RiftEngineBaseBlockEntity base) {
            return base;
        }
        return null;
    }

    // ---------- Goggles ----------

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        boolean remote = isRemote();
        tooltip.add(Component.literal("    ")
                .append(Component.translatable(remote
                        ? "goggle.create_riftborne.console.header_remote"
                        : "goggle.create_riftborne.console.header")
                        .withStyle(ChatFormatting.WHITE)));

        RiftEngineBaseBlockEntity be = resolveController();
        if (be == null) {
            tooltip.add(Component.literal("    ")
                    .append(Component.translatable(remote
                            ? "goggle.create_riftborne.console.no_ship_engine"
                            : "goggle.create_riftborne.console.not_connected")
                            .withStyle(ChatFormatting.RED)));
            // Returning true keeps the tooltip visible even when no engine is found, so the red
            // status line is shown.
            return true;
        }

        if (remote) {
            tooltip.add(Component.literal("    ")
                    .append(Component.translatable("goggle.create_riftborne.console.connected")
                            .withStyle(ChatFormatting.GREEN)));
        }
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("goggle.create_riftborne.base.destination", be.destinationLine())
                        .withStyle(ChatFormatting.GRAY)));
        // Engine-status section, only while the engine is operational; separated by a blank line.
        if (be.isOperationalClient()) {
            tooltip.add(Component.empty());
            be.appendStatusTooltip(tooltip, true);
        }
        return true;
    }

    /**
     * Destination line of the resolved engine, ready to render. Returns null when no engine is
     * resolvable.
     */
    public Component getDestinationLine() {
        RiftEngineBaseBlockEntity be = resolveController();
        return be == null ? null : be.destinationLine();
    }

    // ---------- Lifecycle: keep ACTIVE correct in real time ----------

    public void serverTick() {
        if (level == null) return;
        boolean remote   = isRemote();

        if (!remote) {
            connectTimer = 0;  // a wired console resets the deploy delay
            if (linkedEnginePos != null) { linkedEnginePos = null; setChanged();
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS); }
            // Wired console only drops a stale ACTIVE (engine gone or not assembled).
            BlockState st = getBlockState();
            // Because of the short-circuit, the cooldown only counts down while ACTIVE is set.
            // This branch can clear ACTIVE but never sets it.
            if (st.getValue(RiftEngineConsoleBlock.ACTIVE) && --activeCheckCooldown <= 0) {
                activeCheckCooldown = 20;
                RiftEngineBaseBlockEntity be = RiftEngineBaseBlockEntity.findController(level, worldPosition);
                if (be == null || !be.isAssembled())
                    level.setBlock(worldPosition, st.setValue(RiftEngineConsoleBlock.ACTIVE, false), Block.UPDATE_CLIENTS);
            }
            return;
        }

        // Remote console: after the deploy delay, periodically look up the ship's engine, latch the
        // link and set ACTIVE to whether one was found.
        connectTimer = Math.min(connectTimer + 1, CONNECT_DELAY);
        boolean remoteDeployed = connectTimer >= CONNECT_DELAY;

        BlockState state = getBlockState();
        boolean isActive = state.getValue(RiftEngineConsoleBlock.ACTIVE);
        boolean wantActive = isActive;

        if (remoteDeployed) {
            // On the first deployed tick the cooldown is 0, because the undeployed branch reset
            // it. The decrement gives -1, so the engine lookup runs immediately rather than 20
            // ticks later.
            if (--activeCheckCooldown <= 0) {
                activeCheckCooldown = 20;
                RiftEngineBaseBlockEntity be = RiftEngineBaseBlockEntity.findShipEngine(level, worldPosition);
                BlockPos newLink = be != null ? be.getBlockPos() : null;
                // Objects.equals covers null on either side. A block update is sent only when the
                // link actually changes, not on every 20-tick check.
                if (!Objects.equals(newLink, linkedEnginePos)) {
                    linkedEnginePos = newLink;
                    setChanged();
                    level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
                }
                // Between checks, wantActive keeps the current ACTIVE value, so the block state is
                // left untouched.
                wantActive = be != null;
            }
        } else {
            // Not yet deployed: ACTIVE and the link stay off until CONNECT_DELAY elapses.
            activeCheckCooldown = 0;
            wantActive = false;
            if (linkedEnginePos != null) { linkedEnginePos = null; setChanged();
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS); }
        }

        // UPDATE_CLIENTS sends the change to clients without notifying neighbours. Writing only
        // on a change avoids a block update every tick.
        if (wantActive != isActive) {
            level.setBlock(worldPosition, state.setValue(RiftEngineConsoleBlock.ACTIVE, wantActive), Block.UPDATE_CLIENTS);
        }
    }

    // ---------- Sync ----------

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        net.minecraft.nbt.CompoundTag tag = super.getUpdateTag(registries);
        // The position is packed into a long; leaving the key out when unlinked is what lets
        // loadAdditional restore null on the client.
        if (linkedEnginePos != null) tag.putLong("LinkedEngine", linkedEnginePos.asLong());
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag built by getUpdateTag, so sendBlockUpdated in serverTick
        // delivers the link to clients.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void loadAdditional(net.minecraft.nbt.CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key maps to null, so a link cleared on the server also clears on the client.
        linkedEnginePos = tag.contains("LinkedEngine")
                ? BlockPos.of(tag.getLong("LinkedEngine")) : null;
    }
}
