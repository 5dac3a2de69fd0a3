/*
 * Turns redstone levels reported by the block into lock toggles, writes the lock into the block
 * state, and acts on it every tick. A locked sticker on the server asks the ship physics layer to
 * hold its ship each tick. On the client, each sticker keeps its entry in the shared active set
 * current and removes it when invalidated. Only the last redstone level is saved; the lock itself
 * persists through the block state.
 */
package com.syneza.create_riftborne.content.phase_sticker;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.index.RiftborneAdvancements;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Phase Sticker's lock state lives purely in the {@code EXTENDED} blockstate: each rising
 * redstone edge toggles it. The block entity only tracks the last redstone level to detect those
 * edges, holds the ship in place while locked, and animates the stud.
 */
public class PhaseStickerBlockEntity extends SmartBlockEntity {

    /** 0 = retracted, 1 = extended. Chased each tick, read by the renderer for smooth animation. */
    private final LerpedFloat piston = LerpedFloat.linear();

    /** Last redstone level seen (set by the block's neighborChanged/onPlace calls), to find the rising edge. */
    private boolean wasPowered = false;

    public PhaseStickerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void initialize() {
        super.initialize();
        // Start the stud at its resting pose on load so it doesn't animate in from the other end.
        piston.startWithValue(isLocked() ? 1.0 : 0.0);
    }

    private boolean isLocked() {
        // Read fresh from the block state each time, so the lock stays correct after a load or a
        // client-side state update.
        return getBlockState().getValue(PhaseStickerBlock.EXTENDED);
    }

    public boolean isEngaged() {
        return isLocked();
    }

    public LerpedFloat getPiston() {
        return piston;
    }

    /**
     * Called by {@link PhaseStickerBlock} with the current redstone level (from onPlace/neighborChanged).
     * Toggles the lock on the rising edge of power; locking while on a ship awards the nearby players.
     */
    public void onRedstoneLevel(boolean powered) {
        if (level != null && !level.isClientSide) {
            // Only a false-to-true change toggles the lock. Example: the sequence off, on, on,
            // off, on gives two toggles.
            if (powered && !wasPowered) {
                BlockState state = getBlockState();
                boolean locking = !isLocked();
                // UPDATE_ALL updates neighbours and sends the change to clients, whose ticks then
                // pick up the new lock.
                level.setBlock(worldPosition, state.setValue(PhaseStickerBlock.EXTENDED, locking), Block.UPDATE_ALL);
                // Awards players within 32 blocks, but only when locking, on a server level, and
                // when the sticker sits on a ship.
                if (locking && level instanceof ServerLevel server && ShipPhysics.isOnShip(level, worldPosition)) {
                    RiftborneAdvancements.awardNearby(server, worldPosition, 32.0, "parking_brake");
                }
            }
            // Recorded on every call, not only on edges, so the next rising edge can be detected.
            wasPowered = powered;
            setChanged();
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Animate the stud toward extended (locked) or retracted.
        piston.chase(isLocked() ? 1 : 0, 0.4, LerpedFloat.Chaser.LINEAR);
        // With the linear chaser at 0.4 per tick, a full travel from 0 to 1 takes three ticks:
        // 0.4, 0.8, 1.0.
        piston.tickChaser();

        if (level == null) return;
        if (level.isClientSide) {
            // Virtual block entities are kept out of the shared set, so only stickers in the real
            // level produce a tear.
            if (!isVirtual())
                ClientActivePhaseStickers.set(worldPosition, isLocked());
        } else if (isLocked()) {
            // Parking brake: keep the ship this sticker sits on in place.
            ShipPhysics.holdShipInPlace(level, worldPosition, level.getGameTime());
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Removes the position when the block entity goes away, since no later tick would clear
        // it.
        if (level != null && level.isClientSide && !isVirtual()) {
            ClientActivePhaseStickers.set(worldPosition, false);
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Saved so that a reload with power still applied is not counted as a fresh rising edge.
        tag.putBoolean("WasPowered", wasPowered);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        wasPowered = tag.getBoolean("WasPowered");
    }

}
