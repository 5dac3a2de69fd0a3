/*
 * Block entity for the fluid slipgate. Its payload is a single FluidTank, sized from config when
 * the entity is built. The transit hooks send fluid only in whole batches. A receiver must be able
 * to take a full batch of the cargo's fluid, and delivery drains one batch and fills it into the
 * receiver. Annihilation drains one batch and discards it. Tank changes always mark the entity
 * changed, and on the server they also sync clients. Clients smooth the fill level for rendering.
 * The tank and the fuel are saved under their own keys.
 */
package com.syneza.create_riftborne.content.slipgate;

import com.syneza.create_riftborne.config.RiftborneConfig;

import java.util.List;

import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * FLUID variant: sends fluid from its cargo tank in fixed-size batches to a
 * receiving fluid slipgate. Automation reaches the tank through
 * {@link #getCargoHandler}.
 */
public class FluidSlipgateBlockEntity extends AbstractSlipgateBlockEntity {

    /**
     * Chase rate for the exponential smoothing of the fill level on each client tick.
     */
    private static final float CARGO_CHASE = 0.5f;

    private final FluidTank cargo;
    /** Client-side smoothed cargo fill; null until the first client tick. */
    private LerpedFloat cargoLevel;

    public FluidSlipgateBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // Capacity is read once, so a config change affects only block entities created after it.
        this.cargo = new FluidTank(RiftborneConfig.FLUID_SLIPGATE_CARGO_CAPACITY.get()) {
            @Override
            protected void onContentsChanged() {
                setChanged();
                // Clients only mark the entity changed. Only the server pushes an update.
                if (level != null && !level.isClientSide) notifyUpdate();
            }
        };
    }

    @Override
    public void tick() {
        super.tick();
        // Smooth the cargo fill on the client for rendering.
        if (level != null && level.isClientSide) {
            // The fill level starts at the real fill, so the first frames do not animate up from
            // zero.
            if (cargoLevel == null) cargoLevel = LerpedFloat.linear().startWithValue(getCargoFill());
            cargoLevel.chase(getCargoFill(), CARGO_CHASE, LerpedFloat.Chaser.EXP);
            cargoLevel.tickChaser();
        }
    }

    /** Interpolated cargo fill, for rendering. */
    @SuppressWarnings("unused")
    public float getCargoLevel(float partialTick) {
        // Until the first client tick, this returns the raw fill.
        return cargoLevel == null ? getCargoFill() : cargoLevel.getValue(partialTick);
    }

    @Override
    public SlipgateKind slipgateKind() {
        return SlipgateKind.FLUID;
    }

    @Override
    protected String goggleKey() {
        return "fluid_slipgate";
    }

    @Override
    protected Object[] idleStatusArgs() {
        // Passes the batch size into the idle status text.
        return new Object[] { RiftborneConfig.FLUID_SLIPGATE_BATCH.get() };
    }

    // ---- Exposed interfaces ---------------------------------------------------

    public IFluidHandler getCargoHandler() {
        // Returns the tank itself, so outside fills and drains still run onContentsChanged.
        return cargo;
    }

    public FluidStack getCargoContents() {
        return cargo.getFluid();
    }

    public float getCargoFill() {
        int cap = cargo.getCapacity();
        // A capacity of 0 or less gives 0 rather than dividing by zero. A tank holding 4000 out of
        // 8000 gives 0.5.
        return cap <= 0 ? 0f : (float) cargo.getFluidAmount() / cap;
    }

    // ---- Transit hooks ----------------------------------------------------------

    @Override
    protected boolean hasPayloadToSend() {
        // Nothing is sent until a full batch is stored. With a batch of 1000, 999 stored is not
        // enough.
        return cargo.getFluidAmount() >= RiftborneConfig.FLUID_SLIPGATE_BATCH.get();
    }

    @Override
    protected boolean canDeliverPayloadTo(AbstractSlipgateBlockEntity receiver) {
        // The check probes the receiver with exactly one batch of the cargo's current fluid type.
        return receiver instanceof FluidSlipgateBlockEntity rec
            && rec.canAcceptDelivery(new FluidStack(cargo.getFluid().getFluid(),
                RiftborneConfig.FLUID_SLIPGATE_BATCH.get()));
    }

    @Override
    protected int payloadCost(double dist) {
        return fuelCost(dist, 1);
    }

    @Override
    protected void deliverPayloadTo(AbstractSlipgateBlockEntity receiver) {
        if (receiver instanceof FluidSlipgateBlockEntity rec) {
            // Drains up to one batch. If less is stored, the smaller stack is delivered.
            FluidStack delivered = cargo.drain(RiftborneConfig.FLUID_SLIPGATE_BATCH.get(), IFluidHandler.FluidAction.EXECUTE);
            rec.acceptDelivery(delivered);
        }
    }

    @Override
    protected void consumePayloadOnAnnihilate() {
        // One batch is removed and goes nowhere.
        cargo.drain(RiftborneConfig.FLUID_SLIPGATE_BATCH.get(), IFluidHandler.FluidAction.EXECUTE);
    }

    // ---- Delivery side -------------------------------------------------------------

    public boolean canAcceptDelivery(FluidStack incoming) {
        // Only an active receiver takes fluid, and an empty stack is always refused.
        if (!isActiveReceiver() || incoming.isEmpty()) return false;
        // The whole stack must fit. With 500 mB of free space, a 1000 mB batch is refused rather
        // than split.
        return cargo.fill(incoming, IFluidHandler.FluidAction.SIMULATE) == incoming.getAmount();
    }

    public void acceptDelivery(FluidStack stack) {
        cargo.fill(stack, IFluidHandler.FluidAction.EXECUTE);
        // Particles spawn only on the server level, which then sends them to clients.
        if (level instanceof ServerLevel sl)
            spawnSlipParticles(sl, worldPosition);
        setChanged();
        // Forces a sync after delivery, in addition to the one from the tank's change hook.
        notifyUpdate();
    }

    // ---- Goggles ------------------------------------------------------------------

    @Override
    protected void addCargoTooltip(List<Component> tooltip, String key) {
        // An empty tank shows the ".cargo.empty" text instead of a fluid name.
        Component fluid = cargo.isEmpty() ? Component.translatable(key + ".cargo.empty")
            : cargo.getFluid().getHoverName();
        tooltip.add(indent(Component.translatable(key + ".cargo",
                fluid.copy().withStyle(ChatFormatting.AQUA),
                Component.literal(String.valueOf(cargo.getFluidAmount())).withStyle(ChatFormatting.AQUA),
                Component.literal(String.valueOf(cargo.getCapacity())).withStyle(ChatFormatting.GRAY))
            .withStyle(ChatFormatting.GRAY)));
    }

    // ---- Persistence ----------------------------------------------------------------

    @Override
    protected void writePayloadNbt(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // Fuel is saved here alongside the cargo. These keys must match the ones readPayloadNbt
        // reads.
        tag.put("Cargo", cargo.writeToNBT(registries, new CompoundTag()));
        tag.put("Fuel", fuel.writeToNBT(registries, new CompoundTag()));
    }

    @Override
    protected void readPayloadNbt(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // Reads from the same keys that writePayloadNbt writes.
        cargo.readFromNBT(registries, tag.getCompound("Cargo"));
        fuel.readFromNBT(registries, tag.getCompound("Fuel"));
    }

}
