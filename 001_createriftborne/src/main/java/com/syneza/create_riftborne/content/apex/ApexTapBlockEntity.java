/*
 * A kinetic generator whose speed and stress capacity come entirely from supply(), which also
 * hands over a readout shown in the goggle tooltip. On the server, each tick advances an idle
 * counter that supply resets; once IDLE_TIMEOUT ticks pass with no supply, rpm, stress and readout
 * drop to zero or null, and the kinetic network and clients are updated. The supplied values and
 * the readout travel through write and read, which is how a client rebuilds the readout after
 * notifyUpdate.
 */
package com.syneza.create_riftborne.content.apex;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The passive rotation tap. It generates the speed and stress capacity it was last
 * supplied through {@link #supply}, and decays back to idle if nothing has supplied
 * it for {@link #IDLE_TIMEOUT} ticks.
 */
public class ApexTapBlockEntity extends GeneratingKineticBlockEntity {

    /** Ticks without a supply before the tap decays to idle. */
    private static final int IDLE_TIMEOUT = 40;

    /** Rotation magnitude last supplied. */
    private int suppliedRpm = 0;
    /** Stress capacity (SU) last supplied. */
    private int suppliedSu = 0;
    /** Ticks since the tap was last supplied. */
    private int idleTicks = 0;

    /** The readout shown on the tap — null while idle. */
    private ApexReadout apexReadout = null;

    public ApexTapBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Sets the tap's supplied rotation, stress and readout, and resets the idle timer. */
    public void supply(int rpm, int su, ApexReadout readout) {
        // The timer is reset on every call, even when nothing changed, so any steady supply keeps
        // the tap from idling.
        idleTicks = 0;
        boolean rotationChanged = rpm != suppliedRpm || su != suppliedSu;
        // readout must not be null, because equals is called on it.
        boolean readoutChanged = !readout.equals(apexReadout);
        suppliedRpm = rpm;
        suppliedSu = su;
        apexReadout = readout;
        // Rotation is recomputed only when rpm or stress actually changed, so repeated identical
        // supplies leave the kinetic network alone.
        if (rotationChanged) updateGeneratedRotation();
        if (readoutChanged) notifyUpdate();
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server decays the tap; clients get the cleared values through sync.
        if (level == null || level.isClientSide) return;
        // The counter stops at IDLE_TIMEOUT, so the decay happens on the 41st tick after the last
        // supply.
        if (idleTicks < IDLE_TIMEOUT) {
            idleTicks++;
            return;
        }
        // Once cleared, both checks fail, so later idle ticks do nothing.
        if (suppliedRpm != 0 || apexReadout != null) {
            suppliedRpm = 0;
            suppliedSu = 0;
            apexReadout = null;
            updateGeneratedRotation();
            notifyUpdate();
        }
    }

    @Override
    public float getGeneratedSpeed() {
        if (suppliedRpm == 0) return 0;
        // The sign comes from the tap's FACING through Create's convertToDirection.
        return convertToDirection(suppliedRpm, getBlockState().getValue(ApexTapBlock.FACING));
    }

    @Override
    public float calculateAddedStressCapacity() {
        // Create multiplies this per-rpm capacity by the speed, so dividing keeps the total at the
        // supplied SU; for example, 2560 SU at 64 rpm gives 40 per rpm, and rpm 0 gives 0 rather
        // than dividing by zero.
        float capacity = suppliedRpm == 0 ? 0 : (float) suppliedSu / suppliedRpm;
        // Stored in the inherited field so the base class sees the capacity last reported.
        this.lastCapacityProvided = capacity;
        return capacity;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // Replace the tap's own stats panel with the full Apex readout while it
        // is being supplied; fall back when idle.
        if (apexReadout != null) {
            ApexGoggle.append(tooltip, apexReadout);
            return true;
        }
        return super.addToGoggleTooltip(tooltip, isPlayerSneaking);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("SuppliedRpm", suppliedRpm);
        tag.putInt("SuppliedSu", suppliedSu);
        // The Apex sub-tag is written only while there is a readout; its absence is what read
        // treats as idle.
        if (apexReadout != null) {
            tag.put("Apex", apexReadout.save());
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Missing keys read as 0, which leaves the tap generating nothing.
        suppliedRpm = tag.getInt("SuppliedRpm");
        suppliedSu = tag.getInt("SuppliedSu");
        if (tag.contains("Apex")) {
            apexReadout = ApexReadout.load(tag.getCompound("Apex"));
        } else {
            // An idle sync with no Apex tag clears a readout the client still holds.
            apexReadout = null;
        }
    }
}
