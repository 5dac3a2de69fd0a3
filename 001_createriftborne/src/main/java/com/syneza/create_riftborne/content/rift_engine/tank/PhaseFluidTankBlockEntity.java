/*
 * Block entity of the phase fluid tank. Tanks stacked in one vertical column join into a single
 * store of up to MAX_HEIGHT blocks, CAPACITY_PER_BLOCK each. The bottom tank is the controller: it
 * holds the fluid, the column height and the client's smoothed fill level, and every other tank
 * only records where its controller is. The fluid accessors on any tank go through the controller,
 * so the engine, the apex unit, pipes and buckets all see the whole column. Only stabilized phase
 * fluid is accepted.
 *
 * The server rebuilds the column on a tank's first tick and after a neighbour in the column is
 * removed: it finds the column's bottom, gathers the fluid of every member into the new
 * controller, and sets each block's TOP and BOTTOM state. A tank that is broken first hands its
 * column's fluid on: the part below keeps what fits in it, the broken block's share is lost, and
 * the rest goes to the part above. Controller and height are saved under "Controller" and
 * "Height". While an apex unit drives the column, setApexMode keeps its readout for the goggle
 * tooltip; it lapses when the unit stops refreshing it.
 */
package com.syneza.create_riftborne.content.rift_engine.tank;

import com.syneza.create_riftborne.content.apex.ApexGoggle;
import com.syneza.create_riftborne.content.apex.ApexReadout;
import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.syneza.create_riftborne.index.RiftborneFluids;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

public class PhaseFluidTankBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {

    public static final int CAPACITY_PER_BLOCK = 8000;
    /** Tallest column that joins into one store; a taller stack starts a new column above it. */
    public static final int MAX_HEIGHT = 9;

    /** Chase rate of the client's smoothed fill level. */
    private static final float LEVEL_CHASE = 0.5f;
    /** Ticks without an apex refresh before the apex readout is dropped. */
    private static final int APEX_IDLE_TIMEOUT = 40;

    /** Only meaningful on the controller; the other tanks keep theirs empty. */
    private final FluidTank tank = new FluidTank(CAPACITY_PER_BLOCK,
            stack -> stack.getFluid() == RiftborneFluids.STABILIZED_PHASE_FLUID.get()) {
        @Override
        protected void onContentsChanged() {
            setChanged();
            if (level != null && !level.isClientSide) sendData();
        }
    };

    /** Null when this tank is its own controller. */
    private BlockPos controller;
    /** Column height; read on the controller. */
    private int height = 1;
    /** True until the server has rebuilt the column this tank belongs to. */
    private boolean updateConnectivity = true;
    /** Client-side smoothed fill; null until the first client tick. */
    private LerpedFloat fluidLevel;

    private ApexReadout apexReadout;
    private int apexIdleTicks;

    public PhaseFluidTankBlockEntity(BlockPos pos, BlockState state) {
        super(RiftborneBlockEntities.PHASE_FLUID_TANK.get(), pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null) return;
        if (level.isClientSide) {
            if (isController()) {
                if (fluidLevel == null) fluidLevel = LerpedFloat.linear().startWithValue(getFillState());
                fluidLevel.chase(getFillState(), LEVEL_CHASE, LerpedFloat.Chaser.EXP);
                fluidLevel.tickChaser();
            }
            return;
        }
        if (updateConnectivity) rebuildColumn();
        if (apexReadout != null && ++apexIdleTicks > APEX_IDLE_TIMEOUT) {
            apexReadout = null;
            notifyUpdate();
        }
    }

    // ---- Column ----------------------------------------------------------------------

    private boolean isTankAt(BlockPos pos) {
        return level != null && level.getBlockState(pos).getBlock() instanceof PhaseFluidTankBlock;
    }

    /** The tanks of this tank's column, bottom first, as they stand in the world now. */
    private List<PhaseFluidTankBlockEntity> columnMembers() {
        BlockPos bottom = worldPosition;
        while (isTankAt(bottom.below())) bottom = bottom.below();
        // A stack taller than MAX_HEIGHT is cut into columns from the bottom up.
        int index = worldPosition.getY() - bottom.getY();
        bottom = bottom.above(index - index % MAX_HEIGHT);
        List<PhaseFluidTankBlockEntity> members = new ArrayList<>();
        BlockPos p = bottom;
        while (members.size() < MAX_HEIGHT && level.getBlockEntity(p) instanceof PhaseFluidTankBlockEntity t) {
            members.add(t);
            p = p.above();
        }
        return members;
    }

    /** Joins the column under its bottom tank and pools the members' fluid there. */
    private void rebuildColumn() {
        List<PhaseFluidTankBlockEntity> members = columnMembers();
        if (members.isEmpty()) return;
        PhaseFluidTankBlockEntity bottom = members.get(0);
        int n = members.size();
        FluidStack pooled = FluidStack.EMPTY;
        for (PhaseFluidTankBlockEntity t : members) {
            FluidStack held = t.tank.getFluid();
            if (held.isEmpty()) continue;
            if (pooled.isEmpty()) pooled = held.copy();
            else pooled.grow(held.getAmount());
            t.tank.setFluid(FluidStack.EMPTY);
        }
        for (int i = 0; i < n; i++) {
            PhaseFluidTankBlockEntity t = members.get(i);
            t.updateConnectivity = false;
            t.controller = i == 0 ? null : bottom.worldPosition;
            t.height = i == 0 ? n : 1;
            t.tank.setCapacity(i == 0 ? n * CAPACITY_PER_BLOCK : CAPACITY_PER_BLOCK);
            BlockState state = t.getBlockState();
            BlockState shaped = state.setValue(PhaseFluidTankBlock.BOTTOM, i == 0)
                    .setValue(PhaseFluidTankBlock.TOP, i == n - 1);
            if (shaped != state) level.setBlock(t.worldPosition, shaped, Block.UPDATE_CLIENTS);
            t.setChanged();
            t.sendData();
        }
        if (level.getBlockEntity(members.get(n - 1).worldPosition.above()) instanceof PhaseFluidTankBlockEntity next) {
            next.updateConnectivity = true;
        }
        if (!pooled.isEmpty()) {
            pooled.setAmount(Math.min(pooled.getAmount(), bottom.tank.getCapacity()));
            bottom.tank.setFluid(pooled);
        }
        bottom.sendData();
    }

    /**
     * Called by the block just before this tank is removed: splits the column's fluid between the
     * parts below and above, and has both parts rebuilt.
     */
    void onBroken() {
        if (level == null || level.isClientSide) return;
        PhaseFluidTankBlockEntity store = getControllerBE() instanceof PhaseFluidTankBlockEntity c ? c : this;
        int below = worldPosition.getY() - store.worldPosition.getY();
        FluidStack fluid = store.tank.getFluid().copy();
        int total = fluid.getAmount();
        int keep = Math.min(total, below * CAPACITY_PER_BLOCK);
        int lost = Math.min(total - keep, CAPACITY_PER_BLOCK);
        int rest = total - keep - lost;

        store.tank.setFluid(keep > 0 ? fluid.copyWithAmount(keep) : FluidStack.EMPTY);
        store.updateConnectivity = true;
        if (level.getBlockEntity(worldPosition.above()) instanceof PhaseFluidTankBlockEntity above
                && above.getController().equals(store.worldPosition)) {
            above.tank.setCapacity(MAX_HEIGHT * CAPACITY_PER_BLOCK);
            above.tank.setFluid(rest > 0 ? fluid.copyWithAmount(rest) : FluidStack.EMPTY);
            above.updateConnectivity = true;
        }
        if (store == this) tank.setFluid(FluidStack.EMPTY);
    }

    // ---- Accessors -----------------------------------------------------------------------

    public boolean isController() {
        return controller == null || controller.equals(worldPosition);
    }

    public BlockPos getController() {
        return isController() ? worldPosition : controller;
    }

    /** The controller's block entity: this tank itself, or null while its controller is missing. */
    public BlockEntity getControllerBE() {
        if (isController()) return this;
        return level != null && level.getBlockEntity(controller) instanceof PhaseFluidTankBlockEntity c ? c : null;
    }

    private PhaseFluidTankBlockEntity store() {
        return getControllerBE() instanceof PhaseFluidTankBlockEntity c ? c : this;
    }

    public IFluidHandler getFluidHandler() {
        return store().tank;
    }

    public FluidStack getFluid() {
        return store().tank.getFluid();
    }

    public int getFluidAmount() {
        return store().tank.getFluidAmount();
    }

    public int getCapacity() {
        return store().tank.getCapacity();
    }

    public float getFillState() {
        int capacity = getCapacity();
        return capacity <= 0 ? 0f : (float) getFluidAmount() / capacity;
    }

    /** The controller's smoothed fill level, or null before its first client tick. */
    public LerpedFloat getFluidLevel() {
        return store().fluidLevel;
    }

    public int getHeight() {
        return store().height;
    }

    /** Shows the apex unit's readout on this tank while the unit keeps refreshing it. */
    public void setApexMode(ApexReadout readout) {
        apexIdleTicks = 0;
        if (readout.equals(apexReadout)) return;
        apexReadout = readout;
        notifyUpdate();
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        if (apexReadout != null) {
            ApexGoggle.append(tooltip, apexReadout);
            return true;
        }
        tooltip.add(Component.literal("    ").append(Component.translatable(
                "goggle.create_riftborne.phase_fluid_tank.header").withStyle(ChatFormatting.WHITE)));
        tooltip.add(Component.literal("    ").append(Component.translatable(
                "goggle.create_riftborne.phase_fluid_tank.fluid",
                Component.literal(String.valueOf(getFluidAmount())).withStyle(ChatFormatting.AQUA),
                Component.literal(String.valueOf(getCapacity())).withStyle(ChatFormatting.GRAY))
                .withStyle(ChatFormatting.GRAY)));
        return true;
    }

    // ---- Persistence ------------------------------------------------------------------------

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (!isController()) tag.put("Controller", NbtUtils.writeBlockPos(controller));
        tag.putInt("Height", height);
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        if (clientPacket && apexReadout != null) {
            tag.put("Apex", apexReadout.save());
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        controller = NbtUtils.readBlockPos(tag, "Controller").orElse(null);
        height = Math.max(1, tag.getInt("Height"));
        // The capacity follows the height, so a controller reloaded with a taller column keeps
        // all its fluid.
        tank.setCapacity(isController() ? height * CAPACITY_PER_BLOCK : CAPACITY_PER_BLOCK);
        tank.readFromNBT(registries, tag.getCompound("Tank"));
        if (clientPacket) {
            if (tag.contains("Apex")) {
                apexReadout = ApexReadout.load(tag.getCompound("Apex"));
            } else {
                apexReadout = null;
            }
        }
    }
}
