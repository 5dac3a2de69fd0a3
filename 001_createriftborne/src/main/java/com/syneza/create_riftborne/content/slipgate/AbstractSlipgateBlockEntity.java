/*
 * Base block entity for a slipgate pair: a sender gate moves a queued payload to the one receiver
 * gate registered on the same channel, which is keyed by the frequency owner plus the two link
 * frequencies. Every server tick the gate refreshes its registration in SlipgateNetworkHandler and
 * picks a status. A receiver claims the channel and keeps its senders' chunks loaded. A sender
 * checks in turn for a payload, a frequency, RPM, a receiver, charges, a loaded and matching
 * receiver, the countdown, receiver capacity and fuel, then hands the payload over through the
 * subclass hooks and drains fuel. The client side only animates the gauges. Server fields reach
 * clients through notifyUpdate, which is throttled by a sync interval and a set of last-synced
 * copies, and through write and read.
 */
package com.syneza.create_riftborne.content.slipgate;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.kinetics.KineticMachineBlockEntity;
import com.syneza.create_riftborne.index.RiftborneAdvancements;
import com.syneza.create_riftborne.index.RiftborneFluids;
import com.syneza.create_riftborne.util.GoggleTooltips;
import com.syneza.create_riftborne.util.ParticleSpray;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.redstone.link.LinkBehaviour;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.data.Couple;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.joml.Vector3f;

/**
 * Shared base for the slipgate transports: the frequency redstone link, the frequency
 * owner, the sender/receiver registration on the slipgate network, and the transfer,
 * fuel and charge state that is synced to clients.
 *
 * <p>A sender pays {@code SLIPGATE_BASE_FLUID_PER_ITEM} plus one per
 * {@code SLIPGATE_BLOCKS_PER_EXTRA_FLUID} blocks of distance per unit of payload, taken
 * from its {@link FluidTank} (stabilized phase fluid or unstable phase slurry). Receivers
 * accept no fuel. Cross-dimensional transfers use a flat {@code SLIPGATE_CROSS_DIM_DISTANCE}
 * and additionally spend one charge, granted by {@link #addShardCharge}. The transfer
 * cadence is interpolated from the slower of the two ends' RPM.
 */
public abstract class AbstractSlipgateBlockEntity extends KineticMachineBlockEntity
        implements IHaveGoggleInformation, SlipgateEndpoint {

    // Status codes shown in the goggle tooltip.
    public static final byte STATUS_IDLE = 0;
    /**
     * statusLine maps each code to a translation key and a colour. Sending and receiving are
     * green, idle is dark gray, every other code is red, and a code it does not list falls back to
     * the idle line.
     */
    public static final byte STATUS_LOW_RPM = 1;
    public static final byte STATUS_NO_FREQ = 2;
    public static final byte STATUS_NO_RECEIVER = 3;
    public static final byte STATUS_NO_FUEL = 4;
    public static final byte STATUS_BLOCKED = 5;
    public static final byte STATUS_SENDING = 6;
    public static final byte STATUS_RECEIVING = 7;
    public static final byte STATUS_CONFLICT = 8;
    public static final byte STATUS_NO_CHARGE = 9;
    /** Sender linked to a loaded receiver that is not active (e.g. spinning too slowly). */
    public static final byte STATUS_RECEIVER_IDLE = 10;

    // RPM-balance hint codes, written on both ends. NONE keeps the line out of the
    // goggle; WASTING marks the end spinning faster than its partner; BOTTLENECK marks
    // the slower end. See applyRpmBalanceHint.
    public static final byte HINT_NONE = 0;
    /**
     * The hint is carried as a byte in client packets only. The tooltip draws lines for WASTING
     * and BOTTLENECK alone, so any other value shows nothing.
     */
    public static final byte HINT_WASTING = 1;
    public static final byte HINT_BOTTLENECK = 2;

    /** Deadband (RPM) between sender and receiver before either side calls it out. */
    private static final float RPM_HINT_MARGIN = 4f;
    /** How many ticks a written hint stays "fresh"; it decays once the sender stops refreshing it. */
    private static final int HINT_FRESH_TICKS = 20;

    // Check for status/fuel changes to sync every half second.
    private static final int SYNC_INTERVAL = 10;

    /** Range within which a player keeps the counterpart chunks forceloaded. */
    private static final double FORCE_PLAYER_RANGE = 128;
    /** The RPM where the cadence floor ({@code SLIPGATE_TRANSFER_TICKS_MIN}) is reached. */
    private static final float FULL_RPM = 256f;
    /** Ticks between working-particle pulses while a sender counts down. */
    private static final int WORKING_PARTICLE_INTERVAL = 6;
    /** Cadences shorter than this show no countdown line, which would only flicker. */
    private static final int MIN_READABLE_COUNTDOWN_TICKS = 20;

    /**
     * Chase speed given to both gauges with the exponential chaser. Each client tick moves the
     * shown value part of the way toward the target, so a sudden fuel drain reads as a slide
     * instead of a jump.
     */
    private static final double GAUGE_CHASE = 0.15;

    /** Bounds of the two gauges on a 16-wide block face, passed to
     *  {@link GoggleTooltips#gaugeAt}: the fuel gauge first, then the charge gauge. */
    private static final float[][] GAUGES = {
            {3, 7, 3, 8},
            {9, 13, 3, 8}
    };
    /** Gauge ids returned by {@link GoggleTooltips#gaugeAt}. */
    private static final int FUEL_GAUGE = 0;
    /**
     * These indices follow the row order of GAUGES, so reordering the rows swaps which tooltip
     * label gets underlined.
     */
    private static final int CHARGES_GAUGE = 1;

    /**
     * Client-only animated values. They start at 0, so a freshly loaded gate's gauges rise to the
     * real level over a few ticks.
     */
    private final LerpedFloat fuelGauge = LerpedFloat.linear().startWithValue(0);
    private final LerpedFloat chargeGauge = LerpedFloat.linear().startWithValue(0);

    /**
     * Assigned in addBehaviours and null before that. frequencyKey covers the null case by
     * returning a pair of empty frequencies.
     */
    private LinkBehaviour link;

    // Fuel tank. Senders burn fuel per the distance formula below; receivers refuse
    // any fill.
    protected final FluidTank fuel = new FluidTank(RiftborneConfig.SLIPGATE_CAPACITY.get(), stack -> {
        // Validator for the tank: only these two fluids are accepted, and a fill with any other
        // fluid is refused by the FluidTank template.
        Fluid fluid = stack.getFluid();
        return fluid == RiftborneFluids.STABILIZED_PHASE_FLUID.get()
                || fluid == RiftborneFluids.UNSTABLE_PHASE_SLURRY.get();
    }) {
        // Receivers refuse every fill. The role is read from the block state at fill time, so
        // fluid already in the tank stays when a sender is switched to a receiver.
        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return (isReceiverRole() ? 0 : super.fill(resource, action));
        }

        @Override
        protected void onContentsChanged() {
            // The tank is an inner object, so the change flag must be raised on the enclosing
            // block entity. Clients learn of the new amount only through the throttled check in
            // tick.
            AbstractSlipgateBlockEntity.this.setChanged();
        }
    };

    // Transfer countdown — cadence derived from RPM.
    private int transferTimer = 0;
    // True once the countdown has been started for the current payload; cleared after each transfer.
    private boolean transferArmed = false;
    // Cross-dimensional charge reserve. Sender-side only; granted by addShardCharge,
    // each cross-dim transfer spends one. Capped at maxCharges().
    protected int charges = 0;

    // Chunks this gate currently holds forceloaded (its receiver as a sender, its
    // senders as a receiver). Transient: recomputed from the network every tick and
    // emptied when no player is near.
    private final Set<GlobalPos> forcedChunks = new HashSet<>();

    /** Frequency owner; part of the channel key. */
    @Nullable
    private UUID owner = null;
    /** Cached display name of the owner, so the tooltip can show it on the client. */
    @Nullable
    private String ownerName = null;

    // Last channel and role we registered into the network, so a change can
    // unregister the stale slot.
    @Nullable
    private SlipgateChannel lastKey = null;
    /**
     * Together with lastKey, this records which network list the gate sits in. Both tick and
     * destroy need it to unregister from the right list: receivers via unregister, senders via
     * unregisterSender.
     */
    private boolean lastReceiver = false;

    /**
     * Recomputed on every server tick and sent to clients. The tooltip and statusLine only read
     * it.
     */
    protected byte status = STATUS_IDLE;
    /**
     * -1 means no usable receiver is known, and the tooltip then hides the distance line.
     * Cross-dimension receivers report the flat configured distance instead of a measured one.
     */
    protected int distanceToReceiver = -1;
    /**
     * Counts down once per server tick. When it reaches zero it resets to SYNC_INTERVAL and the
     * synced fields are compared.
     */
    private int syncCooldown = 0;
    /**
     * The last-synced copies start at values a live field never holds, so the first comparison
     * always sends an update. Distance uses -2 because -1 is a real value meaning no receiver.
     */
    private byte lastSyncedStatus = -1;
    private int lastSyncedFuel = -1;
    private int lastSyncedDistance = -2;
    // Replicated absolute game-tick of the next transfer — clients count down locally to it.
    protected long transferTargetTick = 0;
    /**
     * Sentinel that differs from the initial target of 0, so the first sync always carries the
     * deadline.
     */
    private long lastSyncedTarget = -1;
    // Replicated transfer cadence (ticks between transfers at the current RPM).
    protected int transferCadence = 0;
    /**
     * Compared with transferCadence so that a change of RPM alone still resends the cadence, which
     * the tooltip uses to decide whether to show the countdown.
     */
    private int lastSyncedCadence = -1;
    /**
     * Set on both ends by applyRpmBalanceHint. A receiver never computes its own hint; it only
     * shows what its sender wrote.
     */
    protected byte rpmHint = HINT_NONE;
    /**
     * The other end's RPM, rounded, which the hint line prints.
     */
    protected int rpmHintOther = 0;
    /**
     * Server-only game tick after which tick clears a non-NONE hint. It is not written to NBT.
     */
    private long rpmHintFreshUntil = 0;
    private byte lastSyncedHint = -1;
    private int lastSyncedHintOther = -1;

    protected AbstractSlipgateBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // The power callback ignores redstone signals. The link behaviour serves only for its two
        // frequency slots, whose network key becomes the channel's frequency pair.
        link = LinkBehaviour.receiver(this, ValueBoxTransform.Dual.makeSlots(SlipgateFrequencySlot::new), power -> {});
        // The link is added before the subclass behaviours, so it exists before any subclass
        // behaviour that may need the frequency.
        behaviours.add(link);
        addPayloadBehaviours(behaviours);
    }

    /** Hook for subclasses to add their own behaviours. */
    protected void addPayloadBehaviours(List<BlockEntityBehaviour> behaviours) {}

    /**
     * The role lives in the block state, not in this entity. A role change arrives through the
     * block and is followed by onRoleToggled.
     */
    public boolean isReceiverRole() {
        return getBlockState().getValue(AbstractSlipgateBlock.RECEIVER);
    }

    @Override
    public Couple<RedstoneLinkNetworkHandler.Frequency> frequencyKey() {
        // Before addBehaviours has run, both frequencies are empty, which
        // SlipgateNetworkHandler.isUnset is expected to treat as no frequency.
        return link != null ? link.getNetworkKey()
                : Couple.create(RedstoneLinkNetworkHandler.Frequency.EMPTY, RedstoneLinkNetworkHandler.Frequency.EMPTY);
    }

    /** A gate's channel is shared with every other gate using the same frequencies and
     *  owned by the same player — so ownership is part of the channel key. */
    @Override
    public SlipgateChannel channelKey() {
        // Two gates with the same frequencies but different owners get different keys and never
        // see each other. A null owner is kept as is in the key.
        return new SlipgateChannel(owner, frequencyKey());
    }

    /** Set the frequency owner and push it to clients. */
    public void setOwner(@Nullable UUID owner, @Nullable String ownerName) {
        // notifyUpdate sends the new owner to clients right away instead of waiting for the
        // throttled sync, which does not compare owner fields.
        this.owner = owner;
        this.ownerName = ownerName;
        notifyUpdate();
    }

    /** Resolve a missing owner name from the server's profile cache, then sync it to clients. */
    @Override
    public void initialize() {
        super.initialize();
        // Runs only on the server, and only when an owner is known but its name is not. If the
        // cache has no profile, the name stays null and the tooltip shows "?".
        if (owner != null && ownerName == null && level instanceof ServerLevel sl) {
            GameProfileCache cache = sl.getServer().getProfileCache();
            if (cache != null) {
                // The callback writes the name and pushes an update only when the cache returns a
                // profile.
                cache.get(owner).ifPresent(profile -> {
                    ownerName = profile.getName();
                    notifyUpdate();
                });
            }
        }
    }

    @Nullable
    public UUID getOwner() {
        return owner;
    }

    /** A receiver with a frequency set that spins at least at the minimum RPM. */
    @Override
    public boolean isActiveReceiver() {
        // Uses the absolute speed, so either spin direction counts. A receiver with a frequency
        // but below the minimum RPM is not active, and senders linked to it report receiver idle.
        return isReceiverRole() && !SlipgateNetworkHandler.isUnset(frequencyKey())
                && Math.abs(getSpeed()) >= RiftborneConfig.SLIPGATE_MIN_RPM.get();
    }

    public IFluidHandler getFuelHandler() {
        // Exposes the tank itself, so external fills pass through the receiver check and the fluid
        // validator.
        return fuel;
    }

    /** The 0..1 fuel level of the tank. */
    public float getFuelFill() {
        // The capacity guard avoids a division by zero and reports an empty gauge instead.
        int capacity = fuel.getCapacity();
        return capacity <= 0 ? 0 : (float) fuel.getFluidAmount() / capacity;
    }

    /** Smoothed ({@link #GAUGE_CHASE}) fuel fill for rendering (client side). */
    public float getFuelGauge(float partialTicks) {
        return fuelGauge.getValue(partialTicks);
    }

    /** Smoothed ({@link #GAUGE_CHASE}) charge fill for rendering (client side). */
    public float getChargeGauge(float partialTicks) {
        return chargeGauge.getValue(partialTicks);
    }

    /** Fluid a sender spends on one transfer over {@code distance} blocks carrying
     *  {@code units} of payload: per unit (at least one), the base cost plus one per
     *  {@code SLIPGATE_BLOCKS_PER_EXTRA_FLUID} blocks. Capped at the tank capacity. */
    protected int fuelCost(double distance, int units) {
        // The integer cast truncates the distance share. For example, with a base of 10 and one
        // extra per 100 blocks, 250 blocks gives 10 + 2 = 12 per unit, and 3 units cost 36.
        int perUnit = RiftborneConfig.SLIPGATE_BASE_FLUID_PER_ITEM.get()
                + (int) (distance / RiftborneConfig.SLIPGATE_BLOCKS_PER_EXTRA_FLUID.get());
        // Zero or negative units are charged as one unit. The cap means a full tank can always
        // pay, however far the receiver is.
        return Math.min(fuel.getCapacity(), perUnit * Math.max(1, units));
    }

    @Override
    protected float stressImpact() {
        return RiftborneConfig.SLIPGATE_STRESS_IMPACT.get().floatValue();
    }

    @Override
    protected float minimumRpm() {
        return RiftborneConfig.SLIPGATE_MIN_RPM.get();
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // All tooltip keys share this prefix, so each subclass supplies its own lines through
        // goggleKey.
        String base = "goggle.create_riftborne." + goggleKey();

        // Block name, white.
        tooltip.add(indent(Component.translatable(base + ".header").withStyle(ChatFormatting.WHITE)));

        // Role + owner.
        boolean receiver = isReceiverRole();
        tooltip.add(indent(Component.translatable(base + (receiver ? ".role.receiver" : ".role.sender"))
                .withStyle(receiver ? ChatFormatting.AQUA : ChatFormatting.GOLD)));
        // Three owner cases: no owner gives a dark gray "none" line, an owner with a known
        // non-blank name shows the name, and an owner whose name is missing or blank shows "?".
        Component ownerLabel = owner == null
                ? Component.translatable(base + ".owner.none").withStyle(ChatFormatting.DARK_GRAY)
                : Component.literal(ownerName != null && !ownerName.isBlank() ? ownerName : "?")
                        .withStyle(ChatFormatting.WHITE);
        tooltip.add(indent(Component.translatable(base + ".owner", ownerLabel).withStyle(ChatFormatting.GRAY)));

        // Status, then the countdown to the next transfer while sending at a readable cadence.
        GoggleTooltips.appendStatus(tooltip, base + ".status", statusLine(base));
        // Seconds left come from the replicated absolute deadline minus the local game time at 20
        // ticks per second, so the client counts down between server updates. With no level the
        // value is 0 and the line is hidden.
        double secs = level == null ? 0 : (transferTargetTick - level.getGameTime()) / 20.0;
        // The 0.05 s floor hides the line once the local clock passes the deadline before the next
        // sync arrives. Cadences under MIN_READABLE_COUNTDOWN_TICKS are skipped altogether.
        if (status == STATUS_SENDING && transferCadence >= MIN_READABLE_COUNTDOWN_TICKS && secs > 0.05) {
            tooltip.add(indent(Component.translatable(base + ".sending_in",
                            Component.literal(String.format(Locale.ROOT, "%.1f", secs)).withStyle(ChatFormatting.GOLD))
                    .withStyle(ChatFormatting.GRAY)));
        }

        // RPM-balance hint: when the two ends spin at mismatched speeds, name the other
        // end's RPM and suggest which way to adjust.
        if (rpmHint == HINT_WASTING || rpmHint == HINT_BOTTLENECK) {
            // Wasting is drawn gold and bottleneck gray, and the same colour carries over to the
            // action line below.
            String hintKey = base + (rpmHint == HINT_WASTING ? ".rpm_waste" : ".rpm_bottleneck");
            ChatFormatting color = rpmHint == HINT_WASTING ? ChatFormatting.GOLD : ChatFormatting.GRAY;
            tooltip.add(indent(Component.translatable(hintKey,
                            Component.literal(String.valueOf(rpmHintOther)).withStyle(ChatFormatting.WHITE))
                    .withStyle(color)));
            // Recommended action sits a bit right of the preceding line so it parses as a
            // continuation of the hint rather than another stats row.
            tooltip.add(Component.literal("     ")
                    .append(Component.translatable(hintKey + "_action").withStyle(color)));
        }

        // ── spacer between the status lines and the data (cargo / fuel) below. ──
        int spacerIdx = tooltip.size();
        // An empty line is added before knowing whether anything follows it. Its index is kept so
        // it can be taken out again.
        tooltip.add(Component.empty());
        // Size after the spacer, used to detect that neither the cargo nor the fuel section added
        // a line.
        int before = tooltip.size();

        // Payload (cargo) — surfaced by each subclass.
        addCargoTooltip(tooltip, base);
        // Fuel + distance + charges — senders only.
        if (!receiver) {
            addFuelTooltip(tooltip, base);
        }

        // Nothing follows the spacer, so drop it.
        if (tooltip.size() == before) {
            // Removes by index, which still points at the spacer because the sections only append.
            tooltip.remove(spacerIdx);
        }

        // The kinetic stats come last, and their return value becomes the tooltip's result.
        return addKineticStats(tooltip, isPlayerSneaking);
    }

    /**
     * Fuel amount and capacity, distance when known, and banked charges. Only called for senders,
     * since receivers hold no fuel and spend no charges.
     */
    private void addFuelTooltip(List<Component> tooltip, String base) {
        // Which gauge (if any) the crosshair points at — its label is underlined below.
        // Only resolved on the client; the server never gets one.
        int gauge = level != null && level.isClientSide()
                ? GoggleTooltips.gaugeAt(worldPosition, AbstractSlipgateBlock.modelYRot(getBlockState()), 16, GAUGES)
                : -1;
        // An empty tank still names a fuel, using the stabilized fluid's block name, so the line
        // never lacks its first argument.
        Component fuelName = fuel.isEmpty()
                ? Component.translatable("block.create_riftborne.stabilized_phase_fluid")
                : fuel.getFluid().getHoverName();
        // Format arguments in order: the fluid name (underlined when the fuel gauge is aimed at),
        // the amount and the capacity.
        tooltip.add(indent(Component.translatable(fuelLineKey(base),
                        GoggleTooltips.underlineIf(gauge == FUEL_GAUGE, fuelName.copy().withStyle(ChatFormatting.AQUA)),
                        Component.literal(String.valueOf(fuel.getFluidAmount())).withStyle(ChatFormatting.AQUA),
                        Component.literal(String.valueOf(fuel.getCapacity())).withStyle(ChatFormatting.GRAY))
                .withStyle(ChatFormatting.GRAY)));
        // Hidden while the distance is -1, that is when no usable receiver was found on the last
        // server tick.
        if (distanceToReceiver >= 0) {
            tooltip.add(indent(Component.translatable(base + ".distance",
                            Component.literal(String.valueOf(distanceToReceiver)).withStyle(ChatFormatting.GREEN))
                    .withStyle(ChatFormatting.GRAY)));
        }
        // Charge count is purple when at least one charge is banked, dark gray when empty.
        Component chargeLabel = Component.translatable(base + ".label.charges");
        // The charges label is underlined when the crosshair is on the charge gauge, the same way
        // the fuel name is.
        tooltip.add(indent(Component.translatable(base + ".charges",
                        GoggleTooltips.underlineIf(gauge == CHARGES_GAUGE, chargeLabel.copy()),
                        Component.literal(String.valueOf(charges))
                                .withStyle(charges > 0 ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.DARK_GRAY))
                .withStyle(ChatFormatting.GRAY)));
    }

    private Component statusLine(String base) {
        // STATUS_RECEIVER_IDLE and STATUS_NO_CHARGE fall into the red default, like the other
        // blocking states.
        ChatFormatting color = switch (status) {
            case STATUS_SENDING, STATUS_RECEIVING -> ChatFormatting.GREEN;
            case STATUS_IDLE -> ChatFormatting.DARK_GRAY;
            default -> ChatFormatting.RED;
        };
        // STATUS_IDLE has no case of its own and reaches "idle" through the default branch, as
        // does any unknown code.
        String key = switch (status) {
            case STATUS_LOW_RPM -> "low_rpm";
            case STATUS_NO_FREQ -> "no_freq";
            case STATUS_NO_RECEIVER -> "no_receiver";
            case STATUS_NO_FUEL -> "no_fuel";
            case STATUS_BLOCKED -> "blocked";
            case STATUS_SENDING -> "sending";
            case STATUS_RECEIVING -> "receiving";
            case STATUS_CONFLICT -> "conflict";
            case STATUS_NO_CHARGE -> "no_charge";
            case STATUS_RECEIVER_IDLE -> "receiver_idle";
            default -> "idle";
        };
        // Subclasses may supply format args for the idle line.
        Object[] args = key.equals("idle") ? idleStatusArgs() : new Object[0];
        // Only the idle line gets format arguments. Every other key gets an empty array, so its
        // translation must not use placeholders.
        return Component.translatable(base + ".status." + key, args).withStyle(color);
    }

    @Override
    public void tick() {
        // A gate inside a removed ship plot returns before the superclass tick, so it neither
        // spins up nor touches the network.
        if (inRemovedPlot()) return;
        super.tick();
        if (level == null) return;

        // The client branch only drives the gauges and returns. Status, registration and transfers
        // are server work.
        if (level.isClientSide()) {
            fuelGauge.chase(getFuelFill(), GAUGE_CHASE, LerpedFloat.Chaser.EXP);
            // The charge fill is charges over the cap, clamped to 1, so a count above the cap
            // still draws a full gauge.
            chargeGauge.chase(Math.min(1, (float) getCharges() / maxCharges()), GAUGE_CHASE, LerpedFloat.Chaser.EXP);
            fuelGauge.tickChaser();
            chargeGauge.tickChaser();
            return;
        }
        // Past the client branch the level is the server's, which the network and forceload calls
        // need.
        ServerLevel sl = (ServerLevel) level;

        // Age out the balance hint once it is no longer refreshed.
        if (rpmHint != HINT_NONE && sl.getGameTime() > rpmHintFreshUntil) rpmHint = HINT_NONE;

        boolean receiver = isReceiverRole();
        SlipgateChannel key = channelKey();

        // Channel or role changed: drop the stale registration.
        if (!key.equals(lastKey) || receiver != lastReceiver) {
            if (lastKey != null) {
                if (lastReceiver) SlipgateNetworkHandler.unregister(level, slipgateKind(), lastKey, worldPosition);
                else SlipgateNetworkHandler.unregisterSender(level, slipgateKind(), lastKey, worldPosition);
            }
            lastKey = key;
            lastReceiver = receiver;
        }

        // Exactly one branch below assigns the status for this tick.
        byte newStatus;
        if (receiver) {
            transferTimer = 0; // receivers never send
            distanceToReceiver = -1; // receivers carry no outbound distance
            // No frequency: the gate does not register and frees any chunks it held.
            if (SlipgateNetworkHandler.isUnset(key)) {
                releaseAllForced(sl);
                newStatus = STATUS_NO_FREQ;
            } else if (Math.abs(getSpeed()) < RiftborneConfig.SLIPGATE_MIN_RPM.get()) {
                releaseAllForced(sl); // an off receiver holds no sender chunks
                // A slow receiver uses the if-free registration and ignores its result, so it
                // reports low RPM rather than a conflict.
                SlipgateNetworkHandler.registerReceiverIfFree(level, slipgateKind(), key, worldPosition);
                newStatus = STATUS_LOW_RPM;
            } else {
                // A registration that doesn't stick means a different receiver owns this
                // channel — report the conflict instead of taking its senders.
                boolean owns = SlipgateNetworkHandler.registerReceiver(level, slipgateKind(), key, worldPosition);
                if (owns) {
                    // Keeps the registered senders' chunks loaded while a player is near, so their
                    // countdowns can run.
                    forceLoadSenders(sl, key);
                    newStatus = STATUS_RECEIVING;
                } else {
                    releaseAllForced(sl);
                    newStatus = STATUS_CONFLICT;
                }
            }
        } else {
            // The hint is refreshed before the sender logic and does not depend on a queued
            // payload, so an idle but spinning pair still shows the balance hint.
            updateRpmHint(sl, key);
            newStatus = tickSender(sl, key);
        }

        // Stored before the sync check so that a client packet written now carries this tick's
        // status.
        status = newStatus;
        // The check runs once per SYNC_INTERVAL ticks, and a packet goes out only if something
        // differs from the last sent copy.
        if (--syncCooldown <= 0) {
            syncCooldown = SYNC_INTERVAL;
            // Only notify clients when a synced field actually changed.
            if (newStatus != lastSyncedStatus
                    || Math.abs(fuel.getFluidAmount() - lastSyncedFuel) > 20
                    || distanceToReceiver != lastSyncedDistance || transferTargetTick != lastSyncedTarget
                    || transferCadence != lastSyncedCadence
                    || rpmHint != lastSyncedHint || rpmHintOther != lastSyncedHintOther) {
                // All copies are refreshed together, so the next comparison is against exactly
                // what the client last received.
                lastSyncedStatus = newStatus;
                lastSyncedFuel = fuel.getFluidAmount();
                lastSyncedDistance = distanceToReceiver;
                lastSyncedTarget = transferTargetTick;
                lastSyncedCadence = transferCadence;
                lastSyncedHint = rpmHint;
                lastSyncedHintOther = rpmHintOther;
                notifyUpdate();
            }
        }
    }

    /** Sender tick: register on the channel while a payload is queued, count down and
     *  deliver to the registered receiver when RPM, fuel and charges allow. */
    private byte tickSender(ServerLevel sl, SlipgateChannel key) {
        // Distance is refreshed first, so the tooltip shows it even while idle. Later early
        // returns may overwrite it with -1.
        updateDistance(sl, key);
        // With nothing queued the sender leaves the channel, so the receiver stops keeping this
        // sender's chunk loaded, and the countdown is disarmed.
        if (!hasPayloadToSend()) {
            transferTimer = 0;
            transferArmed = false;
            SlipgateNetworkHandler.unregisterSender(level, slipgateKind(), key, worldPosition);
            releaseAllForced(sl);
            return STATUS_IDLE;
        }
        // transferArmed is left as is here. When the frequency returns, the timer restarts from
        // min(0, cadence) and goes straight to the delivery checks.
        if (SlipgateNetworkHandler.isUnset(key)) {
            transferTimer = 0;
            releaseAllForced(sl);
            return STATUS_NO_FREQ;
        }
        // Registration happens before the RPM check, so a slow sender with a payload stays listed
        // on the channel.
        SlipgateNetworkHandler.registerSender(level, slipgateKind(), key, worldPosition);
        float rpm = Math.abs(getSpeed());
        // Falling below the minimum fully disarms the countdown, so spinning up again starts a
        // whole new cadence.
        if (rpm < RiftborneConfig.SLIPGATE_MIN_RPM.get()) {
            transferTimer = 0;
            transferArmed = false;
            releaseAllForced(sl);
            return STATUS_LOW_RPM;
        }
        // The receiver comes from the network registry, not from a scan of the world, so its entry
        // may be stale; the checks below handle that.
        GlobalPos rGp = SlipgateNetworkHandler.getReceiver(level, slipgateKind(), key);
        if (rGp == null) {
            transferTimer = 0;
            releaseAllForced(sl);
            return STATUS_NO_RECEIVER;
        }
        // levelOf returns null when the receiver's dimension cannot be found on this server.
        ServerLevel rLevel = SlipgateNetworkHandler.levelOf(sl, rGp);
        if (rLevel == null) { // dimension gone
            transferTimer = 0;
            distanceToReceiver = -1;
            releaseAllForced(sl);
            return STATUS_NO_RECEIVER;
        }
        BlockPos rPos = rGp.pos();
        // The check runs against the receiver's own level, before any forceload, so a removed plot
        // is never pinned.
        if (ShipPhysics.isInRemovedPlot(rLevel, rPos)) {
            // Receiver sits in a removed ship plot — prune it instead of pinning its chunk.
            SlipgateNetworkHandler.unregisterAt(level, slipgateKind(), key, rGp);
            transferTimer = 0;
            distanceToReceiver = -1;
            releaseAllForced(sl);
            return STATUS_NO_RECEIVER;
        }
        // Cross-dimension is decided by comparing dimension keys. Position has no effect once the
        // dimensions differ.
        boolean crossDim = !rGp.dimension().equals(sl.dimension());
        // A cross-dim link needs at least one charge.
        if (crossDim && charges <= 0) {
            transferTimer = 0;
            releaseAllForced(sl);
            return STATUS_NO_CHARGE;
        }
        // Pin the receiver's chunk only with a player nearby.
        setForcedChunks(sl, playerNear(sl) ? Set.of(GlobalPos.of(rLevel.dimension(), rPos)) : Set.of());
        // Kept as sending with the timer untouched. Once the forced chunk loads, the countdown
        // resumes where it stopped.
        if (!rLevel.isLoaded(rPos)) {
            // Receiver chunk not loaded yet — keep waiting.
            return STATUS_SENDING;
        }
        // Four checks in turn: a slipgate entity sits there, of the same kind, in the receiver
        // role, on the same channel. Any failure drops the registry entry.
        if (!(rLevel.getBlockEntity(rPos) instanceof AbstractSlipgateBlockEntity receiver)
                || receiver.slipgateKind() != slipgateKind()
                || !receiver.isReceiverRole()
                || !receiver.channelKey().equals(key)) {
            // Receiver moved, repurposed, or re-keyed — drop the stale entry.
            SlipgateNetworkHandler.unregisterAt(level, slipgateKind(), key, rGp);
            transferTimer = 0;
            distanceToReceiver = -1;
            releaseAllForced(sl);
            return STATUS_NO_RECEIVER;
        }
        // Receiver present but inactive (e.g. too slow); this sender stays registered.
        if (!receiver.isActiveReceiver()) {
            return STATUS_RECEIVER_IDLE;
        }
        // Cross-dimension transfers use the flat configured distance for the fuel cost. Otherwise
        // the distance is measured in world space.
        double distance = crossDim ? RiftborneConfig.SLIPGATE_CROSS_DIM_DISTANCE.get() : worldDistanceTo(rPos);

        // Cadence comes from the slower of the two ends.
        float slowRpm = Math.min(rpm, Math.abs(receiver.getSpeed()));
        transferCadence = transferInterval(slowRpm);
        // Start a full cadence when not yet armed; when armed, a faster cadence shortens the wait.
        transferTimer = transferArmed ? Math.min(transferTimer, transferCadence) : transferCadence;
        transferArmed = true;
        // Replicate the absolute deadline so clients tick the countdown independently.
        transferTargetTick = sl.getGameTime() + transferTimer;

        // Particles pulse only on game ticks divisible by WORKING_PARTICLE_INTERVAL, so all
        // counting senders pulse in step.
        if (transferTimer > 0) {
            transferTimer--;
            if (sl.getGameTime() % WORKING_PARTICLE_INTERVAL == 0L) {
                spawnWorkingParticles(sl, worldPosition);
            }
            return STATUS_SENDING;
        }
        // Receiver can't take the payload right now — wait without debiting fuel.
        if (!canDeliverPayloadTo(receiver)) {
            return STATUS_BLOCKED;
        }
        // The cost comes from the subclass, which decides how payload units enter the distance
        // formula.
        int cost = payloadCost(distance);
        // Fuel is checked only after the countdown and capacity checks, so an empty tank still
        // shows the countdown first.
        if (fuel.getFluidAmount() < cost) {
            return STATUS_NO_FUEL;
        }

        // Unstable phase slurry may annihilate the payload instead of delivering it.
        boolean slurry = fuel.getFluid().getFluid() == RiftborneFluids.UNSTABLE_PHASE_SLURRY.get();
        // On annihilation the payload is lost but fuel and any charge are still spent, and the
        // countdown restarts at full length as after a delivery.
        if (slurry && sl.getRandom().nextFloat() < RiftborneConfig.SLIPGATE_SLURRY_LOSS_CHANCE.get()) {
            consumePayloadOnAnnihilate();
            fuel.drain(cost, IFluidHandler.FluidAction.EXECUTE);
            spendCharge(crossDim);
            spawnAnnihilateParticles(sl, worldPosition);
            transferArmed = false;
            setChanged();
            notifyUpdate();
            return STATUS_SENDING;
        }

        // Delivery comes before the drain. The fuel check above already ensured the drain can take
        // the full cost.
        deliverPayloadTo(receiver);
        fuel.drain(cost, IFluidHandler.FluidAction.EXECUTE);
        spendCharge(crossDim);
        spawnSlipParticles(sl, worldPosition);
        // The flag passed on marks the item kind, and crossDim tells the advancement hook the
        // transfer crossed dimensions.
        RiftborneAdvancements.onSlipgateTransfer(
                sl, worldPosition, receiver.getLevel(), receiver.getBlockPos(),
                slipgateKind() == SlipgateKind.ITEM, crossDim);
        // Re-arm: the next transfer waits a full cadence.
        transferArmed = false;
        // Persist the drained fuel / charges / delivered payload and push it to clients.
        setChanged();
        // Pushes right away instead of waiting for the throttled sync, so the fuel and charge
        // gauges and the cargo update on the transfer tick.
        notifyUpdate();
        return STATUS_SENDING;
    }

    /** Outbound distance in world blocks. Receiver in a different dimension →
     *  {@link RiftborneConfig#SLIPGATE_CROSS_DIM_DISTANCE}; receiver in a removed plot or
     *  none at all → -1; otherwise the world-space distance between the two gates. */
    private void updateDistance(ServerLevel sl, SlipgateChannel key) {
        // An unset frequency never asks the registry for a receiver, so it shows no distance.
        GlobalPos rGp = SlipgateNetworkHandler.isUnset(key) ? null
                : SlipgateNetworkHandler.getReceiver(level, slipgateKind(), key);
        if (rGp == null) {
            distanceToReceiver = -1;
        } else if (!rGp.dimension().equals(sl.dimension())) {
            distanceToReceiver = RiftborneConfig.SLIPGATE_CROSS_DIM_DISTANCE.get();
        } else if (ShipPhysics.isInRemovedPlot(sl, rGp.pos())) {
            distanceToReceiver = -1; // registration into a removed plot — same as a lost receiver
        } else {
            // Rounded to whole blocks for display and for the sync comparison. The fuel cost uses
            // the unrounded distance.
            distanceToReceiver = (int) Math.round(worldDistanceTo(rGp.pos()));
        }
    }

    /** Whether a living player is within {@link #FORCE_PLAYER_RANGE} of this gate; gates the forceloading. */
    private boolean playerNear(ServerLevel sl) {
        // Distance is measured from the gate's world-space centre, so a gate carried on a ship
        // checks players around where it actually is.
        Vec3 c = ShipPhysics.blockWorldCenter(level, worldPosition);
        return sl.hasNearbyAlivePlayer(c.x, c.y, c.z, FORCE_PLAYER_RANGE);
    }

    /** Forceload the chunks of this receiver's registered senders while a player is near,
     *  pruning registrations that no longer point at a matching sender. */
    private void forceLoadSenders(ServerLevel sl, SlipgateChannel key) {
        // No player near: every held chunk is released and the sender list is not pruned this
        // tick.
        if (!playerNear(sl)) {
            releaseAllForced(sl);
            return;
        }
        Set<GlobalPos> desired = new HashSet<>();
        // A copy: pruning an entry mutates the list returned by getSenders.
        for (GlobalPos gp : new ArrayList<>(SlipgateNetworkHandler.getSenders(level, slipgateKind(), key))) {
            // A sender entry whose dimension cannot be found is neither pruned nor loaded, so it
            // stays in the registry.
            ServerLevel senderLevel = SlipgateNetworkHandler.levelOf(sl, gp);
            if (senderLevel == null) continue;
            BlockPos pos = gp.pos();
            // Prune entries whose loaded chunk no longer holds a matching sender; entries
            // in unloaded chunks are kept.
            if (senderLevel.isLoaded(pos) && (!(senderLevel.getBlockEntity(pos) instanceof AbstractSlipgateBlockEntity sender)
                    || sender.slipgateKind() != slipgateKind()
                    || sender.isReceiverRole() || !sender.channelKey().equals(key))) {
                SlipgateNetworkHandler.unregisterSenderAt(level, slipgateKind(), key, gp);
                continue;
            }
            // Entries in unloaded chunks reach this point too; forcing their chunk lets the next
            // pass check them.
            desired.add(gp);
        }
        setForcedChunks(sl, desired);
    }

    /** Reconcile the forceloaded set to {@code desired}: release every chunk no longer
     *  wanted, and force the ones newly wanted, both through {@link SlipgateForceLoader#setForced}. */
    private void setForcedChunks(ServerLevel sl, Set<GlobalPos> desired) {
        // First pass: chunks not wanted any more are released through their own level and removed
        // from the set. Entries whose level cannot be found are dropped without a release call.
        forcedChunks.removeIf(gp -> {
            if (desired.contains(gp)) return false;
            ServerLevel chunkLevel = SlipgateNetworkHandler.levelOf(sl, gp);
            // Each request is tagged with this gate's position as well as the chunk, so several
            // gates can hold the same chunk separately.
            if (chunkLevel != null) SlipgateForceLoader.setForced(chunkLevel, worldPosition, new ChunkPos(gp.pos()), false);
            return true;
        });
        for (GlobalPos gp : desired) {
            // add returns true only for a chunk not held yet, so each chunk is forced once, not on
            // every tick.
            if (forcedChunks.add(gp)) {
                ServerLevel chunkLevel = SlipgateNetworkHandler.levelOf(sl, gp);
                if (chunkLevel != null) SlipgateForceLoader.setForced(chunkLevel, worldPosition, new ChunkPos(gp.pos()), true);
            }
        }
    }

    public int getCharges() {
        return charges;
    }

    /** Charge ceiling: twice {@code SLIPGATE_SHARD_CHARGES}. */
    public static int maxCharges() {
        // For example, with 4 charges per shard the cap is 8, so at most two whole shards fit.
        return RiftborneConfig.SLIPGATE_SHARD_CHARGES.get() * 2;
    }

    /** Add one shard's worth of cross-dim charges ({@code SLIPGATE_SHARD_CHARGES}).
     *  Returns {@code false} for a receiver or when there's no room for a whole shard. */
    public boolean addShardCharge() {
        // Rejected before any change, so a shard offered to a receiver is not spent.
        if (isReceiverRole()) return false; // charging is sender-only
        int per = RiftborneConfig.SLIPGATE_SHARD_CHARGES.get();
        // Only whole shards are added. With 4 per shard and a cap of 8, holding 5 refuses the
        // shard, since 9 would pass the cap.
        if (charges + per > maxCharges()) return false;
        charges += per;
        setChanged();
        // The change flag is set on both sides, but a client packet goes out only from the server.
        if (level != null && !level.isClientSide) notifyUpdate();
        return true;
    }

    /** Debit one charge after a cross-dim transfer. */
    protected void spendCharge(boolean crossDim) {
        // Same-dimension transfers never spend a charge, and the count never drops below zero.
        if (crossDim && charges > 0) charges--;
    }

    /** Release every forceloaded chunk. */
    private void releaseAllForced(ServerLevel sl) {
        // Passing an empty set makes setForcedChunks release everything held.
        setForcedChunks(sl, Set.of());
    }

    /** Sender→receiver distance between the gates' world-space centers (projected
     *  through their ships); with no level, the raw grid distance. */
    protected double worldDistanceTo(BlockPos rPos) {
        // Both centres are projected the same way, so two gates on the same ship measure their
        // distance in world space.
        if (level != null) {
            return ShipPhysics.blockWorldCenter(level, worldPosition)
                    .distanceTo(ShipPhysics.blockWorldCenter(level, rPos));
        }
        // The fallback is the distance between grid positions, with no ship projection.
        return Math.sqrt(worldPosition.distSqr(rPos));
    }

    /** Cadence for the current RPM, lerped from {@code SLIPGATE_TRANSFER_TICKS_AT_MIN_RPM}
     *  at the minimum RPM to {@code SLIPGATE_TRANSFER_TICKS_MIN} at {@link #FULL_RPM}. */
    private int transferInterval(float rpm) {
        // Both tick counts come from config on every call, so a config change takes effect on the
        // next tick.
        int ticksAtMin = RiftborneConfig.SLIPGATE_TRANSFER_TICKS_AT_MIN_RPM.get();
        int ticksMin = RiftborneConfig.SLIPGATE_TRANSFER_TICKS_MIN.get();
        float minRpm = RiftborneConfig.SLIPGATE_MIN_RPM.get();
        // Guard against a non-positive span when the minimum RPM is at or above FULL_RPM.
        float span = Math.max(1f, FULL_RPM - minRpm);
        // For example, with a minimum of 16 RPM, 100 ticks at the minimum and 10 at full speed,
        // 136 RPM gives t = 120 / 240 = 0.5 and 100 - 90 × 0.5 = 55 ticks. Below the minimum t is
        // 0 (100 ticks); at or above 256 RPM it is 1 (10 ticks).
        float t = Math.clamp((rpm - minRpm) / span, 0f, 1f);
        return Math.round(ticksAtMin + (ticksMin - ticksAtMin) * t);
    }

    /** Compare this sender's RPM with its loaded, active receiver's and write the
     *  RPM-balance hint onto both ends. Runs every sender tick. */
    private void updateRpmHint(ServerLevel sl, SlipgateChannel key) {
        // Each early return leaves both ends' hints alone, so they expire after HINT_FRESH_TICKS
        // instead of being cleared at once.
        if (SlipgateNetworkHandler.isUnset(key)) return;
        // Too slow to send: no hint to refresh.
        if (Math.abs(getSpeed()) < RiftborneConfig.SLIPGATE_MIN_RPM.get()) return;
        GlobalPos rGp = SlipgateNetworkHandler.getReceiver(level, slipgateKind(), key);
        if (rGp == null) return;
        ServerLevel rLevel = SlipgateNetworkHandler.levelOf(sl, rGp);
        // A receiver in an unloaded chunk is never read, so no chunk is loaded just to compute a
        // hint.
        if (rLevel == null || !rLevel.isLoaded(rGp.pos())) return; // can't read an unloaded end
        if (!(rLevel.getBlockEntity(rGp.pos()) instanceof AbstractSlipgateBlockEntity rec)) return;
        // The same checks tickSender applies, plus an active receiver, so a slow or stale receiver
        // gets no hint and its old one expires.
        if (rec.slipgateKind() != slipgateKind() || !rec.isActiveReceiver()
                || !rec.channelKey().equals(key)) return;
        // The absolute speed is passed, so spin direction never counts as a mismatch.
        applyRpmBalanceHint(rec, Math.abs(getSpeed()), sl.getGameTime());
    }

    /** Store an RPM-balance hint on this gate; a non-NONE hint stays fresh for {@link #HINT_FRESH_TICKS}. */
    public void applyRpmHint(byte hint, int otherRpm, long gameTick) {
        // A NONE hint does not extend freshness, but it needs none: tick only ages out non-NONE
        // hints.
        if (hint != HINT_NONE) rpmHintFreshUntil = gameTick + HINT_FRESH_TICKS;
        rpmHint = hint;
        rpmHintOther = otherRpm;
    }

    /** Write the RPM-balance hint onto both ends. A difference inside
     *  {@link #RPM_HINT_MARGIN} clears both; otherwise the faster end gets WASTING and
     *  the slower end BOTTLENECK, each naming the other end's RPM. */
    private void applyRpmBalanceHint(AbstractSlipgateBlockEntity rec, float senderRpm, long now) {
        // For example, sender 64 and receiver 32 differ by 32, past the 4 RPM margin. The sender
        // gets WASTING naming 32, and the receiver gets BOTTLENECK naming 64. Sender 34 against 32
        // clears both.
        float recRpm = Math.abs(rec.getSpeed());
        byte s, r;
        if (senderRpm - recRpm > RPM_HINT_MARGIN) {
            // Sender outruns receiver.
            s = HINT_WASTING;
            r = HINT_BOTTLENECK;
        } else if (recRpm - senderRpm > RPM_HINT_MARGIN) {
            // Receiver outruns sender.
            s = HINT_BOTTLENECK;
            r = HINT_WASTING;
        } else {
            s = HINT_NONE;
            r = HINT_NONE;
        }
        // Each end stores the same game tick, so both hints expire together if the sender stops
        // refreshing them.
        applyRpmHint(s, Math.round(recRpm), now);
        rec.applyRpmHint(r, Math.round(senderRpm), now);
    }

    /** Reset any in-flight transfer countdown and resync after the role changed. */
    public void onRoleToggled() {
        // Only the timer is cleared. transferArmed is left as it is, so a gate switched back to
        // sender resumes through min(0, cadence) rather than waiting a full cadence.
        transferTimer = 0;
        setChanged();
        // The update goes out from the server only; a client-side call just flags the change.
        if (level != null && !level.isClientSide) notifyUpdate();
    }

    /** Small violet pulse on a sender counting down toward its next transfer. */
    protected static void spawnWorkingParticles(ServerLevel sl, BlockPos pos) {
        // Sends through the server's particle packet. Clients can run the same effect with their
        // own spawner through emitWorkingParticles.
        emitWorkingParticles(pos, sl::sendParticles);
    }

    /** The working-pulse effect, side-neutral — {@code spray} is {@link ServerLevel#sendParticles}
     *  server-side or a client-side spawner. */
    public static void emitWorkingParticles(BlockPos pos, ParticleSpray spray) {
        // Two small violet dust particles near the top of the block, spread slightly on each axis,
        // with zero speed.
        DustParticleOptions violet = new DustParticleOptions(new Vector3f(0.7f, 0.3f, 1.0f), 0.8f);
        spray.spray(violet, pos.getX() + 0.5, pos.getY() + 0.95, pos.getZ() + 0.5,
                2, 0.12, 0.08, 0.12, 0.0);
    }

    /** Burst on a successful transfer: violet dust plus electric sparks on the sender. */
    protected static void spawnSlipParticles(ServerLevel sl, BlockPos pos) {
        // Same server/client split as spawnWorkingParticles.
        emitSlipParticles(pos, sl::sendParticles);
    }

    /** The slip-transfer effect list, side-neutral (see {@link #emitWorkingParticles}). */
    public static void emitSlipParticles(BlockPos pos, ParticleSpray spray) {
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 0.95;
        double z = pos.getZ() + 0.5;
        // Larger and denser than the working pulse, 12 dust plus 4 sparks, so a finished transfer
        // stands out from the countdown.
        DustParticleOptions violet = new DustParticleOptions(new Vector3f(0.7f, 0.3f, 1.0f), 1.2f);
        spray.spray(violet, x, y, z, 12, 0.18, 0.12, 0.18, 0.0);
        spray.spray(ParticleTypes.ELECTRIC_SPARK, x, y, z, 4, 0.12, 0.1, 0.12, 0.0);
    }

    /** Slurry annihilation: dark dust and smoke plus a fire-extinguish hiss, so a lost payload reads as annihilation rather than a transfer. */
    protected static void spawnAnnihilateParticles(ServerLevel sl, BlockPos pos) {
        // Server-only. The sound is played with a null source player, so every nearby player hears
        // it.
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 0.95;
        double z = pos.getZ() + 0.5;
        // Darker dust and two smoke kinds, so a lost payload looks different from the violet
        // transfer burst.
        DustParticleOptions dark = new DustParticleOptions(new Vector3f(0.28f, 0.06f, 0.36f), 1.5f);
        sl.sendParticles(dark, x, y, z, 14, 0.16, 0.12, 0.16, 0.0);
        sl.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, 10, 0.16, 0.12, 0.16, 0.01);
        sl.sendParticles(ParticleTypes.SMOKE, x, y, z, 16, 0.2, 0.14, 0.2, 0.02);
        sl.playSound(null, pos, SoundEvents.GENERIC_EXTINGUISH_FIRE, SoundSource.BLOCKS, 0.7f, 0.6f);
    }

    @Override
    public void destroy() {
        // Unregisters with the last recorded key and role, not the current ones, because those
        // name the slot the network actually holds. A gate that never registered has a null
        // lastKey and skips this.
        if (level != null && !level.isClientSide && lastKey != null) {
            if (lastReceiver) SlipgateNetworkHandler.unregister(level, slipgateKind(), lastKey, worldPosition);
            else SlipgateNetworkHandler.unregisterSender(level, slipgateKind(), lastKey, worldPosition);
        }
        super.destroy();
    }

    /** BE removed — release our forceloaded chunks so they don't pin the world. */
    @Override
    public void invalidate() {
        super.invalidate();
        // Runs on every invalidation, including chunk unload, so a gate going away never leaves
        // its forceload requests behind.
        if (level instanceof ServerLevel sl) releaseAllForced(sl);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // Status, distance, charges and owner are written for both disk and client packets. The
        // countdown and hint fields below are sent to clients only.
        super.write(tag, registries, clientPacket);
        tag.putByte("Status", status);
        tag.putInt("Distance", distanceToReceiver);
        tag.putInt("Charges", charges);
        if (owner != null) tag.putUUID("Owner", owner);
        if (ownerName != null) tag.putString("OwnerName", ownerName);
        // The deadline, cadence and hint go to clients only. After a reload the server rebuilds
        // them on its first ticks.
        if (clientPacket) {
            tag.putLong("TeleportAt", transferTargetTick);
            tag.putInt("Cadence", transferCadence);
            tag.putByte("RpmHint", rpmHint);
            tag.putInt("RpmHintOther", rpmHintOther);
        }
        // Subclass payload data comes last, after the shared fields.
        writePayloadNbt(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // A missing distance key reads as -1, the no-receiver value, rather than the tag's default
        // of 0.
        status = tag.getByte("Status");
        distanceToReceiver = tag.contains("Distance") ? tag.getInt("Distance") : -1;
        charges = tag.getInt("Charges");
        // Owner and name are each optional. A saved owner with no name is resolved later in
        // initialize.
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        ownerName = tag.contains("OwnerName") ? tag.getString("OwnerName") : null;
        // The deadline and cadence are read only from packets that carry them, so a disk load
        // keeps the in-memory values.
        if (tag.contains("TeleportAt")) {
            transferTargetTick = tag.getLong("TeleportAt");
            transferCadence = tag.getInt("Cadence");
        }
        // Read without a presence check. Tags without the hint read as 0, which is HINT_NONE.
        rpmHint = tag.getByte("RpmHint");
        rpmHintOther = tag.getInt("RpmHintOther");
        readPayloadNbt(tag, registries, clientPacket);
    }

    /** Goggle line-key suffix after {@code goggle.create_riftborne.}. */
    protected abstract String goggleKey();

    /** Fuel tooltip line key. */
    protected String fuelLineKey(String base) {
        // Overridable so a subclass can use its own fuel line, with the same three arguments.
        return base + ".fuel";
    }

    /** Format args for the {@code .status.idle} line. */
    protected Object[] idleStatusArgs() {
        // An empty array by default, which fits an idle line with no placeholders.
        return new Object[0];
    }

    /** Payload (cargo) tooltip lines, appended above the fuel block. */
    protected void addCargoTooltip(List<Component> tooltip, String base) {}

    /** Whether a payload is queued to send. */
    protected abstract boolean hasPayloadToSend();

    /** Whether the queued payload can be delivered to {@code receiver} right now; false reports the gate as blocked. */
    protected abstract boolean canDeliverPayloadTo(AbstractSlipgateBlockEntity receiver);

    /** Fluid cost of one transfer over {@code distance} blocks. */
    protected abstract int payloadCost(double distance);

    /** Move the queued payload here into {@code receiver}. */
    protected abstract void deliverPayloadTo(AbstractSlipgateBlockEntity receiver);

    /** Drop the queued payload when unstable slurry annihilates it
     *  (chance {@link RiftborneConfig#SLIPGATE_SLURRY_LOSS_CHANCE}). */
    protected abstract void consumePayloadOnAnnihilate();

    /**
     * Called at the end of write with the same clientPacket flag, so subclasses can keep
     * client-only data out of saves.
     */
    protected abstract void writePayloadNbt(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket);

    /**
     * Called at the end of read, after the shared fields are restored.
     */
    protected abstract void readPayloadNbt(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket);
}
