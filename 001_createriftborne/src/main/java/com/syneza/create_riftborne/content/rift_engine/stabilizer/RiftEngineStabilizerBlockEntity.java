/*
 * Simulates the stabilizer's charge on the server every tick. It reads assembly state and core
 * temperature from the engine base four blocks below, raises or bleeds the charge according to
 * shaft speed, and runs the overcharge, detonate and vent mechanic. Each result feeds a neighbour
 * update when the full state flips, a throttled client sync through notifyUpdate, and the NBT
 * written by write and read. On the client, tick only eases a gauge toward the synced charge, and
 * the goggle tooltip builds its readout from the same fields. drainCharge, setReinforcedCount and
 * toggleWarning are the outside entry points that change state.
 */
package com.syneza.create_riftborne.content.rift_engine.stabilizer;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.kinetics.KineticMachineBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.Reinforcement;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlockEntity;
import com.syneza.create_riftborne.index.RiftborneAdvancements;
import com.syneza.create_riftborne.util.GoggleTooltips;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Block entity for the Rift Engine Stabilizer.
 *
 * <p>While the engine base below is assembled, input RPM at or above
 * {@link #CHARGE_RPM} raises the charge to 100% (faster with a hotter core);
 * below {@link #HOLD_MIN_RPM} the charge bleeds back to 0. At full charge it
 * broadcasts a redstone signal so a comparator can flag it on a panel.
 *
 * <p>A core at misfire temperature pushes a full charge past 100%. Reaching the
 * overcharge maximum detonates unless the stabilizer is fully reinforced; if the
 * core cools first, the excess vents.
 */
public class RiftEngineStabilizerBlockEntity extends KineticMachineBlockEntity {

    /** Shaft speed at which the charge climbs. */
    public static final float CHARGE_RPM = 256f;
    /** Below this shaft speed the charge bleeds off. */
    public static final float HOLD_MIN_RPM = 128f;

    /**
     * Number of pipe characters in the tooltip's charge bar.
     */
    private static final int BAR_LENGTH = 20;
    /** Distance from the stabilizer down to the engine base. */
    private static final int BASE_DISTANCE_BELOW = 4;
    /** Ticks between client sync checks. */
    private static final int SYNC_INTERVAL = 10;

    /**
     * Fraction of a full charge, where 1.0 is full. It can rise above 1.0, up to
     * CORE_OVERCHARGE_MAX, only while the core is hot; otherwise the end-of-tick clamp keeps it in
     * [0, 1].
     */
    private float charge = 0f;
    /** Last-known assembled state of the base, refreshed each server tick. Synced to the client for overcharge readouts. */
    private boolean assembled = false;
    /** Last full-charge state, used to push redstone updates to neighbors only when it changes. */
    private boolean wasFull = false;
    /** Reinforced casing count; when full, overcharge is held at the maximum instead of detonating. */
    private int reinforcedCasings = 0;
    /** Overcharge warning toggle (wrench). */
    private boolean warningEnabled = false;
    /** Throttles the client sync so a steady drain doesn't flood block-update packets. */
    private int syncCooldown = 0;
    /** Charge value last pushed to the client (delta-threshold gating). */
    private float lastSyncedCharge = 0f;
    /**
     * Assembled state sent in the last sync, so a flip forces a packet even when the charge is
     * steady.
     */
    private boolean lastSyncedAssembled = false;
    /**
     * Client-only smoothed copy of the charge, capped at 1, which getChargeGauge reads for
     * rendering.
     */
    private final LerpedFloat chargeGauge = LerpedFloat.linear().startWithValue(0);

    public RiftEngineStabilizerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // No behaviours.
    }

    // --- Kinetic machine: RPM is the input ---
    //
    // Three speed brackets on the input side:
    //   <  128 RPM  → no stress, charge discharges
    //   >= 128 RPM  → holds charge (8 stress impact)
    //   >= 256 RPM  → charges the field (64 stress impact)

    @Override
    protected float stressImpact() {
        // Direction is ignored through abs. For example, 100 RPM gives 0, 200 RPM gives 8 and 300
        // RPM gives 64.
        float speed = Math.abs(getSpeed());
        if (speed < HOLD_MIN_RPM) return 0f;
        return speed < CHARGE_RPM ? 8f : 64f;
    }

    // --- No minimum RPM ---
    /** The charge logic handles the speed thresholds, so 0 is the floor. */
    @Override
    protected float minimumRpm() { return 0f; }

    @Override
    public void tick() {
        if (inRemovedPlot()) return;
        super.tick();
        if (level == null) return;

        // Client: smoothly chase the synced charge for the gauge.
        if (level.isClientSide) {
            // The target is clamped to 1, so an overcharged stabilizer shows a full gauge. With
            // GAUGE_CHASE 0.2 and the exponential chaser, the needle covers a fraction of the
            // remaining gap each tick instead of jumping.
            chargeGauge.chase(Mth.clamp(charge, 0f, 1f), GAUGE_CHASE, LerpedFloat.Chaser.EXP);
            chargeGauge.tickChaser();
            // Returns before the simulation, so the client never changes charge itself; it only
            // takes the values that read loads.
            return; // charge sync comes in via read()
        }
        serverChargeTick();
    }

    /** Server-side charge simulation + overcharge mechanic. See class Javadoc for the mechanic. */
    private void serverChargeTick() {
        // Without a base, the stabilizer counts as unassembled and the core temperature falls back
        // to CORE_TEMP_BASE. That temperature gives a heat multiplier of exactly 1.
        RiftEngineBaseBlockEntity base = findBase();
        boolean nowAssembled = base != null && base.isAssembled();
        double coreTemp = base != null ? base.getCoreTemperature() : RiftborneConfig.CORE_TEMP_BASE.get();
        float absSpeed = Math.abs(getSpeed());

        // Shaft health → charge: charge only when fully assembled.
        float oldCharge = charge;
        // While unassembled, charge neither climbs nor bleeds here. Between 128 and 256 RPM it is
        // held as it is.
        if (nowAssembled) {
            if (absSpeed >= CHARGE_RPM && charge < 1.0F) {
                // The gain is capped at 1.0, so charge goes past 100% only through the overcharge
                // branch. Example: with 10 charge seconds the rate is 1/200 per tick; a multiplier
                // of 1.5 makes it 0.0075, which fills from empty in about 134 ticks.
                charge = Math.min(1.0F, charge + chargePerTick() * heatChargeMultiplier(coreTemp));
            } else if (absSpeed < HOLD_MIN_RPM) {
                // The charge can dip below 0 here, and the clamp further down brings it back to 0.
                // Because this runs first, a full charge on a weak shaft falls below 1.0 and skips
                // overcharge on this tick.
                charge -= dischargePerTick(); // assembled but shaft too weak: bleed off
            }
        }

        // Overcharge: a core at misfire temperature pushes a full charge past 100%. Below the
        // maximum it warns; at the maximum it detonates, or (fully reinforced) holds the maximum.
        boolean coreHot = nowAssembled && coreTemp >= RiftborneConfig.CORE_TEMP_MISFIRE.get();
        // The same value is both the detonation threshold and the clamp ceiling while the core is
        // hot.
        float overchargeMax = RiftborneConfig.CORE_OVERCHARGE_MAX.get().floatValue();
        // Once the charge is full and the core is hot, overcharge grows every tick whatever the
        // shaft speed above the hold floor.
        if (coreHot && charge >= 1.0F) {
            charge += overchargePerTick();
            if (charge >= overchargeMax) {
                // When Reinforcement.isFull accepts reinforcedCasings, the charge is pinned at the
                // maximum and stays there for as long as the core remains hot.
                if (Reinforcement.isFull(reinforcedCasings)) {
                    charge = overchargeMax; // contained: no detonation
                } else {
                    // base is non-null here, because coreHot requires nowAssembled, and that
                    // requires a base. After the blast the charge resets to zero.
                    overchargeDetonate(base);
                    charge = 0f;
                }
            } else if (this.level instanceof ServerLevel sl) {
                // Passes the position within the overcharge range: with a maximum of 1.5 and a
                // charge of 1.25, frac is 0.5. The 0.0001 floor avoids a divide by zero when the
                // maximum is not above 1.
                spawnOverchargeWarning(sl, (charge - 1.0F) / Math.max(0.0001F, overchargeMax - 1.0F));
            }
        }
        // Still above 100% with a cooled core: vent (the clamp below drops the excess).
        if (!coreHot && charge > 1.001F && this.level instanceof ServerLevel sl) {
            // The 0.001 margin keeps a charge at exactly 100% from venting. The vent fires once,
            // because the clamp then drops the charge to 1.0. It also fires when the base
            // disassembles mid-overcharge.
            spawnOverchargeVent(sl);
        }
        // The ceiling follows coreHot, so the charge snaps back to 1.0 on the same tick the core
        // cools or the base breaks.
        charge = Mth.clamp(charge, 0f, coreHot ? overchargeMax : 1.0F);
        // Marks the block entity for saving only when something actually changed.
        if (nowAssembled != assembled || charge != oldCharge) {
            assembled = nowAssembled;
            setChanged();
        }
        // Runs every tick but only updates neighbours when the full state flips.
        updateRedstoneOutput();

        // Sync to the client on a throttle: only when the charge moves noticeably, the assembled
        // state flips, or the charge crosses the jump minimum — a steady state stays quiet.
        if (--syncCooldown <= 0) {
            // The check runs once every SYNC_INTERVAL ticks, and even then a packet is sent only
            // if one of the conditions below holds.
            syncCooldown = SYNC_INTERVAL;
            double minJumpCharge = RiftborneConfig.JUMP_MIN_CHARGE.get();
            // 0.005 is half a percent of charge. A crossing of JUMP_MIN_CHARGE is synced even when
            // the change is smaller than that, so the client sees the crossing.
            if (Math.abs(charge - lastSyncedCharge) > 0.005F
                    || assembled != lastSyncedAssembled
                    || (charge < minJumpCharge) != (lastSyncedCharge < minJumpCharge)) {
                lastSyncedCharge = charge;
                lastSyncedAssembled = assembled;
                notifyUpdate();
            }
        }
    }

    /** The engine base {@link #BASE_DISTANCE_BELOW} blocks below, or {@code null} if there is none. */
    private RiftEngineBaseBlockEntity findBase() {
        // Looks at the block entity at worldPosition.below(4). It returns null if the level is
        // unset or that block entity is not a base.
        return this.level != null
                && this.level.getBlockEntity(worldPosition.below(BASE_DISTANCE_BELOW)) instanceof RiftEngineBaseBlockEntity be ? be : null;
    }

    /** Per-tick charge rate so the config reads in human terms (seconds to fill). */
    private static float chargePerTick() {
        // Converts seconds to fill into a per-tick gain at 20 ticks per second: 10 seconds gives
        // 1/200 = 0.005 per tick.
        return 1.0F / (RiftborneConfig.STABILIZER_CHARGE_SECONDS.get() * 20F);
    }

    /** Per-tick bleed-off rate once the shaft falls below the hold floor. */
    private static float dischargePerTick() {
        // Same conversion as the charge rate: 5 seconds gives 1/100 = 0.01 lost per tick.
        return 1.0F / (RiftborneConfig.STABILIZER_DISCHARGE_SECONDS.get() * 20F);
    }

    /** Linear heat charge multiplier across {@code [CORE_TEMP_BASE, CORE_TEMP_MAX]}. */
    private static float heatChargeMultiplier(double coreTemp) {
        double base = RiftborneConfig.CORE_TEMP_BASE.get();
        double max = RiftborneConfig.CORE_TEMP_MAX.get();
        // The 1e-6 floor avoids a divide by zero when max equals base. Example: base 100, max 300,
        // temperature 200 gives frac 0.5; with a boost of 2 the result is 1.5. Temperatures
        // outside the range clamp to 1 and to the boost.
        double frac = Math.clamp((coreTemp - base) / Math.max(1e-6, max - base), 0.0, 1.0);
        return (float) (1.0 + frac * (RiftborneConfig.CORE_HEAT_CHARGE_BOOST.get() - 1.0));
    }

    /** Per-tick charge gain once past 100%, sized to reach {@code max} in overcharge-seconds. */
    private static float overchargePerTick() {
        double range = RiftborneConfig.CORE_OVERCHARGE_MAX.get() - 1.0;
        // Example: a maximum of 1.5 over 5 seconds gives 0.5 / 100 = 0.005 per tick above full.
        return (float) (range / (RiftborneConfig.CORE_OVERCHARGE_SECONDS.get() * 20.0));
    }

    /** Rising crackle + heat sparks above the stabilizer, quickening as charge climbs the overcharge range. */
    private void spawnOverchargeWarning(ServerLevel sl, float frac) {
        // The interval falls from 20 ticks at frac 0 to 4 at frac 1, with a floor of 2; frac 0.5
        // gives 12. Spawning happens only on game ticks divisible by it.
        int interval = Math.max(2, (int) (20 - 16 * frac));
        if (sl.getGameTime() % interval != 0) return;
        // World-space anchor, so the particles show at the block even on a ship.
        Vec3 at = ShipPhysics.blockWorldCenter(sl, this.worldPosition);
        double x = at.x;
        double y = at.y + 0.1;
        double z = at.z;
        // Between 1 and 5 sparks per burst. Crit particles join once frac passes 0.6.
        int n = 1 + Math.round(frac * 4);
        sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, n, 0.3, 0.3, 0.3, 0.03);
        if (frac > 0.6F) {
            sl.sendParticles(ParticleTypes.CRIT, x, y, z, n, 0.25, 0.3, 0.25, 0.06);
        }
    }

    /** White puff when the core cools while overcharged and the excess charge vents. */
    private void spawnOverchargeVent(ServerLevel sl) {
        // One-off vent burst of cloud and smoke at the block's world-space centre.
        Vec3 at = ShipPhysics.blockWorldCenter(sl, this.worldPosition);
        double x = at.x, y = at.y + 0.1, z = at.z;
        sl.sendParticles(ParticleTypes.CLOUD, x, y, z, 14, 0.28, 0.28, 0.28, 0.02);
        sl.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, 8, 0.22, 0.25, 0.22, 0.01);
        RiftborneAdvancements.awardNearby(sl, this.worldPosition, 32, "overcharge_escape");
    }

    /** Capacitor rupture: damage living entities within 4 blocks and reset the core temperature. */
    private void overchargeDetonate(RiftEngineBaseBlockEntity base) {
        if (!(this.level instanceof ServerLevel sl)) return;
        RiftborneAdvancements.awardNearby(sl, this.worldPosition, 32, "kaboom");
        Vec3 at = ShipPhysics.blockWorldCenter(sl, this.worldPosition);
        float dmg = RiftborneConfig.CORE_OVERCHARGE_DAMAGE.get().floatValue();
        // The damage box is a cube 8 blocks on a side, not a sphere, centred on the block's
        // world-space centre.
        AABB hit = new AABB(at, at).inflate(4.0);
        for (var e : sl.getEntitiesOfClass(LivingEntity.class, hit)) {
            // Every living entity in the box, players included, takes the configured damage as
            // magic damage.
            e.hurt(sl.damageSources().magic(), dmg);
        }
        // Visual-only blast: no block damage.
        sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        sl.sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 40, 1.0, 1.0, 1.0, 0.08);
        sl.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y, at.z, 50, 1.2, 1.2, 1.2, 0.05);
        sl.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.BLOCKS, 1.2F, 0.7F);

        // base is always non-null here: the only caller runs inside the coreHot branch.
        base.resetCoreTemperature(); // the blast dumps the over-hot core
    }

    /**
     * Raw value, above 1.0 during overcharge.
     */
    public float getCharge() {
        return charge;
    }

    /** Partial-tick-interpolated charge (0-1) for the visual arch lighting. */
    public float getChargeGauge(float partialTick) {
        return chargeGauge.getValue(partialTick);
    }

    /** How fast the charge-gauge needle glides toward the synced charge (1 = snap, lower = smoother). */
    private static final double GAUGE_CHASE = 0.2;

    /** Gauge regions looked up by {@link GoggleTooltips#gaugeAt} to underline the charge label. */
    private static final float[][] GAUGES = {
            {4f, 12f, 1f, 15f}, // 0: charge
    };
    private static final int CHARGE_GAUGE = 0;

    /**
     * Also true while overcharged, so the redstone signal stays on above 100%.
     */
    public boolean isFullyCharged() {
        return charge >= 1.0f;
    }

    /**
     * Subtract charge from this stabilizer, clamped to {@code [0, 1]}.
     */
    public void drainCharge(float amount) {
        // Zero or negative amounts are ignored.
        if (amount <= 0f) return;
        // The upper clamp also drops any overcharge. For example, a charge of 1.3 drained by 0.1
        // becomes 1.0, not 1.2.
        charge = Mth.clamp(charge - amount, 0f, 1f);
        setChanged();
        updateRedstoneOutput(); // drain can cross the full/not-full redstone threshold
        // Records the value the notifyUpdate below is about to send, so the next throttled check
        // does not send it again.
        lastSyncedCharge = charge; // keep the sync throttle honest
        notifyUpdate();
    }

    /**
     * Push an updated redstone output iff this stabilizer transitioned to/
     * from fully charged. Client side no-ops because redstone state lives
     * server-side.
     */
    private void updateRedstoneOutput() {
        boolean full = isFullyCharged();
        // wasFull is not saved, so after a load it starts false, and a full stabilizer pushes one
        // neighbour update on its first tick.
        if (full == wasFull) return;
        wasFull = full;
        if (this.level != null && !this.level.isClientSide) {
            this.level.updateNeighborsAt(this.worldPosition, getBlockState().getBlock());
        }
    }

    /** Set the reinforced casing count. */
    public void setReinforcedCount(int count) {
        // Skips saving and syncing when the count is unchanged.
        if (count == reinforcedCasings) return;
        reinforcedCasings = count;
        setChanged();
        if (this.level != null && !this.level.isClientSide) notifyUpdate();
    }

    /** Toggle the overcharge warning; returns the new state. */
    public boolean toggleWarning() {
        warningEnabled = !warningEnabled;
        setChanged();
        if (this.level != null && !this.level.isClientSide) notifyUpdate();
        return warningEnabled;
    }

    /**
     * Whether the overcharge warning should show: toggled on, base assembled, charge
     * above 100%, and not fully reinforced.
     */
    public boolean isWarningActive() {
        // Reads only the synced fields assembled, charge, reinforcedCasings and warningEnabled, so
        // it gives the same answer on the client.
        return warningEnabled && assembled && charge > 1.0F
                && !Reinforcement.isFull(reinforcedCasings);
    }

    // --- Goggle tooltip readout ---

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        int rpm = (int) Math.abs(getSpeed());
        // Can exceed 100 while overcharged and is then shown in red.
        int percent = Math.round(charge * 100f);
        // Core temperature from the base, or the configured base temperature without one.
        RiftEngineBaseBlockEntity gaugeBase = findBase();
        double coreTemp = gaugeBase != null
                ? gaugeBase.getCoreTemperature()
                : RiftborneConfig.CORE_TEMP_BASE.get();
        // Build a progress bar from pipe characters.
        int filled = Mth.clamp(Math.round(charge * BAR_LENGTH), 0, BAR_LENGTH);
        // The bar shows filled-1 dark green cells, one bright green leading cell, then dark red
        // cells. Example: charge 0.5 gives filled 10, so 9 dark green, 1 green and 10 dark red.
        // Overcharge clamps filled to 20.
        Component bar = Component.empty()
                .append(bars(Math.max(0, filled - 1), ChatFormatting.DARK_GREEN))
                .append(bars(filled > 0 ? 1 : 0, ChatFormatting.GREEN))
                .append(bars(BAR_LENGTH - filled, ChatFormatting.DARK_RED));

        // Order matters: the first matching state wins.
        String statusKey;
        ChatFormatting statusColor;
        // Overcharge is tested before full because both satisfy charge >= 1. The last two branches
        // are reached only below 128 RPM.
        if (!assembled) {
            statusKey = "goggle.create_riftborne.stabilizer.status.incomplete";
            statusColor = ChatFormatting.GRAY;
        } else if (charge > 1.0F) {
            statusKey = "goggle.create_riftborne.stabilizer.status.overcharging";
            statusColor = ChatFormatting.LIGHT_PURPLE;
        } else if (charge >= 1.0F) {
            statusKey = "goggle.create_riftborne.stabilizer.status.full";
            statusColor = ChatFormatting.GREEN;
        } else if (rpm >= CHARGE_RPM) {
            // The boosted label appears once the heat multiplier reaches 1.15.
            boolean boosted = heatChargeMultiplier(coreTemp) >= 1.15f;
            statusKey = boosted ? "goggle.create_riftborne.stabilizer.status.charging_boosted"
                    : "goggle.create_riftborne.stabilizer.status.charging";
            statusColor = boosted ? ChatFormatting.GOLD : ChatFormatting.GREEN;
        } else if (rpm >= HOLD_MIN_RPM) {
            statusKey = "goggle.create_riftborne.stabilizer.status.holding";
            statusColor = ChatFormatting.YELLOW;
        } else if (charge <= 0f) {
            statusKey = "goggle.create_riftborne.stabilizer.status.no_charge";
            statusColor = ChatFormatting.GRAY;
        } else {
            statusKey = "goggle.create_riftborne.stabilizer.status.discharging";
            statusColor = ChatFormatting.RED;
        }

        tooltip.add(indent(Component.translatable("goggle.create_riftborne.stabilizer.header")
                .withStyle(ChatFormatting.WHITE)));
        tooltip.add(indent(Component.translatable("goggle.create_riftborne.stabilizer.status",
                        Component.translatable(statusKey).withStyle(statusColor))
                        .withStyle(ChatFormatting.GRAY)));
        tooltip.add(indent(Component.translatable("goggle.create_riftborne.stabilizer.rpm",
                        Component.literal(rpm + " / " + (int) CHARGE_RPM)
                                .withStyle(statusColor))
                        .withStyle(ChatFormatting.GRAY)));
        // Falls back to NORTH when the state has no FACING. The opposite direction's yaw is what
        // gaugeAt receives.
        float modelYRot = getBlockState().getOptionalValue(RiftEngineStabilizerBlock.FACING)
                .orElse(Direction.NORTH).getOpposite().toYRot();
        // The gauge lookup runs only on the client. On the server, -1 matches no gauge, so nothing
        // is underlined.
        int gauge = level != null && level.isClientSide
                ? GoggleTooltips.gaugeAt(worldPosition, modelYRot, 0f, GAUGES) : -1;
        tooltip.add(indent(Component.translatable("goggle.create_riftborne.stabilizer.charge",
                        GoggleTooltips.underlineIf(gauge == CHARGE_GAUGE,
                                Component.translatable("goggle.create_riftborne.stabilizer.label.charge")),
                        bar,
                        Component.literal(percent + "%").withStyle(
                                charge > 1.0F ? ChatFormatting.RED : ChatFormatting.AQUA))
                        .withStyle(ChatFormatting.GRAY)));
        // The containment line shows only when the base is assembled and Reinforcement.isFull
        // accepts the casing count.
        if (assembled && Reinforcement.isFull(reinforcedCasings)) {
            tooltip.add(indent(Component.translatable("goggle.create_riftborne.upgrade",
                    Component.translatable("goggle.create_riftborne.stabilizer.containment")
                            .withStyle(ChatFormatting.AQUA))
                    .withStyle(ChatFormatting.GRAY)));
        }
        // The method's return value comes from addKineticStats after the stabilizer lines are
        // added.
        return addKineticStats(tooltip, isPlayerSneaking);
    }

    private static Component bars(int count, ChatFormatting format) {
        // The floor guards against negative counts, because String.repeat throws on a negative
        // count.
        return Component.literal("|".repeat(Math.max(0, count))).withStyle(format);
    }

    // --- Persistence ---

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Only these four fields are saved and synced; wasFull, the sync trackers and the gauge
        // start fresh after a load.
        tag.putFloat("Charge", charge);
        tag.putBoolean("Assembled", assembled);
        tag.putInt("Reinforced", reinforcedCasings);
        tag.putBoolean("WarningEnabled", warningEnabled);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Missing keys read as 0 or false, so old data loads as empty, unassembled and
        // unreinforced, with the warning off.
        charge = tag.getFloat("Charge");
        assembled = tag.getBoolean("Assembled");
        reinforcedCasings = tag.getInt("Reinforced");
        warningEnabled = tag.getBoolean("WarningEnabled");
    }
}
