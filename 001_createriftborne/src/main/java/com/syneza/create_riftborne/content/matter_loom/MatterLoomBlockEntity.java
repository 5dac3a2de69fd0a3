/*
 * Turns fuel items into a stored mass value and spends that mass to produce copies of the block
 * chosen in a Create filter slot, while the loom is driven fast enough. Each server tick first
 * drains the whole fuel slot into the reservoir, then advances a print timer whose target shortens
 * as rotation speed rises. When the timer fires and the reservoir covers the block's mass, one
 * item is placed into the first output slot with room. The fuel and output handlers are exposed
 * together through one combined wrapper. Reservoir, timer and both inventories persist in NBT, and
 * the reservoir is pushed to clients for the goggle tooltip. The filter exists only after
 * addBehaviours runs, so until then getTarget returns null and nothing prints.
 */
package com.syneza.create_riftborne.content.matter_loom;

import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.kinetics.KineticStress;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.syneza.create_riftborne.util.PhysicsMass;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.filtering.FilteringBehaviour;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.CombinedInvWrapper;

/**
 * The Matter Loom: burns Primordium from its fuel slot into a mass reservoir and,
 * while driven fast enough, prints the block chosen in its filter slot, paying the
 * block's physics mass out of the reservoir. Printed blocks collect in the output
 * slots.
 */
public class MatterLoomBlockEntity extends KineticBlockEntity {

    /** Minimum |RPM| the line must run for the loom to print. */
    public static final float MIN_RPM = 32.0f;

    /** Stress this consumer lays on the network. */
    public static final float STRESS_IMPACT = 64.0f;

    /**
     * Fraction of the configured target mass credited per burned Primordium; a configured mass of
     * 1000 would add 900 per item.
     */
    private static final double LOOM_YIELD = 0.9;
    /**
     * Print interval in ticks at exactly MIN_RPM, and the upper clamp of printInterval.
     */
    private static final int TICKS_AT_MIN_RPM = 20;
    /**
     * Lower clamp, so prints never come more often than every second tick, however fast the shaft
     * turns.
     */
    private static final int TICKS_MIN = 2;
    private static final int OUTPUT_SLOTS = 4;

    /** Fuel slot; accepts only Primordium. */
    private final ItemStackHandler fuel = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // This check also guards insertFuel and inserts through the combined handler, so only
            // Primordium can ever reach the reservoir.
            return stack.is(RiftborneItems.PRIMORDIUM.get());
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Marks the block entity dirty so inventory changes are saved.
            setChanged();
        }
    };

    /** Printed blocks; nothing can be inserted into these slots from outside. */
    private final ItemStackHandler output = new ItemStackHandler(OUTPUT_SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Rejecting every insert keeps automation from pushing into the output through the
            // combined handler; addOutput bypasses this by using setStackInSlot.
            return false;
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    /**
     * In the combined view, index 0 is the fuel slot and indices 1 to 4 are the output slots.
     */
    private final IItemHandler combined = new CombinedInvWrapper(fuel, output);

    /**
     * Mass accrued from fuel and lowered only by successful prints; a double, so fractional yields
     * accumulate, and no upper bound is applied here.
     */
    private double reservoir = 0.0;
    /**
     * Reservoir value last sent to clients, compared in tick to skip redundant sync packets.
     */
    private double lastSyncedReservoir = 0.0;
    /**
     * Null until addBehaviours runs, which is why getTarget and clearTarget check for it.
     */
    private FilteringBehaviour filtering;
    /**
     * Ticks counted toward the next print; saved in NBT so progress survives a reload.
     */
    private int printTimer = 0;

    public MatterLoomBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        // The predicate limits what a player can set in the filter to stacks that pass canPrint.
        filtering = new FilteringBehaviour(this, new MatterLoomTargetSlot())
                .withPredicate(MatterLoomBlockEntity::canPrint);
        behaviours.add(filtering);
    }

    /**
     * Accepts only block items whose default state matches MatterLoomBlock.CREATABLE and whose
     * mass is positive, since a zero-mass block would print at no cost.
     */
    public static boolean canPrint(ItemStack stack) {
        if (!(stack.getItem() instanceof BlockItem blockItem)) return false;
        Block block = blockItem.getBlock();
        return block != Blocks.AIR
                && block.defaultBlockState().is(MatterLoomBlock.CREATABLE)
                && PhysicsMass.blockMass(block) > 0.0;
    }

    @Override
    public boolean isSpeedRequirementFulfilled() {
        // Absolute value, so either rotation direction meets the requirement.
        return Math.abs(getSpeed()) >= MIN_RPM;
    }

    @Override
    public float calculateStressApplied() {
        // The impact is constant regardless of speed; it is stored in lastStressApplied so the
        // value the base class keeps matches what is reported.
        this.lastStressApplied = STRESS_IMPACT;
        return STRESS_IMPACT;
    }

    @Override
    public void onSpeedChanged(float previousSpeed) {
        super.onSpeedChanged(previousSpeed);
        // Re-reports the impact on every speed change, but only while the loom is attached to a
        // network.
        if (hasNetwork()) KineticStress.reportStress(this, getOrCreateNetwork(), calculateStressApplied());
    }

    // ------------------------------------------------------------------
    // Server tick: burn all fuel into the reservoir, then try to print
    // ------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Clients return here, so inventories and the reservoir are only ever mutated on the
        // server.
        if (level == null || level.isClientSide) return;

        // Drains the whole stack in a single tick; each pass removes one item, so a stack of 64
        // adds 64 yields at once.
        while (!fuel.getStackInSlot(0).isEmpty()) {
            burnPrimordium();
        }
        // Burning before printing lets fuel inserted this tick pay for a print on the same tick.
        tryPrint();

        // Sync to clients at most every 10 ticks, and only when the reservoir changed.
        if (level.getGameTime() % 10L == 0L && reservoir != lastSyncedReservoir) {
            lastSyncedReservoir = reservoir;
            notifyUpdate();
        }
    }

    private void tryPrint() {
        Block target = getTarget();
        // The timer does not advance without a target or below MIN_RPM, so it keeps its count
        // until both conditions hold again.
        if (target == null || Math.abs(getSpeed()) < MIN_RPM) return;
        // Pre-increment: at 64 RPM the interval is 10, so an attempt happens on every tenth
        // qualifying tick.
        if (++printTimer < printInterval()) return;
        // Reset before the mass and room checks, so an attempt that fails for either reason still
        // waits a full interval.
        printTimer = 0;

        double cost = PhysicsMass.blockMass(target);
        if (cost <= 0.0) return;
        ItemStack print = new ItemStack(target.asItem());
        // A block without an item form gives an empty stack; the reservoir must cover the whole
        // cost, since no partial debt is allowed.
        if (print.isEmpty() || reservoir < cost) return;
        // Mass is deducted only if an output slot took the item, so a full output costs nothing.
        if (addOutput(print)) {
            reservoir -= cost;
            setChanged();
        }
    }

    /**
     * Interval is round(32 * 20 / speed), clamped to 2..20: 32 RPM gives 20 ticks, 64 gives 10,
     * 256 gives round(2.5) = 3, and 512 gives 1, raised to 2.
     */
    private int printInterval() {
        float speed = Math.abs(getSpeed());
        // tryPrint already returns below MIN_RPM, so this branch only matters for other callers.
        if (speed < MIN_RPM) return TICKS_AT_MIN_RPM;
        return Mth.clamp(Math.round(MIN_RPM * TICKS_AT_MIN_RPM / speed), TICKS_MIN, TICKS_AT_MIN_RPM);
    }

    private void burnPrimordium() {
        if (fuel.getStackInSlot(0).isEmpty()) return;
        fuel.extractItem(0, 1, false);
        // The config value is read on every burn, so a changed setting applies to the next item.
        reservoir += RiftborneConfig.GENESIS_TARGET_MASS.get() * LOOM_YIELD;
        setChanged();
    }

    /** Inserts one item into the output inventory. Returns false if there's no room. */
    private boolean addOutput(ItemStack stack) {
        // Scans slots in order and takes the first that is empty, or that holds the same item with
        // equal components and has room.
        for (int i = 0; i < output.getSlots(); i++) {
            ItemStack in = output.getStackInSlot(i);
            if (in.isEmpty()) {
                // The print has a count of 1, so a fresh slot starts at one item.
                output.setStackInSlot(i, stack.copy());
                return true;
            } else if (ItemStack.isSameItemSameComponents(in, stack) && in.getCount() < in.getMaxStackSize()) {
                // Grows by exactly one because tryPrint always passes a single item; setting the
                // slot again fires onContentsChanged.
                in.grow(1);
                output.setStackInSlot(i, in);
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------
    // Accessors
    // ------------------------------------------------------------------

    /**
     * Inventory capability covering the fuel slot followed by the output slots.
     * Only Primordium can be inserted, and only into the fuel slot; items can be
     * extracted from both.
     */
    public IItemHandler getItemHandler() {
        return combined;
    }

    /** Pushes a stack into the fuel slot. Returns true if all of it was accepted. */
    public boolean insertFuel(ItemStack oneStack) {
        // insertItem returns the remainder, so a partial insert leaves some fuel in the slot yet
        // still returns false.
        return fuel.insertItem(0, oneStack, false).isEmpty();
    }

    /** Clears the generation target (filter slot is cleared via FilteringBehaviour). */
    public void clearTarget() {
        // An empty filter makes getTarget return null, which stops printing; the reservoir keeps
        // its mass.
        if (filtering != null) filtering.setFilter(ItemStack.EMPTY);
    }

    /** The block the loom is currently set to create, or null if no valid filter. */
    public Block getTarget() {
        if (filtering == null) return null;
        ItemStack filter = filtering.getFilter();
        if (filter.isEmpty()) return null;
        // Block.byItem yields AIR for items that are not blocks, and that is mapped to null.
        Block block = Block.byItem(filter.getItem());
        return block == Blocks.AIR ? null : block;
    }

    /** Mass currently held in the reservoir. */
    public double getReservoir() {
        return reservoir;
    }

    /** Drops the fuel and output stacks, when the loom is broken. */
    public void dropContents() {
        if (level == null) return;
        for (int i = 0; i < fuel.getSlots(); i++) {
            ItemStack s = fuel.getStackInSlot(i);
            // Each non-empty slot is spawned as an item entity at the loom's position.
            if (!s.isEmpty()) net.minecraft.world.level.block.Block.popResource(level, worldPosition, s);
        }
        for (int i = 0; i < output.getSlots(); i++) {
            ItemStack s = output.getStackInSlot(i);
            if (!s.isEmpty()) net.minecraft.world.level.block.Block.popResource(level, worldPosition, s);
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<net.minecraft.network.chat.Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        tooltip.add(net.minecraft.network.chat.Component.empty());
        tooltip.add(net.minecraft.network.chat.Component.literal("    ")
                .append(net.minecraft.network.chat.Component
                        .translatable("goggle.create_riftborne.matter_loom.header")
                        .withStyle(net.minecraft.ChatFormatting.WHITE)));
        Block target = getTarget();
        net.minecraft.network.chat.Component targetName = target != null
                ? target.getName().withStyle(net.minecraft.ChatFormatting.AQUA)
                : net.minecraft.network.chat.Component
                .translatable("goggle.create_riftborne.matter_loom.no_target")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY);
        tooltip.add(net.minecraft.network.chat.Component.literal("    ").append(
                net.minecraft.network.chat.Component.translatable(
                        "goggle.create_riftborne.matter_loom.target", targetName)
                        .withStyle(net.minecraft.ChatFormatting.GRAY)));
        tooltip.add(net.minecraft.network.chat.Component.literal("    ").append(
                net.minecraft.network.chat.Component.translatable(
                        "goggle.create_riftborne.matter_loom.reservoir",
                        String.format(Locale.ROOT, "%,d", (long) reservoir))
                        .withStyle(net.minecraft.ChatFormatting.GRAY)));
        // Returning true tells the goggle overlay to show this tooltip.
        return true;
    }

    // ------------------------------------------------------------------
    // NBT
    // ------------------------------------------------------------------

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // clientPacket is not checked, so the same fields also go into sync packets; that is how
        // the reservoir reaches clients.
        super.write(tag, registries, clientPacket);
        tag.put("Fuel", fuel.serializeNBT(registries));
        tag.put("Output", output.serializeNBT(registries));
        tag.putDouble("Reservoir", reservoir);
        tag.putInt("PrintTimer", printTimer);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Inventory keys are optional, and a missing key leaves the current contents untouched;
        // reservoir and timer fall back to zero when absent.
        if (tag.contains("Fuel")) fuel.deserializeNBT(registries, tag.getCompound("Fuel"));
        if (tag.contains("Output")) output.deserializeNBT(registries, tag.getCompound("Output"));
        reservoir = tag.getDouble("Reservoir");
        printTimer = tag.getInt("PrintTimer");
    }

}
