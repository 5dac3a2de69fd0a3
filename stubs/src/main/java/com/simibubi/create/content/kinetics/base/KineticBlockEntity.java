/* Stand-in for Create's KineticBlockEntity: a smart block entity with a stored rotation speed, stress impact and optional network; its server tick runs the level's KineticNetwork solve first. */
package com.simibubi.create.content.kinetics.base;

import java.util.List;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    protected float speed;
    protected Long network;
    protected boolean overStressed;
    protected float lastStressApplied;
    protected float lastCapacityProvided;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void tick() {
        if (level != null && !level.isClientSide) KineticNetwork.tick(level);
        super.tick();
    }

    /** Takes the speed, network and stress state the solver found; a change is heard by onSpeedChanged and synced. */
    public void updateFromNetwork(float speed, Long network, boolean overStressed) {
        float previous = this.speed;
        float previousEffective = getSpeed();
        boolean changed = previous != speed || this.overStressed != overStressed || !java.util.Objects.equals(this.network, network);
        this.speed = speed;
        this.network = network;
        this.overStressed = overStressed;
        if (previous != speed || previousEffective != getSpeed()) onSpeedChanged(previous);
        if (changed) notifyUpdate();
    }

    /** The stress impact per RPM this block would have turning freely at the given speed (what the solver sums). */
    public float stressImpactAt(float speed) {
        float current = this.speed;
        boolean stressed = overStressed;
        this.speed = speed;
        overStressed = false;
        try {
            return calculateStressApplied();
        } finally {
            this.speed = current;
            overStressed = stressed;
        }
    }

    public float getSpeed() {
        return overStressed ? 0 : speed;
    }

    public float getTheoreticalSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        float previous = this.speed;
        this.speed = speed;
        if (previous != speed) onSpeedChanged(previous);
    }

    public void onSpeedChanged(float previousSpeed) {
    }

    /**
     * This stub always returns 0, whereas Create returns the block's configured stress impact, so
     * here only subclasses that override this add stress to a network.
     */
    public float calculateStressApplied() {
        lastStressApplied = 0;
        return 0;
    }

    /**
     * This stub always returns 0, whereas Create returns the block's configured stress capacity,
     * so here only overriding generators give a network capacity.
     */
    public float calculateAddedStressCapacity() {
        lastCapacityProvided = 0;
        return 0;
    }

    public boolean hasNetwork() {
        return network != null;
    }

    public KineticNetwork getOrCreateNetwork() {
        return network == null ? null : KineticNetwork.get(network);
    }

    /** Swaps the block state in place, keeping the block entity and its speed. */
    public static void switchToBlockState(Level level, BlockPos pos, BlockState state) {
        if (level.isClientSide) return;
        BlockEntity be = level.getBlockEntity(pos);
        level.setBlock(pos, state, Block.UPDATE_ALL);
        if (be != null && level.getBlockEntity(pos) == be) be.setBlockState(state);
    }

    public boolean isSpeedRequirementFulfilled() {
        if (!(getBlockState().getBlock() instanceof IRotate rotate)) return true;
        return Math.abs(getSpeed()) >= rotate.getMinimumRequiredSpeedLevel().getSpeedValue();
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        float impact = calculateStressApplied();
        if (impact == 0) return false;
        tooltip.add(Component.literal("    ").append(Component.translatable("create.gui.goggles.kinetic_stats")));
        tooltip.add(Component.literal("     " + impact * Math.abs(getTheoreticalSpeed()) + "su"));
        return true;
    }

    public boolean addToTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        if (!overStressed) return false;
        tooltip.add(Component.literal("    ").append(Component.translatable("create.gui.stressometer.overstressed")));
        return true;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putFloat("Speed", speed);
        // This stub saves the network as a bare long, whereas Create saves a Network compound that
        // also holds the network's stress and capacity totals.
        if (network != null) tag.putLong("Network", network);
        if (overStressed) tag.putBoolean("Overstressed", true);
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        speed = tag.getFloat("Speed");
        network = tag.contains("Network") ? tag.getLong("Network") : null;
        overStressed = tag.getBoolean("Overstressed");
        super.read(tag, registries, clientPacket);
    }
}
